/*
 * Turns ore and raw-material drops into clusters with a fortune-scaled chance, and lets other code
 * register extra conversions for drops that no built-in cluster covers. register fills a shared
 * rule list, and apply reads that list while building its result. Every apply call draws exactly
 * one random float before any matching and returns a new stack, never the drop it was given.
 */
package vellenix.content;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SpecialMining {
    private static final TagKey<Item> CINNABAR = TagKey.m_203882_(Registries.f_256913_,
            ResourceLocation.parse("forge:ores/cinnabar"));

    private SpecialMining() {
    }

    private static boolean matches(ItemStack stack, String metal) {
        // A stack matches a metal when it carries either the forge ores tag or the forge
        // raw_materials tag for that name.
        return stack.m_204117_(ItemTags.create(ResourceLocation.parse("forge:ores/" + metal)))
                || stack.m_204117_(ItemTags.create(ResourceLocation.parse("forge:raw_materials/" + metal)));
    }

    /**
     * Registered conversion, applied to drops that match no built-in cluster.
     */
    public record Conversion(ResourceLocation id, Predicate<ItemStack> input,
                             Supplier<ItemStack> output, float multiplier) {
    }

    /**
     * A copy-on-write list, so apply can iterate it without locking while register adds rules.
     */
    private static final List<Conversion> ADDITIONS = new CopyOnWriteArrayList<>();

    /**
     * Synchronized so that the duplicate-id check and the add cannot interleave between two
     * callers. Null arguments throw from requireNonNull; NaN, infinite or negative multipliers are
     * rejected, while zero is accepted and lets only a roll of exactly 0 convert.
     */
    public static synchronized void register(ResourceLocation id, Predicate<ItemStack> input,
                                             Supplier<ItemStack> output, float multiplier) {
        Objects.requireNonNull(id);
        Objects.requireNonNull(input);
        Objects.requireNonNull(output);
        if (!Float.isFinite(multiplier) || multiplier < 0.0F) {
            throw new IllegalArgumentException("Invalid mining multiplier");
        }
        if (ADDITIONS.stream().anyMatch(rule -> rule.id().equals(id))) {
            throw new IllegalArgumentException("Duplicate mining rule " + id);
        }
        ADDITIONS.add(new Conversion(id, input, output, multiplier));
    }

    public static ItemStack apply(ItemStack drop, int fortune, RandomSource random) {
        // Drawn before any matching, so every call uses up one draw, even when the drop matches
        // nothing.
        float roll = random.m_188501_();
        ClusterType cluster = null;
        float multiplier = 1.0F;
        if (matches(drop, "iron")) {
            cluster = ClusterType.IRON;
        } else if (matches(drop, "gold")) {
            cluster = ClusterType.GOLD;
            multiplier = 0.9F;
        } else if (matches(drop, "copper")) {
            cluster = ClusterType.COPPER;
        } else if (matches(drop, "cinnabar")) {
            cluster = ClusterType.CINNABAR;
            multiplier = 0.9F;
        }
        // Registered rules run only when no built-in cluster matched and the drop is not empty;
        // the first matching rule in registration order decides, and later rules are never tried.
        if (cluster == null && !drop.m_41619_()) {
            for (Conversion rule : ADDITIONS) {
                // The predicate gets a copy, so a predicate that changes its argument cannot alter
                // the drop.
                if (rule.input().test(drop.m_41777_())) {
                    if (roll > (0.2F + fortune * 0.075F) * rule.multiplier()) return drop.m_41777_();
                    ItemStack output = rule.output().get().m_41777_();
                    // A failed roll or an empty rule output both return a copy of the drop; a
                    // converted output takes the drop's count.
                    if (output.m_41619_()) return drop.m_41777_();
                    output.m_41764_(drop.m_41613_());
                    return output;
                }
            }
        }
        // The threshold is inclusive: for gold at fortune 3 it is (0.2 + 3 * 0.075) * 0.9 =
        // 0.3825, so a roll of 0.3825 converts and anything above keeps the drop. The cluster
        // stack is newly built, takes only the drop's count and carries no tag.
        if (cluster != null && roll <= (0.2F + fortune * 0.075F) * multiplier) {
            return new ItemStack(TCItems.cluster(cluster), drop.m_41613_());
        }
        return drop.m_41777_();
    }
}
