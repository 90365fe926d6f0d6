// Stand-in for Minecraft's net.minecraft.commands.arguments.item.ItemArgument: only what this mod calls, with plain bodies.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ItemArgument implements com.mojang.brigadier.arguments.ArgumentType<ItemInput> {
    public ItemArgument(CommandBuildContext context) {}
    public static ItemArgument m_235279_(CommandBuildContext context) { return new ItemArgument(context); }
    public static <S> ItemInput m_120963_(CommandContext<S> ctx, String name) { return ctx.getArgument(name, ItemInput.class); }
    @Override public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (ResourceLocation.m_135835_(reader.peek()))) reader.skip();
        ResourceLocation id = ResourceLocation.m_135820_(reader.getString().substring(start, reader.getCursor()));
        // Only the id's form is checked here, so an unknown item fails later in m_120980_;
        // Minecraft rejects it while parsing.
        if (id == null) { reader.setCursor(start); throw new CommandSyntaxException(Component.m_237115_("argument.id.invalid"), reader.getString(), start); }
        CompoundTag tag = null;
        if (reader.canRead() && reader.peek() == '{') tag = new TagParser(reader).m_129373_();
        return new ItemInput(id, tag);
    }
}
