// Stand-in for Minecraft's net.minecraft.commands.arguments.item.ItemInput: only what this mod calls, with plain bodies.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemInput {
    private final ResourceLocation id;
    private final CompoundTag tag;
    public ItemInput(ResourceLocation id, CompoundTag tag) { this.id = id; this.tag = tag; }
    // An id the item registry does not hold names no item (the registry's default, air, is not given for it).
    public Item m_120979_() { return net.minecraftforge.registries.ForgeRegistries.ITEMS.containsKey(id) ? net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(id) : null; }
    /**
     * checkSize is ignored; Minecraft rejects counts above the max stack size.
     */
    public ItemStack m_120980_(int count, boolean checkSize) throws CommandSyntaxException { Item item = m_120979_(); if (item == null) throw new CommandSyntaxException(Component.m_237110_("argument.item.id.invalid", id.toString())); ItemStack stack = new ItemStack(item, count); if (tag != null) stack.m_41751_(tag.m_6426_()); return stack; }
}
