/*
 * Defines the fibre block: a VARIANT value plus six multiface side flags, which faces sets from
 * neighbours that show an m_60783_ face and are not TaintSolidBlock. Each m_213898_ call first
 * tries to retaint the next biome column through spreadBiome. It then removes the fibre in the
 * cases tested below, or picks a nearby target to grow into through spread, falling back to
 * TaintSolidBlock.corrupt. It also cycles spore stalks between variants 3 and 4. spread and
 * spreadBiome queue block event 1, which m_8133_ turns into a sound.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.util.ForgeSoundType;

import vellenix.config.TCConfig;

public class TaintFibreBlock extends Block {

    /**
     * This is the same property object as TaintSporeEntity.FIBRE_VARIANT. 0 is plain fibre, and 1
     * to 4 map to the grass, plant, spore stalk and mature stalk items in m_7397_.
     */
    public static final IntegerProperty VARIANT = TaintSporeEntity.FIBRE_VARIANT;

    public TaintFibreBlock() {
        // The state lambda yields 8 for variant 2, 10 for variant 4 and 0 for every other variant.
        super(BlockBehaviour.Properties.m_284310_().m_60913_(1.0F, 5.0F).m_60910_().m_60955_().m_60977_()
                .m_222994_().m_278166_(PushReaction.DESTROY).m_60918_(new ForgeSoundType(0.5F, 0.8F,
                        TCSounds.GORE, TCSounds.GORE, TCSounds.GORE, TCSounds.GORE, TCSounds.GORE))
                .m_60953_(state -> state.m_61143_(VARIANT) == 2 ? 8
                        : state.m_61143_(VARIANT) == 4 ? 10 : 0));
        // Sets variant 0 and clears each of the six side flags that m_7926_ registers.
        BlockState state = f_49792_.m_61090_().m_61124_(VARIANT, 0);
        for (Direction side : Direction.values()) {
            state = state.m_61124_(MultifaceBlock.m_153933_(side), false);
        }
        m_49959_(state);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(VARIANT);
        for (Direction side : Direction.values()) builder.m_61104_(MultifaceBlock.m_153933_(side));
    }

    /**
     * Recomputes all six side flags from scratch. A side is true when the neighbour there shows an
     * m_60783_ face toward pos and is not a TaintSolidBlock. Placement, neighbour updates and
     * spread all call it, so the flags follow the current neighbours.
     */
    public static BlockState faces(BlockState state, BlockGetter level, BlockPos pos) {
        for (Direction side : Direction.values()) {
            BlockPos at = pos.m_121945_(side);
            state = state.m_61124_(MultifaceBlock.m_153933_(side),
                    !(level.m_8055_(at).m_60734_() instanceof TaintSolidBlock)
                            && level.m_8055_(at).m_60783_(level, at, side.m_122424_()));
        }
        return state;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Outside a tainted biome this returns null, and TaintFibreItem's m_5965_ passes that null
        // on unchanged. Inside, the default state gets its flags from faces.
        return TCBiomes.isTainted(context.m_43725_(), context.m_8083_())
                ? faces(m_49966_(), context.m_43725_(), context.m_8083_()) : null;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState adjacent,
                              LevelAccessor level, BlockPos pos, BlockPos neighbor) {
        // Ignores which neighbour changed, rebuilds every side flag and keeps VARIANT.
        return faces(state, level, pos);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor,
                        BlockPos from, boolean moving) {
        // Unlike the tick path, which removes only variant 0, this removal applies to every
        // variant when f_46443_ is false and no loaded neighbour is anything but air or taint.
        if (!level.f_46443_ && onlyTaintNeighbors(level, pos))
            level.m_7471_(pos, false);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext context) {
        // Non-zero variants get one inset box, 3.2 to 12.8 on x and z and 0 to 12.8 in height.
        // Plain fibre takes the slab of the first true side in Direction.values() order, starting
        // with DOWN, so UP and NORTH both set yields the UP slab only. With no flag set it falls
        // back to the floor slab.
        int variant = state.m_61143_(VARIANT);
        if (variant != 0) return m_49796_(3.2, 0, 3.2, 12.8, 12.8, 12.8);
        for (Direction side : Direction.values()) {
            if (state.m_61143_(MultifaceBlock.m_153933_(side))) return switch (side) {
                case DOWN -> m_49796_(0, 0, 0, 16, 1, 16);
                case UP -> m_49796_(0, 15, 0, 16, 16, 16);
                case NORTH -> m_49796_(0, 0, 0, 16, 16, 1);
                case SOUTH -> m_49796_(0, 0, 15, 16, 16, 16);
                case WEST -> m_49796_(0, 0, 0, 1, 16, 16);
                case EAST -> m_49796_(15, 0, 0, 16, 16, 16);
            };
        }
        return m_49796_(0, 0, 0, 16, 1, 16);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext context) {
        return Shapes.m_83040_();
    }
    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Each call rolls 1 in 1000 for players and 1 in 500 for other living entities.
        poison(level, entity, 1000, 500);
    }

    /**
     * Does nothing when f_46443_ is set, for non-living entities, or when m_21222_ is true. On a
     * zero roll it applies FLUX_TAINT at amplifier 0, lasting 80 for players and 160 for others.
     */
    static void poison(Level level, Entity entity, int playerChance, int otherChance) {
        if (level.f_46443_ || !(entity instanceof LivingEntity living) || living.m_21222_()) return;
        boolean player = entity instanceof Player;
        if (level.f_46441_.m_188503_(player ? playerChance : otherChance) == 0)
            living.m_7292_(new MobEffectInstance(TCEffects.FLUX_TAINT.get(), player ? 80 : 160, 0, false, true));
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The biome attempt runs on every call, even when the fibre is removed just below.
        spreadBiome(level, pos, random, this);
        int variant = state.m_61143_(VARIANT);
        // && binds before ||, so a variant-0 fibre with only air or taint around is removed, and
        // so is a fibre of any variant outside a tainted biome.
        if (variant == 0 && onlyTaintNeighbors(level, pos) || !TCBiomes.isTainted(level, pos)) {
            level.m_7471_(pos, false);
            return;
        }
        // The offset is -1..1 on x and z and -3..1 on y, so growth leans downward. Rolls 2, 0, 1
        // give (+1, -3, 0).
        BlockPos target = pos.m_7918_(random.m_188503_(3) - 1, random.m_188503_(5) - 3,
                random.m_188503_(3) - 1);
        if (level.m_151570_(target) || !level.m_46805_(target)
                || !TCBiomes.isTainted(level, target)) return;
        // Corruption is tried only when spread declined the target, and the spore logic below runs
        // only in that case.
        if (spread(level, target)) return;
        TaintSolidBlock.corrupt(level, target);
        // A variant-3 stalk becomes variant 4 and spawns a TaintSporeEntity centred one block up
        // when spore spawns are enabled, a 1-in-10 roll hits and the space above passes m_46859_.
        // A variant-4 stalk returns to 3 once no spore is found in the block space above.
        if (variant == 3 && TCConfig.SERVER.spawns(TCConfig.SpawnKind.TAINT_SPORES)
                && random.m_188503_(10) == 0 && level.m_46859_(pos.m_7494_())) {
            level.m_7731_(pos, state.m_61124_(VARIANT, 4), 3);
            TaintSporeEntity spore = new TaintSporeEntity(TCEntities.TAINT_SPORE.get(), level);
            spore.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, 0, 0);
            level.m_7967_(spore);
        } else if (variant == 4 && level.m_45976_(TaintSporeEntity.class, new AABB(pos.m_7494_())).isEmpty()) {
            level.m_7731_(pos, state.m_61124_(VARIANT, 3), 3);
        }
    }

    public static boolean spread(ServerLevel level, BlockPos pos) {
        // Also fails when the old state's m_60819_ is not m_76178_, or when only air or taint
        // surrounds pos.
        if (level.m_151570_(pos) || !level.m_46805_(pos)) return false;
        BlockState old = level.m_8055_(pos);
        if (!old.m_60819_().m_76178_() || onlyTaintNeighbors(level, pos)) return false;
        // The old block must be m_60795_, m_247087_, a BushBlock or in BlockTags.f_13035_;
        // anything else is left in place.
        if (!old.m_60795_() && !old.m_247087_() && !(old.m_60734_() instanceof BushBlock)
                && !old.m_204336_(BlockTags.f_13035_)) return false;
        boolean support = false;
        // At least one loaded neighbour must show an m_60783_ face toward pos; unlike in faces,
        // TaintSolidBlock neighbours count here.
        for (Direction side : Direction.values()) {
            BlockPos at = pos.m_121945_(side);
            if (level.m_46805_(at) && level.m_8055_(at).m_60783_(level, at, side.m_122424_())) {
                support = true;
                break;
            }
        }
        if (!support) return false;
        int variant = 0;
        // With a m_46859_ space above and an m_60783_ face below, a 1-in-10 roll makes a plant. Of
        // those, 9 in 10 are variant 1; of the rest, 10 in 12 are variant 2 and 2 in 12 variant 3.
        // That gives variant 3 a chance of 1/10 × 1/10 × 2/12 = 1/600 per placement, and variant 4
        // is never chosen here.
        if (level.f_46441_.m_188503_(10) == 0 && level.m_46859_(pos.m_7494_())
                && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP))
            variant = level.f_46441_.m_188503_(10) < 9 ? 1 : level.f_46441_.m_188503_(12) < 10 ? 2 : 3;
        TaintFibreBlock block = TCArcane.TAINT_FIBRES.get();
        level.m_7731_(pos, faces(block.m_49966_().m_61124_(VARIANT, variant), level, pos), 3);
        level.m_7696_(pos, block, 1, 0);
        return true;
    }

    /**
     * Unloaded neighbours are skipped, so a fibre is judged only by its loaded sides, and the
     * result is true when all six are unloaded.
     */
    static boolean onlyTaintNeighbors(Level level, BlockPos pos) {
        for (Direction side : Direction.values()) {
            BlockPos at = pos.m_121945_(side);
            if (level.m_46805_(at)) {
                BlockState state = level.m_8055_(at);
                if (!state.m_60795_() && !taintMaterial(state)) return false;
            }
        }
        return true;
    }

    static boolean taintMaterial(BlockState state) {
        return state.m_60734_() instanceof TaintFibreBlock || state.m_60734_() instanceof TaintSolidBlock;
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Any variant outside 1 to 4 falls back to the TAINT_FIBRES item.
        Item item = switch (state.m_61143_(VARIANT)) {
            case 1 -> TCItems.TAINT_GRASS.get();
            case 2 -> TCItems.TAINT_PLANT.get();
            case 3 -> TCItems.TAINT_SPORE_STALK.get();
            case 4 -> TCItems.TAINT_SPORE_STALK_MATURE.get();
            default -> TCItems.TAINT_FIBRES.get();
        };
        return new ItemStack(item);
    }

    /**
     * Counts loaded fibre or solid-taint neighbours, from 0 to 6; spreadBiome needs at least 2.
     */
    static int adjacentTaint(Level level, BlockPos pos) {
        int count = 0;
        for (Direction side : Direction.values()) {
            BlockPos at = pos.m_121945_(side);
            if (!level.m_46805_(at)) continue;
            Block block = level.m_8055_(at).m_60734_();
            if (block instanceof TaintFibreBlock || block instanceof TaintSolidBlock) count++;
        }
        return count;
    }

    static void spreadBiome(ServerLevel level, BlockPos pos, RandomSource random, Block source) {
        // A rate of 0 or below disables biome spreading. The chance is 1 in rate×5, multiplied as
        // a long so large rates don't overflow int. When that bound exceeds Integer.MAX_VALUE, it
        // uses floorMod of m_188505_ instead. For example, rate 20 gives a 1-in-100 roll.
        int rate = TCConfig.SERVER.taintSpreadRate.get();
        if (rate <= 0) return;
        // The target is one of the 3×3 columns at the same y, pos included; an unloaded or already
        // tainted target ends the attempt.
        BlockPos target = pos.m_7918_(random.m_188503_(3) - 1, 0, random.m_188503_(3) - 1);
        if (!level.m_46805_(target) || TCBiomes.isTainted(level, target)) return;
        long bound = rate * 5L;
        boolean roll = bound <= Integer.MAX_VALUE
                ? random.m_188503_((int) bound) == 0
                : Math.floorMod(random.m_188505_(), bound) == 0;
        // Evaluated in order, so changeNodeBiome runs only after the roll hits and at least 2
        // taint neighbours are found. On success, event 1 is queued on source.
        if (roll && adjacentTaint(level, pos) >= 2 && WorldBiomeChanges.changeNodeBiome(
                level, pos, target, TCBiomes.TAINTED_LAND))
            level.m_7696_(pos, source, 1, 0);
    }

    @Override
    public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int parameter) {
        // Only event id 1 is handled here. On the f_46443_ side it plays ROOTS at volume 0.1 with
        // pitch 0.9 plus 0.2 times m_188501_, and it returns true on both sides.
        if (id != 1) return super.m_8133_(state, level, pos, id, parameter);
        if (level.f_46443_)
            level.m_7785_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                    TCSounds.ROOTS.get(), SoundSource.BLOCKS, 0.1F,
                    0.9F + level.f_46441_.m_188501_() * 0.2F, false);
        return true;
    }
}
