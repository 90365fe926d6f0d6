/*
 * Starts a dedicated server through DedicatedServerStart and runs the environment debug command
 * from a level-4 console source. It then checks that the source received exactly one message, the
 * formatted English line. The server is stopped in the finally block, whether the command and the
 * assertion pass or not.
 */
package vellenix.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import vellenix.example.DedicatedServerStart;

/** The README's start loads the mod's English language file: `tcdebug environment` reads as its entry, with its values formatted in. */
class EnvironmentMessageTest {
    @Test
    void theEnvironmentLineRendersAsItsEnglishEntry() throws Exception {
        MinecraftServer server = DedicatedServerStart.start();
        try {
            List<String> console = new ArrayList<>();
            CommandSource lines = new CommandSource() {
                // Keeps each message as its plain string, so the assertion compares rendered text
                // and not Component objects.
                @Override public void m_213846_(Component message) { console.add(message.getString()); }
                @Override public boolean m_6999_() { return true; }
                @Override public boolean m_7028_() { return true; }
                @Override public boolean m_6102_() { return true; }
            };
            server.m_129892_().m_230957_(new CommandSourceStack(lines, Vec3.f_82478_, server.m_129783_(), 4, "Server", Component.m_237113_("Server"), server, null), "tcdebug environment");
            assertEquals(List.of("VelleNix: 4.2.3.5; dimension minecraft:overworld; players 0; Curios stand-in"), console);
        } finally {
            // Runs even when the command or the assertion throws, so a failing test still stops
            // the server it started.
            DedicatedServerStart.stop(server);
        }
    }
}
