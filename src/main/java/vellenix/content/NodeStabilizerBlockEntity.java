/*
 * Tracks a client-side extension counter for a stabilizer block: each tick moves it up by one
 * while an aura or energized node entity sits directly above and m_276867_ is false for this
 * position, and otherwise down by one. lockStrength reports 2 for the advanced variant and 1 for
 * any other state.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class NodeStabilizerBlockEntity extends BlockEntity {
    private int extension;

    public NodeStabilizerBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.NODE_STABILIZER_ENTITY.get(), pos, state);
    }

    public int lockStrength() {
        return m_58900_().m_60713_(TCArcane.ADVANCED_NODE_STABILIZER.get()) ? 2 : 1;
    }

    public int extension() {
        return extension;
    }

    /**
     * Returns at once unless a level is attached and its f_46443_ flag is set. The counter is
     * clamped to 0..37, so thirty-seven extending ticks take it from 0 to full.
     */
    public void tick() {
        if (f_58857_ == null || !f_58857_.f_46443_) {
            return;
        }
        BlockEntity above = f_58857_.m_46805_(f_58858_.m_7494_())
                ? f_58857_.m_7702_(f_58858_.m_7494_())
                : null;
        boolean extend = (above instanceof AuraNodeBlockEntity || above instanceof EnergizedNodeBlockEntity)
                && !f_58857_.m_276867_(f_58858_);
        extension = Math.max(0, Math.min(37, extension + (extend ? 1 : -1)));
    }

    @Override
    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_).m_82363_(0, 1, 0);
    }
}
