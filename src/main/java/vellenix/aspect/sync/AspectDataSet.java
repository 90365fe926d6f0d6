/*
 * Holds aspect resources as a sorted map from "directory/namespace:path" keys to compact JSON
 * text, along with the SHA-256 hex hash of each text. The constructor validates each key and
 * re-serializes each value, so whitespace differences do not change the hash. The static helpers
 * compare an expected manifest of hashes with local text. They also rebuild a data set only when
 * each expected hash matches, and cap the total size of a transfer. directory re-parses the stored
 * text into fresh JSON trees on every call.
 */
package vellenix.aspect.sync;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AspectDataSet {
    /**
     * The only allowed first path segments of a key; BundledAspectData scans these same directory
     * names.
     */
    public static final List<String> DIRECTORIES = List.of(
            "item_aspects",
            "item_bonus_aspects",
            "legacy_item_mappings",
            "potion_aspects",
            "recipe_aspect_inputs",
            "crafting_aspect_inputs",
            "aspect_editor",
            "block_scan_targets",
            "block_aspects",
            "entity_aspects",
            "entity_aspect_contributions"
    );
    /**
     * At most 4096 resources, and at most 32 MiB (33,554,432 bytes) of UTF-8 text per transfer.
     */
    public static final int MAX_FILES = 4096;
    public static final int MAX_BYTES = 32 * 1024 * 1024;

    private final Map<String, String> files;
    private final Map<String, String> hashes;

    public AspectDataSet(Map<String, String> input) {
        // The count is checked before any parsing, so an oversized input fails without parsing any
        // value.
        if (input.size() > MAX_FILES) throw new IllegalArgumentException("Too many aspect resources");
        var content = new TreeMap<String, String>();
        var fingerprints = new TreeMap<String, String>();
        for (var e : input.entrySet()) {
            validateKey(e.getKey());
            // Parsing and printing again yields compact JSON; for example, { "a" : 1 } is stored
            // and hashed as {"a":1}.
            var json = JsonParser.parseString(e.getValue()).toString();
            content.put(e.getKey(), json);
            fingerprints.put(e.getKey(), hash(json));
        }
        this.files = Collections.unmodifiableMap(content);
        this.hashes = Collections.unmodifiableMap(fingerprints);
    }

    public Map<String, String> files() {
        return files;
    }

    public Map<String, String> hashes() {
        return hashes;
    }

    /**
     * Sums UTF-8 lengths and throws as soon as the running total passes MAX_BYTES, so exactly 32
     * MiB is allowed; for example, two 20 MiB values throw on the second value.
     */
    public static long transferBytes(Map<String, String> selected) {
        long bytes = 0;
        for (var value : selected.values()) {
            bytes += value.getBytes(StandardCharsets.UTF_8).length;
            if (bytes > MAX_BYTES) throw new IllegalArgumentException("Thaumcraft aspect download exceeds 32 MiB");
        }
        return bytes;
    }

    /**
     * The prefix includes the slash, so only keys in exactly this directory match;
     * "item_aspects/thaumcraft:foo" comes back as "thaumcraft:foo". Each call parses again, so
     * callers may mutate the trees.
     */
    public Map<String, JsonElement> directory(String name) {
        var result = new TreeMap<String, JsonElement>();
        var prefix = name + "/";
        files.forEach((key, value) -> {
            if (key.startsWith(prefix)) result.put(key.substring(prefix.length()), JsonParser.parseString(value));
        });
        return result;
    }

    /**
     * Any key not held here throws; the result is sorted by key regardless of the input order.
     */
    public Map<String, String> select(Collection<String> keys) {
        var result = new TreeMap<String, String>();
        for (var key : keys) {
            if (!files.containsKey(key)) throw new IllegalArgumentException("Unknown aspect resource");
            result.put(key, files.get(key));
        }
        return result;
    }

    /**
     * Lists the expected keys whose local text is absent or hashes differently, in the expected
     * map's iteration order.
     */
    public static List<String> missing(Map<String, String> expected, Map<String, String> local) {
        return expected.entrySet().stream()
                .filter(e -> !local.containsKey(e.getKey()) || !hash(local.get(e.getKey())).equals(e.getValue()))
                .map(Map.Entry::getKey)
                .toList();
    }

    /**
     * For each expected key, text from changed wins over local text, and the chosen text must hash
     * to the expected value or the whole merge throws; local keys absent from expected are
     * dropped.
     */
    public static AspectDataSet merge(
            Map<String, String> expected,
            Map<String, String> local,
            Map<String, String> changed
    ) {
        var result = new TreeMap<String, String>();
        for (var e : expected.entrySet()) {
            validateKey(e.getKey());
            var value = changed.getOrDefault(e.getKey(), local.get(e.getKey()));
            if (value != null && hash(value).equals(e.getValue())) result.put(e.getKey(), value);
            else throw new IllegalArgumentException("Aspect resource hash mismatch: " + e.getKey());
        }
        return new AspectDataSet(result);
    }

    /**
     * For example, "item_aspects/thaumcraft:ores/iron" passes, while
     * "item_aspects/thaumcraft:a//b" and "item_aspects/thaumcraft:../x" are rejected by the
     * segment checks below.
     */
    public static void validateKey(String key) {
        var slash = key.indexOf('/');
        if (slash < 0 || !DIRECTORIES.contains(key.substring(0, slash))) {
            throw new IllegalArgumentException("Invalid aspect directory");
        }
        var id = key.substring(slash + 1);
        // The namespace allows no colon, so the first colon always separates the namespace from
        // the path.
        if (!id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Invalid aspect resource ID");
        }
        var path = id.substring(id.indexOf(':') + 1);
        // The -1 split limit keeps trailing empty segments, so a path ending in "/" is rejected as
        // well.
        if (path.startsWith("/") || Arrays.stream(path.split("/", -1)).anyMatch(String::isEmpty)
                || Arrays.stream(path.split("/", -1)).anyMatch(s -> s.equals(".") || s.equals(".."))) {
            throw new IllegalArgumentException("Invalid aspect resource path");
        }
    }

    /**
     * Returns 64 lower-case hex characters; SHA-256 must exist on every Java platform, so its
     * absence is reported as an IllegalStateException.
     */
    public static String hash(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException error) {
            throw new IllegalStateException(error);
        }
    }
}
