/*
 * Taint blocks in three kinds that differ in strength and behaviour: crust and soil poison
 * entities stepping on them and act on random ticks, while flesh does neither. On a tick, crust
 * first tries to fall, or to collapse sideways over an overhang, through fall. After that, crust
 * and soil pick a random nearby position and, if it lies in a tainted biome, spread fibre there;
 * crust may also grow a hive or turn into flux goo when buried. Outside tainted biomes they may
 * revert. corrupt turns neighbouring blocks into crust or soil by adjacent taint count, and block
 * event 1 plays the roots sound on the client.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.ForgeSoundType;

import vellenix.config.TCConfig;

public class TaintSolidBlock extends Block {
    public enum Kind {
        CRUST,
        SOIL,
        FLESH
    }

    private final Kind kind;

    public TaintSolidBlock(Kind kind) {
        // Strength is 1.75 for crust, 1.5 for soil and 0.2 for flesh, each with 10.0 as the second
        // value; pushing destroys the block, and every sound is GORE at volume 0.5 and pitch 0.8.
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(
                        kind == Kind.CRUST ? 1.75F : kind == Kind.SOIL ? 1.5F : 0.2F,
                        10.0F)
                .m_60977_()
                .m_278166_(PushReaction.DESTROY)
                .m_60918_(new ForgeSoundType(0.5F, 0.8F, TCSounds.GORE, TCSounds.GORE,
                        TCSounds.GORE, TCSounds.GORE, TCSounds.GORE)));
        this.kind = kind;
    }

    public Kind kind() {
        return this.kind;
    }

    static void corrupt(ServerLevel level, BlockPos pos) {
        BlockState old = level.m_8055_(pos);
        int adjacent = TaintFibreBlock.adjacentTaint(level, pos);
        // Any non-null m_7702_ result at the position leaves the block untouched.
        if (level.m_7702_(pos) != null) {
            return;
        }
        // Two tainted neighbours are enough for the crust candidates, while the soil list below
        // needs three, so a count of 2 can only ever produce crust.
        if (adjacent >= 2 && (old.m_204336_(BlockTags.f_13106_)
                || old.m_60713_(Blocks.f_50133_) || old.m_60713_(Blocks.f_50143_)
                || old.m_60713_(Blocks.f_50144_) || old.m_60713_(Blocks.f_50186_)
                || old.m_60713_(Blocks.f_50128_))) {
            level.m_7731_(pos, TCArcane.TAINT_CRUST.get().m_49966_(), 3);
            // Block event id 1 is answered by m_8133_ with the roots sound on the client.
            level.m_7696_(pos, TCArcane.TAINT_CRUST.get(), 1, 0);
        }
        if (adjacent >= 3 && (old.m_60713_(Blocks.f_49992_) || old.m_60713_(Blocks.f_49993_)
                || old.m_60713_(Blocks.f_49994_) || old.m_60713_(Blocks.f_50493_)
                || old.m_60713_(Blocks.f_50546_) || old.m_60713_(Blocks.f_50599_)
                || old.m_60713_(Blocks.f_50440_) || old.m_60713_(Blocks.f_50195_)
                || old.m_60713_(Blocks.f_50129_))) {
            level.m_7731_(pos, TCArcane.TAINT_SOIL.get().m_49966_(), 3);
            level.m_7696_(pos, TCArcane.TAINT_SOIL.get(), 1, 0);
        }
    }

    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        // Flesh never poisons; the other two kinds pass 100 and 20 on every step.
        if (this.kind != Kind.FLESH) {
            TaintFibreBlock.poison(level, entity, 100, 20);
        }
        super.m_141947_(level, pos, state, entity);
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Flesh has no random-tick behaviour at all.
        if (this.kind == Kind.FLESH) {
            return;
        }
        TaintFibreBlock.spreadBiome(level, pos, random, this);
        if (this.kind == Kind.CRUST) {
            // Crust first tries to drop straight down from where it stands.
            if (this.fall(level, pos, pos)) {
                return;
            }
            if (level.m_46859_(pos.m_7494_())) {
                // Entries 2 to 5 of Direction.values() are the four horizontal directions, so one
                // side is chosen at random.
                Direction side = Direction.values()[2 + random.m_188503_(4)];
                boolean collapse = true;
                // Collapse needs, for 4 levels starting at pos, an open cell beside the column on
                // the chosen side and a TaintSolidBlock in the column itself, so the crust must be
                // the top of a 4-high overhang.
                for (int i = 0; i < 4; i++) {
                    if (!level.m_46859_(pos.m_121945_(side).m_6625_(i))
                            || !(level.m_8055_(pos.m_6625_(i)).m_60734_() instanceof TaintSolidBlock)) {
                        collapse = false;
                        break;
                    }
                }
                if (collapse && this.fall(level, pos, pos.m_121945_(side))) {
                    return;
                }
            }
        }
        // The offset is -1 to 1 on x and z and -3 to 1 on y, so the spread target is usually at or
        // below the block.
        BlockPos target = pos.m_7918_(random.m_188503_(3) - 1, random.m_188503_(5) - 3, random.m_188503_(3) - 1);
        if (!level.m_46805_(target) || level.m_151570_(target)) {
            return;
        }
        if (TCBiomes.isTainted(level, target)) {
            TaintFibreBlock.spread(level, target);
            if (this.kind == Kind.CRUST) {
                // A hive needs the taint-spore spawn setting, open space above and a 1-in-200
                // roll; growHive removes this block when it succeeds.
                if (TCConfig.SERVER.spawns(TCConfig.SpawnKind.TAINT_SPORES)
                        && level.m_46859_(pos.m_7494_()) && random.m_188503_(200) == 0) {
                    growHive(level, pos);
                    return;
                }
                // Crust counts as buried only when the block above and all four horizontal
                // neighbours are TaintSolidBlocks; such crust becomes flux goo with 9 quanta.
                boolean buried = level.m_8055_(pos.m_7494_()).m_60734_() instanceof TaintSolidBlock;
                for (Direction side : Direction.Plane.HORIZONTAL) {
                    buried &= level.m_8055_(pos.m_121945_(side)).m_60734_() instanceof TaintSolidBlock;
                }
                if (buried) {
                    level.m_7731_(pos, TCArcane.FLUX_GOO.get().m_49966_()
                            .m_61124_(FiniteFluidBlock.QUANTA, 9), 3);
                }
            }
        } else if (this.kind == Kind.CRUST && random.m_188503_(20) == 0) {
            level.m_7731_(pos, TCArcane.FLUX_GOO.get().m_49966_()
                    .m_61124_(FiniteFluidBlock.QUANTA, 9), 3);
        } else if (this.kind == Kind.SOIL && random.m_188503_(10) == 0) {
            level.m_7731_(pos, Blocks.f_50493_.m_49966_(), 3);
        }
    }

    /**
     * Refuses when any hive already lies within 16 blocks of the position, and centres a new hive
     * on the block. If m_7967_ rejects the hive, the removed state is put back, so the block is
     * lost only when the hive is actually added.
     */
    static boolean growHive(ServerLevel level, BlockPos pos) {
        if (!level.m_45976_(TaintHiveEntity.class, new AABB(pos).m_82400_(16.0D)).isEmpty()) {
            return false;
        }
        TaintHiveEntity hive = TCEntities.TAINT_HIVE.get().m_20615_(level);
        if (hive == null) {
            return false;
        }
        hive.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, 0.0F, 0.0F);
        BlockState previous = level.m_8055_(pos);
        if (!level.m_7471_(pos, false)) {
            return false;
        }
        if (!level.m_7967_(hive)) {
            level.m_7731_(pos, previous, 3);
            return false;
        }
        level.m_6269_(null, hive, TCSounds.ROOTS.get(), SoundSource.HOSTILE,
                0.1F, 0.9F + level.f_46441_.m_188501_() * 0.2F);
        return true;
    }

    /**
     * Returns true at once when m_151570_ holds. Otherwise it returns false if any of the 27 cells
     * in the surrounding 3x3x3 cube fails m_46805_ or carries tag f_13106_, or if the cell holds
     * flux goo with 5 or more quanta. Past those checks, only the listed light states count as
     * passable.
     */
    static boolean canFallThrough(ServerLevel level, BlockPos pos) {
        if (level.m_151570_(pos)) {
            return true;
        }
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = -1; y <= 1; y++) {
                    BlockPos at = pos.m_7918_(x, y, z);
                    if (!level.m_46805_(at)) {
                        return false;
                    }
                    if (level.m_8055_(at).m_204336_(BlockTags.f_13106_)) {
                        return false;
                    }
                }
            }
        }
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof FluxGooBlock
                && state.m_61143_(FiniteFluidBlock.QUANTA) >= 5) {
            return false;
        }
        return state.m_60795_()
                || state.m_204336_(BlockTags.f_13076_)
                || state.m_60734_() instanceof TaintFibreBlock
                || state.m_247087_()
                || state.m_60713_(Blocks.f_49990_)
                || state.m_60713_(Blocks.f_49991_);
    }

    private boolean fall(ServerLevel level, BlockPos source, BlockPos target) {
        // The block can only move when the cell below the target passes canFallThrough and the
        // target is not under the minimum height.
        if (target.m_123342_() < level.m_141937_() || !canFallThrough(level, target.m_7495_())) {
            return false;
        }
        // Spawning the falling entity needs the whole cube 32 blocks around the target to pass
        // m_46832_; the result reports whether the level added it.
        if (level.m_46832_(target.m_7918_(-32, -32, -32), target.m_7918_(32, 32, 32))) {
            FallingTaintEntity falling = new FallingTaintEntity(TCEntities.FALLING_TAINT.get(), level);
            falling.begin(source, target, level.m_8055_(source));
            return level.m_7967_(falling);
        }
        // Surroundings not loaded: drop the block instantly instead of spawning an entity
        BlockState original = level.m_8055_(source);
        level.m_7471_(source, false);
        BlockPos landing = target;
        while (landing.m_123342_() > level.m_141937_() && canFallThrough(level, landing.m_7495_())) {
            landing = landing.m_7495_();
        }
        if (landing.m_123342_() > level.m_141937_()) {
            level.m_7731_(source, original, 3);
        }
        // This branch always reports false, so the random tick goes on to the later steps.
        return false;
    }

    @Override
    public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int parameter) {
        // Only id 1 is handled here; it plays the sound on the client and returns true on both
        // sides.
        if (id != 1) {
            return super.m_8133_(state, level, pos, id, parameter);
        }
        if (level.f_46443_) {
            level.m_7785_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                    TCSounds.ROOTS.get(), SoundSource.BLOCKS, 0.1F, 0.9F + level.f_46441_.m_188501_() * 0.2F, false);
        }
        return true;
    }
}
