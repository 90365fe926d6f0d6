// Stand-in for Curios's top.theillusivec4.curios.api.type.capability.ICurioItem: only what this mod calls, with plain bodies.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurioItem {
    default void curioTick(SlotContext slotContext, ItemStack stack) {}
    default void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {}
    default void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {}
    default boolean canEquip(SlotContext slotContext, ItemStack stack) { return true; }
    default boolean canUnequip(SlotContext slotContext, ItemStack stack) { return true; }
    default boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) { return false; }
}
