/*
 * A curio ring that stacks to one. It gives a one-VIS discount only when the requested aspect's
 * tag equals the tag of its ElementalRingType, and returns 0 for a null aspect. It can be put on
 * or taken off through curio slots but not equipped by use, it never accepts a repair material,
 * and it adds no tooltip lines.
 */
package vellenix.content;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import vellenix.aspect.Aspect;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** Legacy stack metadata 3-8: one-VIS discount for the matching primal aspect. */
public class ElementalRingItem extends Item implements ICurioItem, VisDiscountGear, RunicGear {
    /**
     * Fixed at construction. It is the only thing that differs between ring instances.
     */
    private final ElementalRingType type;

    public ElementalRingItem(ElementalRingType type) {
        super(new Properties().m_41487_(1));
        this.type = type;
    }

    public ElementalRingType type() {
        return type;
    }

    @Override
    public int visDiscount(ItemStack stack, Player wearer, Aspect aspect) {
        // Tags are compared with String.equals, so the discount is exactly 0 or 1. An EARTH ring,
        // for example, grants 1 only for an aspect tagged "terra".
        return aspect != null && type.aspectTag().equals(aspect.tag()) ? 1 : 0;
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
        // Returning false means using the item does not put it into a curio slot.
        return false;
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack material) {
        // No material can repair the ring, whatever stack is offered.
        return false;
    }

    /**
     * The empty body adds no tooltip lines.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> text,
                        TooltipFlag flag) {
    }
}
