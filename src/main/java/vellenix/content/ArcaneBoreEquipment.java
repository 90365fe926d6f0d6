/*
 * Turns the focus and pickaxe stacks into one immutable set of digging parameters: which parts are
 * present, fortune, area, speed, silk touch and dowsing.
 */
package vellenix.content;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

/** Resolves the Bore's focus and pickaxe into digging parameters. */
public record ArcaneBoreEquipment(boolean focusPresent, boolean pickPresent, int fortune,
                                  int area, int speed, boolean silk, boolean dowsing) {
    /**
     * Fortune takes the larger of the focus TREASURE level and the pick's f_44987_ level. Speed
     * adds the pick's f_44984_ level to the POTENCY level, so potency 2 with level 3 gives 5. Silk
     * is read from the pick even when it is not a PickaxeItem.
     */
    public static ArcaneBoreEquipment inspect(ItemStack focus, ItemStack pick) {
        ExcavationFocusItem item = focus.m_41720_() instanceof ExcavationFocusItem excavation
                ? excavation : null;
        boolean validPick = pick.m_41720_() instanceof PickaxeItem;
        int fortune = item == null ? 0 : item.upgradeLevel(focus, FocusUpgrade.TREASURE.id);
        int area = item == null ? 0 : item.upgradeLevel(focus, FocusUpgrade.ENLARGE.id);
        int speed = item == null ? 0 : item.upgradeLevel(focus, FocusUpgrade.POTENCY.id);
        if (validPick) {
            fortune = Math.max(fortune, EnchantmentHelper
                    .m_44843_(Enchantments.f_44987_, pick));
            speed += EnchantmentHelper
                    .m_44843_(Enchantments.f_44984_, pick);
        }
        boolean silk = EnchantmentHelper.m_44843_(
                Enchantments.f_44985_, pick) > 0
                || item != null && item.upgradeLevel(focus, FocusUpgrade.SILK_TOUCH.id) > 0;
        boolean dowsing = pick.m_41720_() instanceof ElementalPickaxeItem
                || item != null && item.upgradeLevel(focus, FocusUpgrade.DOWSING.id) > 0;
        return new ArcaneBoreEquipment(item != null, validPick, fortune, area, speed, silk, dowsing);
    }

    /**
     * One more use must leave the pick below its maximum damage: with a maximum of 250, damage 248
     * may dig but 249 may not.
     */
    public boolean canDig(ItemStack pick) {
        return focusPresent && pickPresent && pick.m_41763_()
                && pick.m_41773_() + 1 < pick.m_41776_();
    }

    /** Bore width for the current area upgrade level. */
    public int width() { return 1 + (2 + area) * 2; }
}
