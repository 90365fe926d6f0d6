// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument: only what this mod calls, with plain bodies.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements com.mojang.brigadier.arguments.ArgumentType<net.minecraft.commands.arguments.selector.EntitySelector> {
    private final boolean single;
    private final boolean playersOnly;
    protected EntityArgument(boolean single, boolean playersOnly) { this.single = single; this.playersOnly = playersOnly; }
    public static EntityArgument m_91460_() { return new EntityArgument(false, false); }
    public static EntityArgument m_91466_() { return new EntityArgument(true, true); }
    public static EntityArgument m_91470_() { return new EntityArgument(false, true); }
    public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException { Collection<? extends Entity> l = ctx.getArgument(name, EntitySelector.class).m_121160_(ctx.getSource()); if (l.isEmpty()) throw new CommandSyntaxException(Component.m_237115_("argument.entity.notfound.entity")); return l; }
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException { return ctx.getArgument(name, EntitySelector.class).m_121163_(ctx.getSource()); }
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException { Collection<ServerPlayer> l = ctx.getArgument(name, EntitySelector.class).m_121166_(ctx.getSource()); if (l.isEmpty()) throw new CommandSyntaxException(Component.m_237115_("argument.entity.notfound.player")); return l; }
    @Override public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor(); String text;
        // Reads only the one letter after @, so a bracketed option list is not parsed here, unlike
        // Minecraft, which accepts one.
        if (reader.canRead() && reader.peek() == '@') { reader.skip(); text = "@" + (reader.canRead() ? reader.read() : ""); if (!text.matches("@[parse]")) { reader.setCursor(start); throw new CommandSyntaxException(Component.m_237113_("Unknown selector type '" + text + "'"), reader.getString(), start); } }
        else text = reader.readUnquotedString();
        if (text.isEmpty()) throw new CommandSyntaxException(Component.m_237115_("argument.entity.invalid"), reader.getString(), start);
        boolean many = text.equals("@a") || text.equals("@e");
        if (single && many) { reader.setCursor(start); throw new CommandSyntaxException(Component.m_237115_(playersOnly ? "argument.player.toomany" : "argument.entity.toomany"), reader.getString(), start); }
        if (playersOnly && text.equals("@e")) { reader.setCursor(start); throw new CommandSyntaxException(Component.m_237115_("argument.player.entities"), reader.getString(), start); }
        return new EntitySelector(text, playersOnly, single);
    }
}
