package vellenix.resources;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The download attempts built for a declared source, checked without any network access. */
class CurseForgeDownloadTest {
    @Test
    void everyAttemptForAForgeCdnJarUsesHttps() throws Exception {
        List<URI> attempts = CurseForgeDownload.attempts(List.of("https://mediafilez.forgecdn.net/files/1234/567/legacy-mod-1.7.10.jar"));

        // The direct link and its proxied copy.
        assertEquals(2, attempts.size());
        for (URI attempt : attempts) assertEquals("https", attempt.getScheme(), attempt.toString());
    }
}
