package vellenix.content;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Foci that act on a selected area once they carry the architect upgrade. The wand stores one
 * radius per axis ("areax", "areay", "areaz", missing meaning the maximum) and the axis the area
 * key adjusts ("aread": 0 all, 1 x, 2 z, 3 y).
 *
 * <p>The axes follow the clicked face the old way: y runs along the face's own axis, x is world
 * x on a top or bottom face and world y otherwise, z is world x on a north or south face and
 * world z otherwise.
 */
public abstract class ArchitectFocusItem extends WandFocusItem {
    /**
     * Largest radius allowed on any axis for this focus. Stored radii are clamped to 0..this
     * value.
     */
    public abstract int maximumArea(ItemStack focus);

    /** False keeps the selection to the clicked layer, ignoring the z radius. */
    public abstract boolean volume();

    /** Whether pos belongs to a selection started at origin. */
    protected abstract boolean eligible(Level level, BlockPos origin, BlockPos pos, Player player);

    /**
     * The architect behaviour needs the upgrade on the attached focus, not on the wand.
     */
    public boolean architect(ItemStack wand) {
        return upgradeLevel(attached(wand), FocusUpgrade.ARCHITECT.id) > 0;
    }

    /**
     * Radius along one local axis. A missing tag or key gives the maximum, and a stored value
     * outside 0..maximum is clamped, so lowering the maximum also shrinks older selections.
     */
    public int area(ItemStack wand, char axis) {
        int maximum = maximumArea(attached(wand));
        String key = "area" + axis;
        return wand.m_41782_() && wand.m_41783_().m_128441_(key)
                ? Mth.m_14045_(wand.m_41783_().m_128451_(key), 0, maximum) : maximum;
    }

    /**
     * Selected axis mode, clamped to 0..3. A wand without a tag adjusts all axes.
     */
    public int dimension(ItemStack wand) {
        return wand.m_41782_() ? Mth.m_14045_(wand.m_41783_().m_128451_("aread"), 0, 3) : 0;
    }

    /** Sneaking picks the next axis; otherwise the chosen radii grow by one, wrapping to zero. */
    public void toggle(ItemStack wand, boolean sneaking) {
        if (!architect(wand)) return;
        int dimension = dimension(wand);
        if (sneaking) {
            // Cycles 0, 1, 2, 3, then back to 0.
            wand.m_41784_().m_128405_("aread", (dimension + 1) % 4);
            return;
        }
        int maximum = maximumArea(attached(wand));
        for (char axis : new char[]{'x', 'y', 'z'}) {
            if (!adjusts(dimension, axis)) continue;
            // With maximum 3, a radius of 3 wraps to 0, so repeated presses cycle through 0..3.
            int next = area(wand, axis) + 1;
            wand.m_41784_().m_128405_("area" + axis, next > maximum ? 0 : next);
        }
    }

    private static boolean adjusts(int dimension, char axis) {
        return dimension == 0 || dimension == 1 && axis == 'x' || dimension == 2 && axis == 'z'
                || dimension == 3 && axis == 'y';
    }

    /** Whether the overlay should draw an arrow along the world axis for the current selection. */
    public boolean showAxis(ItemStack wand, Direction face, Direction.Axis axis) {
        for (char local : new char[]{'x', 'y', 'z'})
            if (adjusts(dimension(wand), local) && world(face, local) == axis) return true;
        return false;
    }

    /**
     * Maps a local axis to a world axis for the clicked face. Clicking UP gives x to X, y to Y and
     * z to Z. Clicking NORTH gives x to Y, y to Z and z to X.
     */
    private static Direction.Axis world(Direction face, char local) {
        Direction.Axis normal = face.m_122434_();
        return switch (local) {
            case 'x' -> normal == Direction.Axis.Y ? Direction.Axis.X : Direction.Axis.Y;
            case 'y' -> normal;
            default -> normal == Direction.Axis.Z ? Direction.Axis.X : Direction.Axis.Z;
        };
    }

    /** The connected eligible positions inside the face-oriented box, in depth-first order. */
    public List<BlockPos> blocks(ItemStack wand, Level level, BlockPos origin, Direction face, Player player) {
        List<BlockPos> found = new ArrayList<>();
        // An ineligible clicked block yields an empty list before any search starts.
        if (!eligible(level, origin, origin, player)) return found;
        // A radius r allows offsets -r..r, so x = 2 spans five blocks. z = 0 keeps the search to
        // the clicked layer.
        int x = area(wand, 'x'), y = area(wand, 'y'), z = volume() ? area(wand, 'z') : 0;
        Set<BlockPos> seen = new HashSet<>();
        Deque<BlockPos> open = new ArrayDeque<>();
        seen.add(origin);
        // Pushing and popping on the same end makes the walk depth-first.
        open.push(origin);
        while (!open.isEmpty()) {
            BlockPos pos = open.pop();
            found.add(pos);
            for (Direction side : Direction.values()) {
                BlockPos next = pos.m_121945_(side);
                // Neighbours are marked seen even when they are rejected, so each position is
                // tested at most once.
                if (!seen.add(next)) continue;
                BlockPos d = next.m_121996_(origin);
                if (Math.abs(d.m_123304_(world(face, 'x'))) <= x && Math.abs(d.m_123304_(world(face, 'y'))) <= y
                        && Math.abs(d.m_123304_(world(face, 'z'))) <= z && eligible(level, origin, next, player))
                    open.push(next);
            }
        }
        return found;
    }
}
