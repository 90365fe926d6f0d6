/*
 * Packs a key-to-text map into gzip-compressed JSON split into 64 KiB frames, and turns received
 * bytes back into the map. encode checks the raw text size, the JSON envelope size and the
 * compressed size in turn. decode applies the same limits in reverse, bounding the decompressed
 * size before parsing. Receiver collects frames strictly in order and decodes once the last frame
 * arrives.
 */
package vellenix.aspect.sync;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class AspectDataTransfer {
    public static final int CHUNK = 64 * 1024;
    public static final int MAX_COMPRESSED = 16 * 1024 * 1024;
    /**
     * JSON escaping can make the envelope longer than the summed values, which are capped at 32
     * MiB.
     */
    private static final int MAX_ENVELOPE = 68 * 1024 * 1024;

    public static List<byte[]> encode(Map<String, String> values) {
        // Called only for its exception when the values exceed the transfer limit; the returned
        // count is not used.
        AspectDataSet.transferBytes(values);
        var raw = new GsonBuilder().disableHtmlEscaping().create()
                .toJson(values).getBytes(StandardCharsets.UTF_8);
        if (raw.length > MAX_ENVELOPE) throw new IllegalArgumentException("Aspect sync envelope too large");
        try {
            var output = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer; reading output before the close would
            // yield a truncated stream.
            try (var zip = new GZIPOutputStream(output)) {
                zip.write(raw);
            }
            var bytes = output.toByteArray();
            if (bytes.length > MAX_COMPRESSED) {
                throw new IllegalArgumentException("Compressed aspect sync too large");
            }
            var chunks = new ArrayList<byte[]>();
            // For example, 150,000 compressed bytes become frames of 65,536, 65,536 and 18,928
            // bytes; the gzip header means there is always at least one frame.
            for (int i = 0; i < bytes.length; i += CHUNK) {
                chunks.add(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + CHUNK)));
            }
            return chunks;
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }

    public static Map<String, String> decode(byte[] bytes) {
        if (bytes.length > MAX_COMPRESSED) {
            throw new IllegalArgumentException("Compressed aspect sync too large");
        }
        try (var zip = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            // Reading one byte past the limit detects an oversized expansion without inflating the
            // rest of the stream.
            var raw = zip.readNBytes(MAX_ENVELOPE + 1);
            if (raw.length > MAX_ENVELOPE) throw new IllegalArgumentException("Expanded aspect sync too large");
            // Throws when the top-level JSON value is not an object.
            var json = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            if (json.size() > AspectDataSet.MAX_FILES) throw new IllegalArgumentException("Too many aspect resources");
            var result = new TreeMap<String, String>();
            json.entrySet().forEach(e -> {
                // The settings entry is exempt from key validation and is passed through with the
                // resources.
                if (!e.getKey().equals(AspectInputDelta.SETTINGS)) {
                    AspectDataSet.validateKey(e.getKey());
                }
                // getAsString requires each value to be a JSON primitive.
                result.put(e.getKey(), e.getValue().getAsString());
            });
            AspectDataSet.transferBytes(result);
            return result;
        } catch (IOException error) {
            throw new IllegalArgumentException("Invalid compressed aspect data", error);
        }
    }

    /**
     * Reassembles one transfer; once the last frame is accepted, index equals count on any further
     * call, so the receiver rejects every later frame.
     */
    public static class Receiver {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int next;
        private int total;

        public Optional<Map<String, String>> accept(int index, int count, byte[] chunk) {
            // Frames must arrive in order from 0, with a count between 1 and 256 (16 MiB over 64
            // KiB); every frame after the first must repeat the first frame's count, and no chunk
            // may exceed 64 KiB.
            if (index != next || count < 1 || count > MAX_COMPRESSED / CHUNK
                    || index >= count || chunk.length > CHUNK || (index > 0 && count != total)) {
                throw new IllegalArgumentException("Invalid aspect frame sequence");
            }
            if (bytes.size() + chunk.length > MAX_COMPRESSED) throw new IllegalArgumentException("Aspect sync too large");
            total = count;
            next++;
            bytes.writeBytes(chunk);
            // With a count of 3, next reaches 3 after frame 2, and only then are the bytes
            // decoded.
            return next == total ? Optional.of(AspectDataTransfer.decode(bytes.toByteArray())) : Optional.empty();
        }
    }
}
