package vellenix.example;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/**
 * The README's start (DedicatedServerStart) in a JVM of its own, as the mod is loaded once per game: it comes up, a line
 * typed on its console reaches the mod's own /thaumcraft, and `stop` ends it cleanly.
 */
class DedicatedServerStartTest {
    @Test
    void startsAndRunsAConsoleCommand() throws Exception {
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), DedicatedServerStart.class.getName()).redirectErrorStream(true).start();
        try (Writer console = new OutputStreamWriter(server.getOutputStream(), UTF_8)) {
            console.write("thaumcraft help\nstop\n");
        }
        String output = new String(server.getInputStream().readAllBytes(), UTF_8);
        assertEquals(0, server.waitFor(), output);
        assertTrue(output.contains("VelleNix development runtime initialized"), output);
        assertTrue(output.contains("Aliases: /thaumcraft, /thaum, /tc"), output);
    }
}
