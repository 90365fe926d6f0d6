/*
 * Decides how much warp an item adds and in which equipment slots it counts. Items implementing
 * this interface supply their own amount through warp. contribution returns that amount, or 0 for
 * any other item. equipped truncates the player's TCAttributes.WARP value to a whole number.
 */
package vellenix.content;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;

public interface WarpingGear
{
    /**
     * Implementations return this stack's warp for the given wearer.
     */
    int warp( ItemStack stack, Player wearer );

    /**
     * Tool-like items count only in MAINHAND; any other item counts in every slot.
     */
    default boolean warpAppliesInSlot( ItemStack stack, EquipmentSlot slot )
    {
        Item item = stack.m_41720_();

        // An item counts as a tool if it is tiered, a projectile weapon, a trident or shears, or
        // if it has any main-hand modifier for Attributes.f_22281_.
        boolean tool = item instanceof TieredItem || item instanceof ProjectileWeaponItem
            || item instanceof TridentItem || item instanceof ShearsItem
            || !item.getAttributeModifiers( EquipmentSlot.MAINHAND, stack ).get( Attributes.f_22281_ ).isEmpty();

        return !tool || slot == EquipmentSlot.MAINHAND;
    }

    static int contribution( ItemStack stack, Player wearer )
    {
        // A stack whose item does not implement WarpingGear contributes 0.
        return stack.m_41720_() instanceof WarpingGear gear ? gear.warp( stack, wearer ) : 0;
    }

    static int equipped( Player wearer )
    {
        // The double is truncated toward zero, so 2.9 becomes 2.
        return (int) wearer.m_21133_( TCAttributes.WARP.get() );
    }
}
