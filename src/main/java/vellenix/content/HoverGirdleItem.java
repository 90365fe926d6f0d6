/*
 * Single-stack curio that cannot be equipped by use. Each curio tick lowers the wearer's fall
 * distance by 0.33 while it is positive, and HoverFlight.girdle checks for it to make harness fuel
 * last longer.
 */
package vellenix.content;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class HoverGirdleItem extends Item implements ICurioItem, RunicGear {
    public HoverGirdleItem() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public Rarity m_41460_(ItemStack stack) {
        return Rarity.RARE;
    }

    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return false;
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (slotContext.entity().f_19789_ > 0f)
            slotContext.entity().f_19789_ -= 0.33f;
    }
}
