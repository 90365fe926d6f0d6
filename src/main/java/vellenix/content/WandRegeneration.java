/*
 * Regenerates vis into a wand held as NBT, at most one unit per call, for rods that allow it. The
 * short overload reads rod and capacity from the same tag; the long one takes them from the
 * caller. The result is the tag of the aspect added, or empty when nothing was added.
 */
package vellenix.content;

import java.util.List;
import java.util.Optional;
import java.util.function.IntUnaryOperator;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

public class WandRegeneration {

    private WandRegeneration() {
    }

    public static Optional<String> tick(CompoundTag nbt, int playerTicks, AspectCatalog aspects, IntUnaryOperator random) {
        return tick(nbt, playerTicks, aspects, random, WandParts.rod(nbt), WandParts.capacity(nbt));
    }

    public static Optional<String> tick(CompoundTag nbt, int playerTicks, AspectCatalog aspects,
                                        IntUnaryOperator random, WandParts.Rod rod, int capacity) {
        if (!rod.rechargeable) {
            return Optional.empty();
        }
        Aspect selected;
        // A rod with one fixed aspect takes precedence over regenerateAll.
        if (rod.regenerates != null) {
            if (playerTicks % rod.regenerationInterval != 0) {
                return Optional.empty();
            }
            selected = aspects.require(rod.regenerates);
            // Refills only below a tenth of capacity, integer divided: capacity 2500 stops at 250,
            // and capacity under 10 gives a threshold of 0, so nothing is added.
            if (WandVis.stored(nbt, selected) >= capacity / 10) {
                return Optional.empty();
            }
        } else if (rod.regenerateAll) {
            if (playerTicks % rod.regenerationInterval != 0) {
                return Optional.empty();
            }
            List<Aspect> candidates = aspects.all().stream()
                    .filter(Aspect::isPrimal)
                    .filter(aspect -> WandVis.stored(nbt, aspect) < capacity / 10)
                    .toList();
            if (candidates.isEmpty()) {
                return Optional.empty();
            }
            // random must return an index from 0 to size minus 1.
            selected = candidates.get(random.applyAsInt(candidates.size()));
        } else {
            return Optional.empty();
        }
        WandVis.add(nbt, selected, 1, capacity, true, true);
        return Optional.of(selected.tag());
    }
}
