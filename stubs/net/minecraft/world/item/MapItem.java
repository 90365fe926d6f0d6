// Stand-in for Minecraft's net.minecraft.world.item.MapItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;

public class MapItem extends Item {
    public MapItem(Item.Properties properties) { super(properties); }
    @Nullable public static Integer m_151131_(ItemStack stack) { CompoundTag tag = stack.m_41783_(); return tag != null && tag.m_128425_("map", 99) ? tag.m_128451_("map") : null; }
}
