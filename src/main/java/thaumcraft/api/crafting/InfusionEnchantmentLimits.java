package thaumcraft.api.crafting;

import java.util.Objects;
import java.util.function.ToIntFunction;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

import vellenix.content.LegacyRandomEnchantments;

/** Optional policy for the infusion enchantment ceiling. */
public class InfusionEnchantmentLimits {

    /**
     * Set at most once; when present it overrides both the legacy and enhanced rules.
     */
    private static ToIntFunction<Enchantment> external;

    /** Supply the highest normally available level for an enchantment. */
    public static void register(ToIntFunction<Enchantment> levels) {
        if (external != null)
            throw new IllegalStateException("Infusion enchantment cap provider already registered");
        external = Objects.requireNonNull(levels);
    }

    /**
     * Maximum crafting target currently allowed. A registered provider takes
     * precedence; otherwise the legacy definition or the enchantment's own
     * maximum level is used.
     */
    public static int maximum(Enchantment enchantment, boolean enhancedEnchanting) {
        if (external != null)
            return Math.max(1, Math.min(256, external.applyAsInt(enchantment) + 1));
        if (!enhancedEnchanting)
            return LegacyRandomEnchantments.definition(enchantment).map(definition -> definition.maximumLevel)
                    .orElseGet(enchantment::m_6586_);
        int vanilla = enchantment.m_6586_();
        // Single-level enchantments stay at 1 except the one listed here, which may go to 2.
        return vanilla == 1 && enchantment != Enchantments.f_44962_
                ? 1 : Math.min(256, vanilla + 1);
    }

    /** Whether the target level is the top level that requires a Void seed. */
    public static boolean requiresVoidSeed(Enchantment enchantment, int target,
            boolean enhancedEnchanting) {
        // A Void seed is needed only for the top level, and only when that level exceeds the
        // enchantment's own maximum or a provider is registered.
        return target == maximum(enchantment, enhancedEnchanting)
                && (external != null || enhancedEnchanting && target > enchantment.m_6586_());
    }
}
