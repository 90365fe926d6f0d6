/*
 * Compares two item stacks under three options read from configuration toggles 5, 6 and 7:
 * category matching, ignoring wear and ignoring tags. Damage is judged separately from tags,
 * because the Damage entry is removed from damageable items' tags before they are compared.
 */
package vellenix.content;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class GolemItemMatching {

    private GolemItemMatching() {}

    public static boolean matches(ItemStack offered, ItemStack expected, GolemConfiguration config) {
        return matches(offered, expected, config.toggle(5), config.toggle(6), config.toggle(7));
    }

    public static boolean matches(ItemStack offered, ItemStack expected, boolean materials, boolean ignoreWear, boolean ignoreNbt) {
        // Two empty stacks match, while one empty stack never matches a non-empty one.
        if (offered.isEmpty() || expected.isEmpty()) return offered.isEmpty() && expected.isEmpty();
        // A category match succeeds even when the two items differ.
        if (materials && LegacyCraftingCategories.matches(offered, expected)) return true;
        if (offered.getItem() != expected.getItem()) return false;
        boolean equalDamage = offered.getDamageValue() == expected.getDamageValue();
        // With wear ignored, two damageable stacks match at any damage, so damage 3 and damage 40
        // count as equal. So does a stack whose damage is Short.MAX_VALUE.
        if (ignoreWear && ((offered.isDamageableItem() && expected.isDamageableItem()) || offered.getDamageValue() == Short.MAX_VALUE || expected.getDamageValue() == Short.MAX_VALUE)) {
            equalDamage = true;
        }
        // Tags are compared without Damage, so a sword whose tag holds only Damage equals an
        // untagged sword.
        return equalDamage && (ignoreNbt || Objects.equals(legacyTag(offered), legacyTag(expected)));
    }

    // Stack tag without the damage entry of damageable items
    private static CompoundTag legacyTag(ItemStack stack) {
        if (!stack.hasTag()) return null;
        // Works on a copy so removing Damage leaves the stack itself untouched.
        CompoundTag tag = stack.getTag().copy();
        if (stack.isDamageableItem()) {
            tag.remove("Damage");
            if (tag.isEmpty()) return null;
        }
        return tag;
    }
}
