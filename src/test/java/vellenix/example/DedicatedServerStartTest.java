package vellenix.example;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The README's start (DedicatedServerStart) in a JVM of its own, as the mod is loaded once per game, in a folder of its own
 * (its world is `target/world` there): it comes up, a player named as an argument joins, lines typed on its console reach
 * the mod's own commands, the server ticks, `stop` ends it cleanly, and what it saved is there after a restart.
 */
class DedicatedServerStartTest {
    @TempDir Path folder;

    @Test
    void aJoinedPlayerIsGrantedResearchAndTheServerTicks() throws Exception {
        // Alice is passed as an argument and joins at start; Bob never joins.
        Process server = start("Alice");
        // A server that stops ticking never reports; it is ended after two minutes, and the exit code below fails the test.
        CompletableFuture.delayedExecutor(120, TimeUnit.SECONDS).execute(server::destroyForcibly);
        try (Writer console = new OutputStreamWriter(server.getOutputStream(), UTF_8)) {
            // Bob's research line must fail with the untranslated not-found key checked below.
            console.write("thaumcraft help\nthaumcraft research Alice ALUMENTUM\ntcdebug research progression inspect Alice\n"
                    + "thaumcraft research Bob ALUMENTUM\ntcdebug ore_survey start 16\n");
            console.flush();
            // The survey's report comes from the server's tick handler; only then is `stop` typed.
            StringBuilder output = new StringBuilder();
            BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream(), UTF_8));
            // Stops reading as soon as the survey's line appears, or when output ends; the
            // assertion then catches a server that exited first.
            for (String line; !output.toString().contains("generated=1/1") && (line = lines.readLine()) != null; ) output.append(line).append('\n');
            assertTrue(output.toString().contains("generated=1/1"), output.toString());
            console.write("stop\n");
            console.flush();
            // Reads until the process closes its output, so everything up to shutdown is captured.
            for (String line; (line = lines.readLine()) != null; ) output.append(line).append('\n');
            // Exit code 0 only after a clean stop; a forced kill after two minutes gives another.
            assertEquals(0, server.waitFor(), output.toString());
            assertTrue(output.toString().contains("Aliases: /thaumcraft, /thaum, /tc"), output.toString());
            assertTrue(output.toString().contains("markers=[ALUMENTUM]"), output.toString());
            assertTrue(output.toString().contains("argument.entity.notfound.player"), output.toString());
            assertTrue(output.toString().contains("Alice left the game"), output.toString());
        }
    }

    @Test
    void researchGrantedBeforeStopIsThereAfterARestart() throws Exception {
        String output = "";
        // Both runs use the same folder: the first grants and stops, the second only inspects, so
        // the marker can only come from the saved world.
        for (String command : List.of("thaumcraft research Alice ALUMENTUM", "tcdebug research progression inspect Alice")) {
            Process server = start("Alice");
            try (Writer console = new OutputStreamWriter(server.getOutputStream(), UTF_8)) {
                // Closing the writer ends the console input right after stop.
                console.write(command + "\nstop\n");
            }
            // Blocks until the server exits; stderr is merged in, so errors show in the failure
            // message.
            output = new String(server.getInputStream().readAllBytes(), UTF_8);
            assertEquals(0, server.waitFor(), output);
        }
        // Only the second run's output is checked.
        assertTrue(output.contains("markers=[ALUMENTUM]"), output);
    }

    @Test
    void anOlderServerConfigOfTheWorldIsMigrated() throws Exception {
        Path config = folder.resolve("target/world/serverconfig/thaumcraft-server.toml");
        Files.createDirectories(config.getParent());
        // The config uses the old key ordered_infusion.
        Files.writeString(config, "ordered_infusion = false\n");
        Process server = start();
        try (Writer console = new OutputStreamWriter(server.getOutputStream(), UTF_8)) {
            console.write("stop\n");
        }
        String output = new String(server.getInputStream().readAllBytes(), UTF_8);
        assertEquals(0, server.waitFor(), output);
        String migrated = Files.readString(config);
        // The new key must be in the revival_features.infusion section, before any later section,
        // with the quoted value "FALSE".
        assertTrue(migrated.matches("(?s).*\\[revival_features\\.infusion\\][^\\[]*ordered_ingredients = \"FALSE\".*"), migrated);
        assertFalse(migrated.contains("ordered_infusion"), migrated);
        // The file as it was before migration is kept beside it as a .bak copy.
        assertEquals("ordered_infusion = false\n", Files.readString(config.resolveSibling("thaumcraft-server.toml.bak")));
    }

    private Process start(String... players) throws Exception {
        // Same java and class path as the test, in a fresh JVM each time.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), DedicatedServerStart.class.getName()));
        command.addAll(List.of(players));
        // The temporary folder is the working directory, so each test gets its own world.
        return new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
    }
}
