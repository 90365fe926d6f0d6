// Stand-in for Minecraft's net.minecraft.world.phys.shapes.Shapes: only what this mod calls, with plain bodies.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

/**
 * Shapes are plain box lists here: a union joins the lists, keeping overlaps and duplicates, and
 * box accepts swapped corners where Minecraft throws.
 */
public final class Shapes {
    public interface DoubleLineConsumer { void m_83161_(double x1, double y1, double z1, double x2, double y2, double z2); }
    private static final VoxelShape BLOCK = of(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private static final VoxelShape EMPTY = of(List.of());
    static VoxelShape of(List<AABB> boxes) { return new VoxelShape(boxes) { }; }
    public static VoxelShape m_83040_() { return EMPTY; }
    public static VoxelShape m_83144_() { return BLOCK; }
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) { return m_83064_(new AABB(x1, y1, z1, x2, y2, z2)); }
    public static VoxelShape m_83064_(AABB box) { return of(List.of(box)); }
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) { List<AABB> out = new ArrayList<>(a.boxes); out.addAll(b.boxes); return of(out); }
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... others) { VoxelShape out = first; for (VoxelShape s : others) out = m_83110_(out, s); return out; }
}
