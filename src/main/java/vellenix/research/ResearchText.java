/*
 * Two pure helpers for research journal markup. remapPictures rewrites the namespace:path inside
 * each IMG token through a lookup map. parse turns markup into a flat, immutable list of parts:
 * text, breaks, horizontal rules and validated pictures, each carrying its own layout arithmetic.
 * The strict parse throws on a malformed image, while parseForDisplay puts an "[Invalid image]"
 * text part in its place and continues.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Pure markup handling for research journal text. */
public class ResearchText {
    private ResearchText() {}

    /**
     * Rewrites the namespace:path of each {@code <IMG>} token; the remaining
     * fields are copied unchanged, as are paths missing from {@code resources}.
     */
    public static String remapPictures(
        String text,
        Map<String, String> resources
    ) {
        var out = new StringBuilder();
        int cursor = 0;
        while (true) {
            int start = text.indexOf("<IMG>", cursor);
            if (start < 0) {
                out.append(text, cursor, text.length());
                break;
            }
            // The closing tag is searched only after the opening tag. If none is found, the rest
            // of the text is copied unchanged.
            int end = text.indexOf("</IMG>", start + 5);
            if (end < 0) {
                out.append(text, cursor, text.length());
                break;
            }

            out.append(text, cursor, start + 5);
            String body = text.substring(start + 5, end);
            // The path is everything up to the second colon, and it needs a non-empty namespace.
            // For "mod:pics/a.png:0:0:16:16:1", the path is "mod:pics/a.png" and ":0:0:16:16:1" is
            // appended after it.
            int namespace = body.indexOf(':');
            int geometry = body.indexOf(':', namespace + 1);
            if (namespace > 0 && geometry > namespace) {
                String path = body.substring(0, geometry);
                out.append(resources.getOrDefault(path, path))
                    .append(body.substring(geometry));
            } else {
                out.append(body);
            }
            out.append("</IMG>");
            // 6 is the length of the closing tag.
            cursor = end + 6;
        }
        return out.toString();
    }

    public sealed interface Part
        permits Text, Break, Rule, Picture {}

    public record Text(String value) implements Part {}

    public record Break() implements Part {}

    public record Rule() implements Part {
        public int xOffset(int width) {
            // For example, width 200 gives an offset of 52.
            return width / 2 - 48;
        }

        public int yOffset() {
            return 2;
        }
    }

    public record Picture(
        String texture, int u, int v, int width, int height,
        float scale
    ) implements Part {
        public Picture {
            // The texture is trimmed and lower-cased before validation, so " Mod:Pic.png " is
            // stored as "mod:pic.png". Any ".." is rejected even when the pattern matches.
            texture = texture.trim().toLowerCase(Locale.ROOT);
            if (!texture.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")
                || texture.contains("..") || width <= 0 || height <= 0
                || !Float.isFinite(scale) || scale <= 0) {
                throw new IllegalArgumentException("Invalid research picture");
            }
        }

        public float xOffset(int textWidth) {
            // width / 2 is integer division done before scaling. For example, textWidth 100, width
            // 33 and scale 2 give -3 + 50 - 32 = 15.
            return -3 + textWidth / 2 - width / 2 * scale;
        }

        public int nextY(int y, int fontHeight) {
            // The cast truncates before fontHeight is added back. For example, y 10, height 16,
            // scale 1.5 and fontHeight 9 give (int)(10 + 24 - 9) + 9 = 34.
            return (int) (y + (height * scale - fontHeight)) + fontHeight;
        }
    }

    public static List<Part> parse(String source) {
        return parse(source, false);
    }

    public static List<Part> parseForDisplay(String source) {
        return parse(source, true);
    }

    private static List<Part> parse(String source, boolean tolerant) {
        var result = new ArrayList<Part>();
        var text = new StringBuilder();

        int cursor = 0;
        while (cursor < source.length()) {
            String marker = null;
            for (var candidate : List.of(
                "<BR>", "<BR/>", "<LINE>", "<LINE/>", "<IMG>"
            )) {
                if (source.startsWith(candidate, cursor)) {
                    marker = candidate;
                    break;
                }
            }
            // Ordinary characters collect in the buffer. A newline or any marker first flushes the
            // pending text as one Text part.
            if (marker == null && source.charAt(cursor) != '\n') {
                text.append(source.charAt(cursor++));
                continue;
            }

            flush(result, text);
            if (marker == null) {
                result.add(new Break());
                cursor++;
                continue;
            }
            cursor += marker.length();
            // A BR marker gives a single Break. LINE and IMG markers are wrapped in a Break on
            // each side.
            if (marker.startsWith("<BR")) {
                result.add(new Break());
                continue;
            }

            result.add(new Break());
            if (marker.startsWith("<LINE")) {
                result.add(new Rule());
            } else {
                int end = source.indexOf("</IMG>", cursor);
                if (end < 0) {
                    if (!tolerant) {
                        throw new IllegalArgumentException(
                            "Unclosed research image"
                        );
                    }
                    // In tolerant mode, the placeholder is followed by all source after the
                    // unclosed IMG as plain text, and parsing stops.
                    result.add(new Text("[Invalid image]"));
                    text.append(source.substring(cursor));
                    break;
                }
                try {
                    result.add(picture(source.substring(cursor, end)));
                } catch (IllegalArgumentException error) {
                    if (!tolerant) throw error;
                    // The cursor still moves past the closing tag, so the bad picture's fields do
                    // not appear as text.
                    result.add(new Text("[Invalid image]"));
                }
                cursor = end + "</IMG>".length();
            }
            result.add(new Break());
        }
        flush(result, text);
        return List.copyOf(result);
    }

    private static void flush(List<Part> result, StringBuilder text) {
        if (!text.isEmpty()) {
            result.add(new Text(text.toString()));
            text.setLength(0);
        }
    }

    private static Picture picture(String value) {
        // The -1 limit keeps trailing empty fields, so the count of 7 is exact. Fields 0 and 1
        // form the texture, 2 to 5 are u, v, width and height, and 6 is the scale.
        var fields = value.split(":", -1);
        if (fields.length != 7) {
            throw new IllegalArgumentException("Invalid research image fields");
        }
        try {
            return new Picture(
                fields[0] + ":" + fields[1],
                Integer.parseInt(fields[2]), Integer.parseInt(fields[3]),
                Integer.parseInt(fields[4]), Integer.parseInt(fields[5]),
                Float.parseFloat(fields[6])
            );
        } catch (NumberFormatException failure) {
            throw new IllegalArgumentException(
                "Invalid research image numbers", failure
            );
        }
    }
}
