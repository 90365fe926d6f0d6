package vellenix.content;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

/** Reads the potency attribute for focus effects. */
public class FocusPotency {

    /** Returns the entity's potency attribute value, or zero when unavailable. */
    public static float bonus(LivingEntity actor) {
        // No attribute map entry means the entity cannot carry potency, so this returns zero
        // instead of failing in the lookup.
        if (actor == null || !actor.m_21204_().m_22171_(TCAttributes.POTENCY.get())) return 0f;
        return (float) actor.m_21133_(TCAttributes.POTENCY.get());
    }

    /**
     * Converts a continuous level into a whole integer plus fractional chance.
     * Non-positive and non-finite levels yield zero.
     */
    public static int discrete(float level, RandomSource random) {
        if (!Float.isFinite(level) || level <= 0) return 0;
        // The cast truncates toward zero; level is positive here, so this is the floor, e.g. 2.3
        // gives base 2.
        int base = (int) level;
        float fraction = level - base;
        // The fraction is the chance of one extra: 2.3 yields 3 about 30% of the time, else 2.
        // Whole levels never draw a random number.
        return base + (fraction > 0 && random.m_188501_() < fraction ? 1 : 0);
    }
}
