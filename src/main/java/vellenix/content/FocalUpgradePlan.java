/*
 * Validates upgrade choices by applying up to five of them, in order, to a copy of a focus. It
 * sums each step's aspect cost and looks up experience by the number of choices. Each step takes
 * its rank from the copy as upgraded so far, so the choices stack. Any refused step makes the
 * whole plan null.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;

import thaumcraft.api.wands.FocusUpgradeType;

/** A validated upgrade plan: the upgraded focus copy, its total aspect cost and the experience required. */
public record FocalUpgradePlan(ItemStack result, AspectAmounts cost, int experience) {
    /**
     * Experience grows by shrinking steps: 10, 18, 23, 27, 30 for one to five choices. Any other
     * count throws.
     */
    public static int experienceForCount(int count) {
        return switch (count) {
            case 1 -> 10;
            case 2 -> 18;
            case 3 -> 23;
            case 4 -> 27;
            case 5 -> 30;
            default -> throw new IllegalArgumentException("Upgrade count must be 1..5");
        };
    }

    /** Vanilla Minecraft experience-level to total-points formula. */
    public static int experiencePoints(int levels) {
        if (levels < 0) {
            throw new IllegalArgumentException("Negative level");
        }
        // For example, 16 levels gives 352 and 17 gives 394. Each numerator is even for every
        // level, so the division by 2 is exact.
        if (levels <= 16) {
            return levels * levels + 6 * levels;
        }
        if (levels <= 31) {
            return (5 * levels * levels - 81 * levels + 720) / 2;
        }
        return (9 * levels * levels - 325 * levels + 4440) / 2;
    }

    /** Applies the choices in order to a copy of the focus; returns null if any choice is invalid. */
    public static FocalUpgradePlan create(ItemStack original, List<Integer> choices, Player player) {
        if (!(original.m_41720_() instanceof WandFocusItem item) || original.m_41613_() != 1
                || choices.isEmpty() || choices.size() > 5) {
            return null;
        }
        // Only this copy is upgraded, so the original stack is left as it was even when the plan
        // fails partway.
        ItemStack preview = original.m_41777_();
        AspectAmounts cost = new AspectAmounts();
        for (int id : choices) {
            FocusUpgrade option = FocusUpgrade.byId(id).orElse(null);
            // Recomputed every step from the copy, so two choices on a fresh focus use ranks 1 and
            // then 2.
            int rank = item.nextRank(preview);
            if (option == null || rank > 5
                    || !item.availableUpgrades(preview, rank).contains(option)) {
                return null;
            }
            // A null player skips both player checks, leaving only the item's own availability
            // rules.
            if (player != null && (!item.canApplyUpgrade(preview, player, option, rank)
                    || !FocusUpgradeType.canApply(option, preview, player, rank))) {
                return null;
            }
            cost.add(FocalManipulatorBlockEntity.cost(option, rank));
            if (!item.applyUpgrade(preview, option, rank)) {
                return null;
            }
        }
        return new FocalUpgradePlan(preview, cost, experienceForCount(choices.size()));
    }
}
