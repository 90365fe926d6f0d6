/*
 * Holds a golem's markers in a mutable list, answers which faces of a block are marked in a
 * dimension with a given color, and saves or restores the list as an NBT ListTag. Queries for one
 * dimension delete every marker from other dimensions.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class GolemMarkers {
    /**
     * Insertion order is kept, so save writes entries in the order they were added or loaded.
     */
    private final List<GolemMarker> entries = new ArrayList<>();

    // Drops markers from other dimensions and returns what remains
    public List<GolemMarker> inDimension(ResourceLocation dimension) {
        entries.removeIf(marker -> !marker.dimension().equals(dimension));
        return List.copyOf(entries);
    }

    public void replace(Collection<GolemMarker> values) { entries.clear(); entries.addAll(values); }

    public List<Direction> faces(BlockPos position, ResourceLocation dimension, byte color) {
        List<GolemMarker> matching = inDimension(dimension);
        ArrayList<Direction> result = new ArrayList<>();
        for (Direction side : Direction.values()) {
            // One query per face; -1 as color matches any stored marker on that face, and the
            // result follows Direction.values() order.
            GolemMarker query = new GolemMarker(position, dimension, side, color);
            if (matching.stream().anyMatch(query::matches)) result.add(side);
        }
        return List.copyOf(result);
    }

    public ListTag save() { ListTag list = new ListTag();
        entries.forEach(marker -> list.add(marker.save())); return list; }

    /**
     * Clears first, then skips entries that are not compounds and entries GolemMarker.load
     * rejects, so a bad entry drops only itself.
     */
    public void load(ListTag list) { entries.clear();
        for (Tag value : list) {
            if (!(value instanceof CompoundTag tag)) continue;
            GolemMarker.load(tag).ifPresent(entries::add);
        }
    }
}
