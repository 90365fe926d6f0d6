/*
 * Provides a recording mode that hides command success feedback by turning the server's command
 * feedback game rule off, plus a self-test for that behaviour. The on, off and status subcommands
 * all read or write that one rule on the server, so the mode is shared by every player and saved
 * with the world. The self-test drives the commands through the server dispatcher, using a
 * throwaway player that captures every message. It restores the rule's earlier value whether or
 * not a check fails.
 */
package vellenix.debug;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;

public class RecordingDebugCommands {
    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        // A bare recording command behaves the same as recording on.
        return Commands.m_82127_("recording")
                .executes(context -> set(context.getSource(), true))
                .then(Commands.m_82127_("on").executes(context -> set(context.getSource(), true)))
                .then(Commands.m_82127_("off").executes(context -> set(context.getSource(), false)))
                .then(Commands.m_82127_("status").executes(context -> {
                    // Recording is reported as enabled when the feedback rule is false. Status
                    // returns 0 when recording is off, which the self-test relies on.
                    boolean enabled = !context.getSource().m_81377_().m_129900_().m_46207_(GameRules.f_46144_);
                    context.getSource().m_243053_(Component.m_237113_(enabled
                            ? "录制模式：已开启，当前存档/服务器的命令成功反馈已隐藏。"
                            : "录制模式：已关闭，命令成功反馈正常显示。"));
                    return enabled ? 1 : 0;
                }));
    }

    private static int set(CommandSourceStack source, boolean recording) {
        // Recording mode is the inverse of the command feedback game rule.
        source.m_81377_().m_129900_().m_46170_(GameRules.f_46144_)
                .m_46246_(!recording, source.m_81377_());
        // The confirmation goes out as a system message rather than as success feedback, so it
        // still shows right after feedback has been turned off.
        source.m_243053_(Component.m_237113_(recording
                ? "录制模式已开启：隐藏当前存档/服务器的命令成功反馈；聊天、游戏提示及命令错误仍显示。"
                : "录制模式已关闭：恢复命令成功反馈。"));
        return 1;
    }

    /**
     * Each failed check throws IllegalStateException and never returns 0. The commands are
     * dispatched under the tcdebug root, so this test depends on the tree being registered there.
     */
    public static int verify(CommandSourceStack source) throws CommandSyntaxException {
        MinecraftServer server = source.m_81377_();
        GameRules.BooleanValue rule = server.m_129900_().m_46170_(GameRules.f_46144_);
        // The rule value and the admin-logging rule are saved first, so the finally block can
        // restore one and the last check can compare the other.
        boolean previous = rule.m_46223_();
        boolean logAdmin = server.m_129900_().m_46207_(GameRules.f_46141_);
        ArrayList<Component> messages = new ArrayList<>();
        // Test player that captures every message sent to it.
        ServerPlayer player = new ServerPlayer(server, source.m_81372_(), new GameProfile(UUID.randomUUID(), "TC4RecordingCheck")) {
            @Override public void m_213846_(Component text) { messages.add(text); }
            public void m_240418_(Component text, boolean overlay) { messages.add(text); }
        };
        // Permission level 2 is the level the command must accept; level 1 is tried later and must
        // be refused.
        CommandSourceStack playerSource = player.m_20203_().m_81325_(2);
        CommandDispatcher<CommandSourceStack> dispatcher = server.m_129892_().m_82094_();
        try {
            dispatcher.execute("tcdebug recording", playerSource);
            // After turning recording on, neither the rule nor the player may still accept success
            // output.
            if (rule.m_46223_() || player.m_6999_()) throw new IllegalStateException("Recording mode still accepts command success feedback");
            messages.clear();
            // A vanilla-style success message sent as success feedback must not reach the player
            // at all.
            playerSource.m_288197_(() -> Component.m_237110_("commands.gamemode.success.self", new Object[]{Component.m_237113_("Creative Mode")}), false);
            if (!messages.isEmpty()) throw new IllegalStateException("Game mode success feedback remained visible");
            player.m_213846_(Component.m_237113_("Research unlocked"));
            playerSource.m_81352_(Component.m_237113_("Command syntax error"));
            // A direct message and a command failure must both arrive, making exactly two captured
            // messages.
            if (messages.size() != 2) throw new IllegalStateException("Ordinary game messages or command errors were hidden");
            dispatcher.execute("tcdebug recording off", playerSource);
            messages.clear();
            playerSource.m_288197_(() -> Component.m_237113_("Restored command feedback"), false);
            // After turning recording off, the rule must be true again and one success message
            // must be delivered.
            if (!rule.m_46223_() || messages.size() != 1) throw new IllegalStateException("Command feedback did not resume");
            dispatcher.execute("tcdebug recording on", playerSource);
            if (dispatcher.execute("tcdebug recording status", playerSource) != 1) throw new IllegalStateException("Recording status is incorrect");
            boolean denied = false;
            // Dispatch at level 1 must throw a syntax exception and leave the rule false, because
            // recording was switched on just before.
            try { dispatcher.execute("tcdebug recording off", playerSource.m_81325_(1)); }
            catch (CommandSyntaxException expected) { denied = true; }
            if (!denied || rule.m_46223_()) throw new IllegalStateException("Non-admin can change recording mode");
            if (server.m_129900_().m_46207_(GameRules.f_46141_) != logAdmin) throw new IllegalStateException("Recording mode changed server command logging");
        } finally {
            rule.m_46246_(previous, server);
        }
        source.m_243053_(Component.m_237113_("RECORDING_CHECK PASS: admin permission, on/off/status, hidden success, visible game messages/errors, unchanged server logging, previous rule restored"));
        return 1;
    }
}
