/*
 * Runs the server-side behaviour of the paving block. Every five ticks, while unpowered, it pushes
 * airborne non-player living entities out of the space above it. Every hundred ticks it fills
 * replaceable cells one and two blocks above with a barrier block.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class WardingPavingBlockEntity extends BlockEntity {
    /**
     * Tick counter; zero means unseeded, so the first tick seeds it with a random value from 0 to
     * 99, which staggers neighbouring pavings.
     */
    private int count;

    public WardingPavingBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) TCArcane.WARDING_PAVING_ENTITY.get(), pos, state);
    }

    public void tick() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        if (count == 0) count = f_58857_.f_46441_.m_188503_(100);
        // The push only happens when the count is a multiple of 5 and m_276867_ reports no
        // redstone signal at this position.
        if (count % 5 == 0 && !f_58857_.m_276867_(f_58858_)) {
            // Covers this block and the two above it, one block wide on x and z and three high,
            // grown by 0.1 on every side so entities touching the edges count.
            AABB area = new AABB(f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_(),
                f_58858_.m_123341_() + 1, f_58858_.m_123342_() + 3, f_58858_.m_123343_() + 1).m_82400_(0.1);
            for (LivingEntity entity : f_58857_.m_45976_(LivingEntity.class, area)) {
                // Airborne non-player mobs are pushed away against their facing and downwards.
                if (!entity.m_20096_() && !(entity instanceof Player)) {
                    // Yaw plus 180 degrees in radians, so the push points opposite the facing; yaw
                    // 0 gives π, a motion of (0, -0.1, -0.2).
                    float facing = (entity.m_146908_() + 180F) * 3.1415927F / 180F;
                    entity.m_5997_(-Mth.m_14031_(facing) * 0.2F, -0.1, Mth.m_14089_(facing) * 0.2F);
                }
            }
        }
        count++;
        // After the increment the count is at least 1, so this fires every 100 ticks; a seed of 37
        // becomes 38 and first fills on the 63rd tick.
        if (count % 100 == 0) for (int height = 1; height <= 2; height++) {
            BlockPos pos = f_58858_.m_6630_(height);
            BlockState state = f_58857_.m_8055_(pos);
            // Only replaceable states other than lamp air are overwritten; flag 3 notifies
            // neighbours as well as clients.
            if (!state.m_60713_((Block) TCArcane.LAMP_AIR.get()) && state.m_247087_())
                f_58857_.m_7731_(pos, TCArcane.WARDING_BARRIER.get().m_49966_(), 3);
        }
    }
}
