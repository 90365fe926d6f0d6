package vellenix.content;

import java.util.List;

import net.minecraft.core.GlobalPos;

import vellenix.aspect.Aspect;

/** Essentia storage that can be probed and drained by aspect. */
public interface EssentiaSource {
    /** Removes the amount if all of it is available; returns whether it was removed. */
    boolean takeFromContainer(Aspect aspect, int amount);

    /** Whether the source has at least {@code amount}; must not consume anything. */
    boolean contains(Aspect aspect, int amount);

    /** The sources whose availability this source stands for. */
    default List<? extends EssentiaSource> availabilitySources() {
        return List.of(this);
    }

    /** Identity used so the same storage is not counted twice. */
    default Object availabilityIdentity() {
        return this;
    }

    /** Largest amount for which {@link #contains} holds, found by doubling and then binary search. */
    default int availableAmount(Aspect aspect) {
        // A source without even one unit reports zero without searching.
        if (!contains(aspect, 1)) {
            return 0;
        }

        int lower = 1;
        int upper = 2;
        // Doubling finds an upper bound that fails. The long cast keeps the multiplication from
        // wrapping, and the cap stops the loop at MAX_VALUE.
        while (contains(aspect, upper)) {
            lower = upper;
            if (upper == Integer.MAX_VALUE) {
                return upper;
            }
            upper = (int) Math.min(Integer.MAX_VALUE, (long) upper * 2);
        }

        // The invariant is that contains(lower) holds and contains(upper) fails. For example, with
        // 5 available the doubling checks 2 and 4, fails at 8, and the search then narrows to 5.
        while (upper - (long) lower > 1) {
            int middle = lower + ((upper - lower) / 2);
            if (contains(aspect, middle)) {
                lower = middle;
            } else {
                upper = middle;
            }
        }
        return lower;
    }

    /** Whether this source mirrors essentia from another location. */
    default boolean mirror() {
        return false;
    }

    /** Where a mirror's essentia lands; {@code null} for direct sources. */
    default GlobalPos mirrorDestination() {
        return null;
    }
}
