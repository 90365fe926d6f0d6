/*
 * Plant block with three variants. Kind chooses the soil rule, the plant type and the client
 * effect, while every kind shares one shape, one m_60953_ value and one set of fire values.
 * Cinderpearl uses its own soil test and reports a desert plant type; the other kinds use
 * BushBlock's test and report plains. Random ticks remove a plant that can no longer survive,
 * vishroom gives an effect to living entities inside it on the server, and client ticks emit
 * particles for cinderpearl or call PrimalOrbEffects for the others.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.PlantType;

import vellenix.client.PrimalOrbEffects;

public class MagicalPlantBlock extends BushBlock {
    public enum Kind {
        SHIMMERLEAF(2, "shimmerleaf"), CINDERPEARL(3, "cinderpearl"), VISHROOM(5, "vishroom");

        public final int metadata;
        public final String path;

        Kind(int metadata, String path) {
            this.metadata = metadata;
            this.path = path;
        }

        public String texture() {
            // Vishroom is the one kind whose texture name differs from its path; the others reuse
            // path.
            return this == VISHROOM ? "manashroom" : path;
        }
    }

    private final Kind kind;

    public MagicalPlantBlock(Kind kind) {
        // Every kind gets the value 8 from m_60953_.
        super(Properties.m_284310_().m_60910_().m_60966_().m_60918_(SoundType.f_56740_).m_60977_().m_60953_(s -> 8));
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The box is inset 1.6 on each horizontal side and is 12.8 high, the same box
        // MagicalSaplingBlock uses.
        return m_49796_(1.6, 0, 1.6, 14.4, 12.8, 14.4);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected boolean m_6266_(BlockState soil, BlockGetter level, BlockPos pos) {
        // Cinderpearl accepts either of two specific blocks or any block in the tag; the other
        // kinds keep BushBlock's rule.
        return kind == Kind.CINDERPEARL
                ? soil.m_60713_(Blocks.f_49992_) || soil.m_60713_(Blocks.f_49993_) || soil.m_204336_(BlockTags.f_198156_)
                : super.m_6266_(soil, level, pos);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Checking survival on each random tick removes plants whose soil has changed since they
        // were placed; m_46961_ is called with true.
        if (!state.m_60710_(level, pos)) level.m_46961_(pos, true);
    }

    @Override
    public PlantType getPlantType(BlockGetter level, BlockPos pos) {
        // This matches the soil test above: desert for cinderpearl, plains for the others.
        return kind == Kind.CINDERPEARL ? PlantType.DESERT : PlantType.PLAINS;
    }

    @Override
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        return 100;
    }

    @Override
    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        return 60;
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only vishroom, only on the server and only for living entities: each call applies the
        // effect for 200 ticks (ten seconds) at amplifier 0.
        if (kind == Kind.VISHROOM && !level.f_46443_ && entity instanceof LivingEntity living)
            living.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0));
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (kind == Kind.CINDERPEARL) {
            // m_188499_ passes about half the time, so cinderpearl particles appear on roughly
            // every second call.
            if (!random.m_188499_()) return;
            // Subtracting two floats in [0, 1) and scaling by .1 gives an offset strictly within
            // ±0.1, so both particles appear together near x+.5, y+.6, z+.5.
            var dx = pos.m_123341_() + .5 + (random.m_188501_() - random.m_188501_()) * .1;
            var dy = pos.m_123342_() + .6 + (random.m_188501_() - random.m_188501_()) * .1;
            var dz = pos.m_123343_() + .5 + (random.m_188501_() - random.m_188501_()) * .1;
            level.m_7106_(ParticleTypes.f_123762_, dx, dy, dz, 0, 0, 0);
            level.m_7106_(ParticleTypes.f_123744_, dx, dy, dz, 0, 0, 0);
            // Returning here keeps cinderpearl out of the PrimalOrbEffects roll below.
            return;
        }

        // Shimmerleaf and vishroom call PrimalOrbEffects on one call in three and pass whether the
        // kind is vishroom.
        if (random.m_188503_(3) == 0)
            PrimalOrbEffects.plant(level, pos, kind == Kind.VISHROOM);
    }
}
