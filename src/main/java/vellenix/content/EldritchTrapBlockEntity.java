package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Rune trap set into maze corridors: once a second it zaps every vulnerable player standing next
 * to it with magic damage.
 */
public class EldritchTrapBlockEntity extends BlockEntity {
    /**
     * The cooldown starts at 0, so the first tick fires at once. After that it counts down from
     * 20.
     */
    private int cooldown;

    public EldritchTrapBlockEntity(BlockPos pos, BlockState state) {
        super(TCEldritch.TRAP_ENTITY.get(), pos, state);
    }

    /** Server ticker from EldritchTrapBlock. */
    public void tick() {
        if (f_58857_ == null || --cooldown > 0) return;
        // The reset happens whether or not anyone was hit, so players are checked once every 20
        // ticks.
        cooldown = 20;
        boolean fired = false;
        // The search covers the block's box grown by 2 on every side, a 5x5x5 block region.
        for (Player player : f_58857_.m_45976_(Player.class, new AABB(f_58858_).m_82400_(2.0))) {
            // Creative players, spectators and dead players take no damage and do not trigger the
            // sound.
            if (player.m_7500_() || player.m_5833_() || !player.m_6084_()) continue;
            player.m_6469_(f_58857_.m_269111_().m_269425_(), 4.0F);
            fired = true;
        }
        if (fired) f_58857_.m_5594_(null, f_58858_, TCSounds.ZAP.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
    }
}
