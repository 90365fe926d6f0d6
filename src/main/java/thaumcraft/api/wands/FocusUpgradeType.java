/*
 * Attaches optional addon behaviour to focus upgrades that already exist. Behaviours are keyed by
 * upgrade key and run in registration order; upgrades with no behaviour allow application, cost
 * nothing extra and do nothing on tick. Registration is synchronized, and the key must resolve
 * through FocusUpgrade.require first.
 */
package thaumcraft.api.wands;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.content.FocusUpgrade;
import vellenix.content.WandFocusItem;

public class FocusUpgradeType {
    /**
     * LinkedHashMap keeps registration order, which is the order tick runs behaviours.
     */
    private static final Map<String, Behavior> BEHAVIORS = new LinkedHashMap<>();

    private FocusUpgradeType() {}

    public static FocusUpgrade get(String key) { return FocusUpgrade.require(key); }

    public static synchronized void registerBehavior(String key, Behavior behavior) {
        FocusUpgrade.require(key);
        // One behaviour per upgrade key; a duplicate throws.
        if (BEHAVIORS.putIfAbsent(key, Objects.requireNonNull(behavior)) != null)
            throw new IllegalArgumentException("Duplicate upgrade behavior " + key);
    }

    public static void applied(FocusUpgrade upgrade, ItemStack focus, int rank) {
        Behavior behavior = BEHAVIORS.get(upgrade.key);
        if (behavior != null)
            behavior.applied(focus, rank);
    }

    public static boolean canApply(FocusUpgrade upgrade,
                                   ItemStack focus,
                                   Player player,
                                   int rank) {
        Behavior behavior = BEHAVIORS.get(upgrade.key);
        // With no behaviour registered the upgrade may always be applied.
        return behavior == null || behavior.canApply(focus, player, rank);
    }

    /**
     * Returns 1.0 for a stack that is not a wand focus. Otherwise multiplies the multipliers of
     * every registered upgrade the focus has at level 1 or more, so 0.9 and 0.8 give 0.72;
     * upgrades at level 0 are skipped.
     */
    public static double costMultiplier(ItemStack focus,
                                        Player player,
                                        Aspect aspect) {
        if (!(focus.m_41720_() instanceof WandFocusItem item))
            return 1.0;
        double total = 1.0;
        for (Map.Entry<String, Behavior> entry : BEHAVIORS.entrySet()) {
            int level = item.upgradeLevel(focus, get(entry.getKey()).id);
            if (level <= 0)
                continue;
            double value = entry.getValue().costMultiplier(focus, player, aspect, level);
            // Any NaN, infinite or negative multiplier from a behaviour throws, even though
            // earlier factors were already applied.
            if (!Double.isFinite(value) || value < 0.0)
                throw new IllegalArgumentException("Invalid upgrade vis multiplier " + entry.getKey());
            total *= value;
        }
        return total;
    }

    public static void tick(ItemStack wand, Player player) {
        // Skips reading the attached focus when nothing is registered.
        if (BEHAVIORS.isEmpty())
            return;
        ItemStack focus = WandFocusItem.attached(wand);
        if (!(focus.m_41720_() instanceof WandFocusItem item))
            return;
        BEHAVIORS.forEach((key, behavior) -> {
            int level = item.upgradeLevel(focus, get(key).id);
            if (level > 0)
                behavior.tick(wand, focus, player, level);
        });
        // The focus is passed back to attach after all behaviours have run, so changes they made
        // to that stack go back through the wand.
        WandFocusItem.attach(wand, focus);
    }

    public interface Behavior {
        default void applied(ItemStack focus, int rank) {}
        default boolean canApply(ItemStack focus, Player player, int rank) { return true; }
        default double costMultiplier(ItemStack focus, Player player, Aspect aspect, int rank) { return 1.0; }
        default void tick(ItemStack wand, ItemStack focus, Player player, int rank) {}
    }
}
