/*
 * Implements a field block with three behaviours. m_214162_ emits spark particles and sometimes a
 * sound. m_7892_ slows, occasionally damages and debuffs any entity that is not an EldritchMob.
 * The block removes itself from the server level whenever m_213898_ or m_213897_ runs.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import vellenix.client.EldritchSparkParticles;

public class EldritchFieldBlock extends Block {

    public EldritchFieldBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(100.0F, 50.0F)
                .m_60910_()
                .m_60955_()
                .m_280170_()
                .m_60977_()
                .m_60953_(state -> 8)
                .m_222994_());
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    /**
     * h lies in [0, 0.33) and feeds two arguments. The particle rises by h/2 above 0.1515, and the
     * fifth argument grows from 0.33 to just under 0.66. x and z are random within the block.
     */
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rand) {
        float h = rand.m_188501_() * 0.33F;
        EldritchSparkParticles.emit(level, pos.m_123341_() + rand.m_188501_(), pos.m_123342_() + 0.1515F + h / 2.0F, pos.m_123343_() + rand.m_188501_(),
                0.33F + h, 0.3F - rand.m_188501_() * 0.1F, 0.0F, 0.5F + rand.m_188501_() * 0.2F, 1.0F);
        // m_188503_(50) returns 0 to 49, so the sound plays on about one call in 50. Pitch varies
        // by up to 0.2 either side of 1.0.
        if (rand.m_188503_(50) == 0) {
            level.m_7785_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), TCSounds.JACOBS.get(),
                    SoundSource.BLOCKS, 0.5F, 1.0F + (rand.m_188501_() - rand.m_188501_()) * 0.2F, false);
        }
    }

    /**
     * EldritchMob entities are skipped entirely. For others, x and z motion are scaled by 0.66 on
     * every call while y is kept, and the rest runs only when the level's f_46443_ flag is false.
     */
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (entity instanceof EldritchMob) {
            return;
        }
        Vec3 motion = entity.m_20184_();
        entity.m_20256_(motion.m_82542_(0.66, 1.0, 0.66));
        if (!level.f_46443_) {
            // On average one call in 100 deals 1.0 damage, using the source that m_269251_ returns
            // from the level's m_269111_.
            if (level.f_46441_.m_188503_(100) == 0) {
                entity.m_6469_(level.m_269111_().m_269251_(), 1.0F);
            }
            if (entity instanceof Player player) {
                player.m_36399_(0.05F);
            }
            if (entity instanceof LivingEntity living) {
                // Applied again on every call for that entity, always with duration 100 and
                // amplifier 1.
                living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1, true, true));
            }
        }
    }

    /**
     * Both hooks make the same call, m_7471_ with false, so the block disappears whichever of the
     * two runs first.
     */
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource rand) {
        level.m_7471_(pos, false);
    }

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource rand) {
        level.m_7471_(pos, false);
    }
}
