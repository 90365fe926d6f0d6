// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.BlockPosArgument: only what this mod calls, with plain bodies.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class BlockPosArgument implements com.mojang.brigadier.arguments.ArgumentType<Coordinates> {
    public static BlockPosArgument m_118239_() { return new BlockPosArgument(); }
    public static BlockPos m_118242_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException { return ctx.getArgument(name, Coordinates.class).m_119568_(ctx.getSource()); }
    /**
     * Accepts only absolute and ~ parts; Minecraft also accepts ^ local coordinates.
     */
    private static double[] part(StringReader reader) throws CommandSyntaxException { int start = reader.getCursor(); boolean rel = reader.canRead() && reader.peek() == '~'; if (rel) reader.skip(); double v = 0; if (reader.canRead() && reader.peek() != ' ') v = rel ? reader.readDouble() : reader.readInt(); else if (!rel) throw new CommandSyntaxException(Component.m_237115_("argument.pos.incomplete"), reader.getString(), start); return new double[] { v, rel ? 1 : 0 }; }
    @Override public Coordinates parse(StringReader reader) throws CommandSyntaxException { double[] x = part(reader); reader.expect(' '); double[] y = part(reader); reader.expect(' '); double[] z = part(reader); return new Coordinates(x[0], x[1] != 0, y[0], y[1] != 0, z[0], z[1] != 0); }
}
