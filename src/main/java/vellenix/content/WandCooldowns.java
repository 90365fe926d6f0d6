/*
 * Tracks a per-entity cooldown end time in milliseconds. The ends are stored in a weak-keyed map,
 * so entries vanish once an entity is garbage collected; Guava weak keys also compare entities by
 * identity. begin checks and sets the end time in one step under a lock on the map.
 */
package vellenix.content;

import com.google.common.collect.MapMaker;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

/**
 * Per-entity wand cooldowns.
 */
public class WandCooldowns {
    private static final Map<LivingEntity, Long> ENDS = new MapMaker().weakKeys().makeMap();

    private WandCooldowns() {

    }

    public static void clear(LivingEntity player) {
        ENDS.remove(player);
    }

    /**
     * Starts a cooldown unless one is still running; returns false in that case.
     */
    public static boolean begin(LivingEntity player, int milliseconds) {
        // The check and the write share one lock, so two calls for the same entity cannot both see
        // the cooldown as expired.
        synchronized (ENDS) {
            long now = System.currentTimeMillis();
            if (ENDS.getOrDefault(player, 0L) > now) {
                return false;
            }
            // A zero or negative duration clears any entry and still reports success, giving no
            // cooldown.
            if (milliseconds <= 0) {
                ENDS.remove(player);
            } else {
                ENDS.put(player, now + milliseconds);
            }
            return true;
        }
    }

    public static float secondsRemaining(LivingEntity player) {
        // An expired or missing entry reads as 0. For example, 1500 ms left gives 1.5 seconds.
        return Math.max(0, ENDS.getOrDefault(player, 0L) - System.currentTimeMillis()) / 1000f;
    }
}
