// Stand-in for Curios's top.theillusivec4.curios.api.type.capability.ICurio: only what this mod calls, with plain bodies.
package top.theillusivec4.curios.api.type.capability;

import top.theillusivec4.curios.api.SlotContext;

public interface ICurio {
    default void curioTick(SlotContext slotContext) {}
    default boolean canEquip(SlotContext slotContext) { return true; }
    default boolean canUnequip(SlotContext slotContext) { return true; }
    default boolean canEquipFromUse(SlotContext slotContext) { return false; }
}
