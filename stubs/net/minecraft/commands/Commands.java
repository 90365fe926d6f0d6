// Stand-in for Minecraft's net.minecraft.commands.Commands: only what this mod calls, with plain bodies.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

public class Commands {
    public enum CommandSelection { ALL(true, true), DEDICATED(false, true), INTEGRATED(true, false);
        final boolean includeIntegrated, includeDedicated;
        CommandSelection(boolean includeIntegrated, boolean includeDedicated) { this.includeIntegrated = includeIntegrated; this.includeDedicated = includeDedicated; } }
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /**
     * Ignores both arguments and registers nothing, so the dispatcher starts empty; Minecraft
     * registers its built-in commands here, filtered by the selection.
     */
    public Commands(CommandSelection selection, CommandBuildContext context) {}
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return m_82127_(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) { return m_82129_(name, type); }
    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }
    public CommandDispatcher<CommandSourceStack> getDispatcher() { return m_82094_(); }
    public int m_230957_(CommandSourceStack source, String command) { return m_242674_(dispatcher.parse(command.startsWith("/") ? command.substring(1) : command, source), command); }
    public int m_242674_(ParseResults<CommandSourceStack> parse, String command) {
        try { return dispatcher.execute(parse); }
        catch (CommandSyntaxException e) { parse.getContext().getSource().m_81352_(Component.m_237113_(e.getMessage())); return 0; }
        catch (RuntimeException e) { parse.getContext().getSource().m_81352_(Component.m_237110_("command.failed", e.getMessage() == null ? e.getClass().getName() : e.getMessage())); return 0; }
    }
}
