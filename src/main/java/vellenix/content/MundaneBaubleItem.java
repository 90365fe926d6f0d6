/*
 * Declares a single-slot curio item that also carries the RunicGear type. Every Curios slot
 * context may equip and unequip it, equipping by use is refused, and m_6832_ returns false for any
 * stack and material pair.
 */
package vellenix.content;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class MundaneBaubleItem extends Item implements ICurioItem, RunicGear {
    public MundaneBaubleItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public boolean canEquip(SlotContext context, ItemStack stack) {
        return true;
    }

    @Override
    public boolean canUnequip(SlotContext context, ItemStack stack) {
        return true;
    }

    @Override
    public boolean canEquipFromUse(SlotContext context, ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack material) {
        return false;
    }
}
