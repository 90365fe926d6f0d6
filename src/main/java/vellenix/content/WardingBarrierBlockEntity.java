/*
 * Removes its own barrier block once neither of the two blocks below it is warding paving,
 * checking every 100 ticks from a random starting count so that barriers do not all check on the
 * same tick.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class WardingBarrierBlockEntity extends BlockEntity {
    private int count;
    public WardingBarrierBlockEntity(BlockPos pos,BlockState state){ super(TCArcane.WARDING_BARRIER_ENTITY.get(),pos,state); }
    public void tick() {
        if(f_58857_==null||f_58857_.f_46443_) return;
        if(count==0) count=f_58857_.f_46441_.m_188503_(100);
        if(++count%100==0) {
            boolean paving = f_58857_.m_8055_(f_58858_.m_7495_()).m_60713_(TCArcane.WARDING_PAVING.get())
                || f_58857_.m_8055_(f_58858_.m_6625_(2)).m_60713_(TCArcane.WARDING_PAVING.get());
            if(!paving) f_58857_.m_7471_(f_58858_,false);
        }
    }
}
