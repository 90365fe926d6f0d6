/*
 * Checks that ProcessedOriginalResources.read reports a bad manifest as an IOException rather than
 * another exception.
 */
package vellenix.resources;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading an extracted resource directory back through its manifest. */
class ProcessedOriginalResourcesTest {
    @TempDir Path directory;

    @Test
    void malformedManifestIsReportedAsIOException() throws Exception {
        String hash = "0".repeat(64);
        // Truncated JSON, a modid that is an object and a files entry that is a string must each
        // fail that way; the manifest file is overwritten on each pass.
        for (String manifest : new String[] {
                "{",
                "{\"format\": 1, \"modid\": {}, \"minecraft_version\": \"1.7.10\", \"source_sha256\": \"" + hash + "\", \"files\": {}}",
                "{\"format\": 1, \"modid\": \"legacymod\", \"minecraft_version\": \"1.7.10\", \"source_sha256\": \"" + hash + "\", \"files\": \"x\"}"}) {
            Files.writeString(directory.resolve(ProcessedOriginalResources.MANIFEST), manifest);
            assertThrows(IOException.class,
                    () -> ProcessedOriginalResources.read(directory, Map.of(), "legacymod", "1.7.10", false), manifest);
        }
    }
}
