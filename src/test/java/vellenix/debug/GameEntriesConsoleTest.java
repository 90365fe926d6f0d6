/*
 * Starts the dedicated server, joins a player named Alice, and sends several tcdebug commands from
 * one level-4 console source that appends each message to a shared buffer. The three verify
 * commands are judged by the number the dispatch call returns, with the printed log as the failure
 * message. The entity and block-scan commands are judged only by the lines they print.
 */
package vellenix.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import vellenix.example.DedicatedServerStart;

/** On the README's start, the mod's console checks find the game's own entries its fields name: items, blocks, entity types. */
class GameEntriesConsoleTest {
    @Test
    void theConsoleChecksSeeTheGamesItemsBlocksAndPlayer() throws Exception {
        MinecraftServer server = DedicatedServerStart.start();
        DedicatedServerStart.join(server, "Alice");
        StringBuilder printed = new StringBuilder();
        CommandSource console = new CommandSource() {
            // One line per message, so the contains checks below can match a whole entry and a
            // failure shows the full log.
            @Override public void m_213846_(Component message) { printed.append(message.getString()).append('\n'); }
            @Override public boolean m_6999_() { return true; }
            @Override public boolean m_7028_() { return true; }
            @Override public boolean m_6102_() { return false; }
        };
        CommandSourceStack source = new CommandSourceStack(console, Vec3.f_82478_, server.m_129783_(), 4, "Server", Component.m_237113_("Server"), server, null);
        // The number compared is what the dispatch call returns for the command string; the
        // printed log becomes the assertion's message.
        assertEquals(1, server.m_129892_().m_230957_(source, "tcdebug verify_iron"), printed.toString());
        assertEquals(1, server.m_129892_().m_230957_(source, "tcdebug verify_jei_aspects"), printed.toString());
        // The game's empty, water and lava buckets.
        assertEquals(3, server.m_129892_().m_230957_(source, "tcdebug verify_bucket_tooltips"), printed.toString());
        // The return values of these two are not checked; only the text they print is searched
        // below.
        server.m_129892_().m_230957_(source, "tcdebug entity_aspects Alice");
        server.m_129892_().m_230957_(source, "tcdebug block_scan query 0 64 0");
        assertTrue(printed.toString().contains("minecraft:player: legacy=modern:entity:minecraft:player"), printed.toString());
        // The block at 0 64 0 is expected to be air, and the scan must report that air has no
        // legacy target.
        assertTrue(printed.toString().contains("Block{minecraft:air} -> no legacy scan target"), printed.toString());
        DedicatedServerStart.stop(server);
    }
}
