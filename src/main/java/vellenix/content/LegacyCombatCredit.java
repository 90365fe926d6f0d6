/*
 * Reads and writes the int field f_20889_ of a LivingEntity through a Field that is looked up once
 * when the class loads.
 */
package vellenix.content;

import java.lang.reflect.Field;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

class LegacyCombatCredit {
    private static final Field RECENT_HIT = ObfuscationReflectionHelper.findField(
            LivingEntity.class, "f_20889_");

    private LegacyCombatCredit() {
    }

    /**
     * Both accessors turn IllegalAccessException into an unchecked IllegalStateException, and set
     * writes ticks with no range check.
     */
    static int remaining(LivingEntity entity) {
        try {
            return RECENT_HIT.getInt(entity);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Cannot read legacy player-hit eligibility", exception);
        }
    }

    static void set(LivingEntity entity, int ticks) {
        try {
            RECENT_HIT.setInt(entity, ticks);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Cannot preserve legacy player-hit eligibility", exception);
        }
    }
}
