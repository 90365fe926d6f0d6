// Stand-in for Minecraft's net.minecraft.world.item.DyeableLeatherItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.nbt.CompoundTag;

public interface DyeableLeatherItem {
    String f_150889_ = "color";
    String f_150890_ = "display";
    int f_150891_ = 10511680;
    default boolean m_41113_(ItemStack stack) { CompoundTag display = stack.m_41737_(f_150890_); return display != null && display.m_128425_(f_150889_, 99); }
    default int m_41121_(ItemStack stack) { CompoundTag display = stack.m_41737_(f_150890_); return display != null && display.m_128425_(f_150889_, 99) ? display.m_128451_(f_150889_) : f_150891_; }
    default void m_41123_(ItemStack stack) { CompoundTag display = stack.m_41737_(f_150890_); if (display != null && display.m_128441_(f_150889_)) display.m_128473_(f_150889_); }
    default void m_41115_(ItemStack stack, int color) { stack.m_41698_(f_150890_).m_128405_(f_150889_, color); }
    /**
     * Returns a plain copy with no dye applied; Minecraft blends the dyes' colors into the copy's
     * color.
     */
    static ItemStack m_41118_(ItemStack stack, List<DyeItem> dyes) { return stack.m_41777_(); }
}
