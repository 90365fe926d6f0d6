// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: only what this mod calls, with plain bodies.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class VoxelShape {
    protected final List<AABB> boxes;
    protected VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }
    public boolean m_83281_() { return boxes.isEmpty(); }
    public List<AABB> m_83299_() { return boxes; }
    /**
     * An empty shape gives a zero box here, while Minecraft throws UnsupportedOperationException.
     */
    public AABB m_83215_() { AABB out = null; for (AABB b : boxes) out = out == null ? b : out.m_82367_(b); return out == null ? new AABB(0, 0, 0, 0, 0, 0) : out; }
    public double m_83297_(Direction.Axis axis) { return m_83215_().m_82374_(axis); }
    /**
     * The hit face is always UP here, unlike Minecraft, which reports the face that was struck.
     */
    @Nullable public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) { BlockHitResult best = null; double bestD = Double.MAX_VALUE; for (AABB b : boxes) { Optional<Vec3> hit = b.m_82383_(Vec3.m_82528_(pos)).m_82371_(from, to); if (hit.isPresent() && hit.get().m_82557_(from) < bestD) { bestD = hit.get().m_82557_(from); best = new BlockHitResult(hit.get(), Direction.UP, pos, false); } } return best; }
}
