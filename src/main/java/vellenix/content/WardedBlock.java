/*
 * Makes a placed block stand in for another block state. The replaced state lives in a
 * WardedBlockEntity at the same position, and shape, light, movement and interaction queries are
 * forwarded to that stored state through the private original lookup. When no matching block
 * entity is present, the lookup falls back to a fixed default state, so callers never get null.
 * The wrapper keeps only the light level in its own state, because the light function receives
 * nothing but the state. Entity destruction and explosion removal are refused, and client hit
 * particles are replaced by ward effects.
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.extensions.common.IClientBlockExtensions;
import net.minecraftforge.common.IPlantable;

import vellenix.client.WardEffects;

/**
 * A warded block delegates its queried behaviour to the
 * {@link WardedBlockEntity#original()} it wraps, keeps the original's light emission in the
 * {@code light} state property, and refuses entity destruction and explosions.
 */
public class WardedBlock extends BaseEntityBlock {
    /**
     * Range 0 to 15. WardedBlockEntity.protect sets it from the wrapped state's emission when the
     * ward is created.
     */
    public static final IntegerProperty LIGHT = IntegerProperty.m_61631_("light", 0, 15);

    public WardedBlock() {
        // A hardness of -1 keeps the block from being mined, and 999 makes it nearly blast-proof.
        // The three position-based predicates ask the wrapped state at the same position, so their
        // answers match the original. The predicate that takes an entity type always answers
        // false.
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(-1.0F, 999.0F)
                .m_60955_()
                .m_60988_()
                .m_222994_()
                .m_60953_(state -> state.m_61143_(LIGHT))
                .m_60924_((state, level, pos) -> original(level, pos).m_60796_(level, pos))
                .m_60960_((state, level, pos) -> original(level, pos).m_60828_(level, pos))
                .m_60971_((state, level, pos) -> original(level, pos).m_60831_(level, pos))
                .m_60922_((state, level, pos, type) -> false)
                .m_278166_(PushReaction.BLOCK));
        // LIGHT already exists at this point because the superclass constructor runs the builder
        // hook below. Defaulting it to 0 means a ward placed without an explicit value emits no
        // light.
        m_49959_(f_49792_.m_61090_().m_61124_(LIGHT, 0));
    }

    /**
     * Reads the wrapped state from the block entity at pos. If no WardedBlockEntity is there, for
     * example before it is created or after it is removed, this returns a fixed default state from
     * Blocks, so every delegating method below still has a non-null state to ask.
     */
    private static BlockState original(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof WardedBlockEntity ward ? ward.original() : Blocks.f_50069_.m_49966_();
    }

    /** Translate a queried warded block back to its stored original; other state is returned as is. */
    public static BlockState unwrap(BlockState state, BlockGetter level, BlockPos pos) {
        // Only the block type is checked, so any ward state resolves through the block entity,
        // whatever its light value. pos must be the position the state was read from.
        return state.m_60734_() instanceof WardedBlock ? original(level, pos) : state;
    }

    /**
     * For an ordinary block this returns the state at pos unchanged. For a ward it returns the
     * state stored when the ward was created.
     */
    public static BlockState queryOriginal(BlockGetter level, BlockPos pos) {
        return unwrap(level.m_8055_(pos), level, pos);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this registration LIGHT would not exist on any state, and setting it in the
        // constructor would fail.
        builder.m_61104_(LIGHT);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // No baked block model is drawn for this shape, so the block's look must come from a block
        // entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new WardedBlockEntity(pos, state);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This query and the three shape queries after it all ask the wrapped state at the same
        // level and position, so the ward's shapes follow the original exactly.
        return original(level, pos).m_60651_(level, pos, context);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return original(level, pos).m_60742_(level, pos, context);
    }

    @Override
    public VoxelShape m_7947_(BlockState state, BlockGetter level, BlockPos pos) {
        return original(level, pos).m_60816_(level, pos);
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return original(level, pos).m_60771_(level, pos, context);
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        // These numeric per-position queries are forwarded in the same way as the shapes.
        return original(level, pos).m_60792_(level, pos);
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        return original(level, pos).m_60739_(level, pos);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The callbacks hand the original state, not the ward state, to the original's block, so
        // its logic reads its own properties. Argument order follows each inherited signature,
        // which is why it differs between these methods.
        BlockState original = original(level, pos);
        original.m_60734_().m_214162_(original, level, pos, random);
    }

    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        BlockState original = original(level, pos);
        original.m_60734_().m_141947_(level, pos, original, entity);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        BlockState original = original(level, pos);
        original.m_60734_().m_7892_(original, level, pos, entity);
    }

    @Override
    public void m_142072_(Level level, BlockState state, BlockPos pos, Entity entity, float distance) {
        BlockState original = original(level, pos);
        original.m_60734_().m_142072_(level, original, pos, entity, distance);
    }

    @Override
    public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) {
        BlockState original = original(level, pos);
        original.m_60734_().m_6256_(original, level, pos, player);
    }

    @Override
    public boolean isLadder(BlockState state, LevelReader level, BlockPos pos, LivingEntity entity) {
        return original(level, pos).isLadder(level, pos, entity);
    }

    @Override
    public boolean canHarvestBlock(BlockState state, BlockGetter level, BlockPos pos, Player player) {
        // Answers true for any player and tool, whatever the wrapped block would normally require.
        return true;
    }
    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // Refuses every entity that asks to destroy the block, regardless of entity type.
        return false;
    }

    /**
     * Left empty so the inherited handling, which would remove the block, never runs; the ward
     * stays in place after an explosion.
     */
    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
    }

    @Override
    public float getEnchantPowerBonus(BlockState state, LevelReader level, BlockPos pos) {
        // The remaining Forge queries also go to the wrapped state. Enchanting power, fertility
        // and plant support therefore match the original, and pick-block yields the original's
        // item rather than the ward.
        return original(level, pos).getEnchantPowerBonus(level, pos);
    }

    @Override
    public boolean isFertile(BlockState state, BlockGetter level, BlockPos pos) {
        return original(level, pos).isFertile(level, pos);
    }

    @Override
    public boolean canSustainPlant(BlockState state, BlockGetter level, BlockPos pos, Direction direction, IPlantable plantable) {
        return original(level, pos).canSustainPlant(level, pos, direction, plantable);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level, BlockPos pos, Player player) {
        return original(level, pos).getCloneItemStack(target, level, pos, player);
    }

    /** Replaces the default hit particles with ward effects. */
    @Override
    public void initializeClient(Consumer<IClientBlockExtensions> consumer) {
        consumer.accept(new IClientBlockExtensions() {
            @Override
            public boolean addHitEffects(BlockState state, Level level, HitResult target, ParticleEngine manager) {
                // Only block hits draw ward effects. True is still returned for any other target,
                // so nothing is drawn for those hits.
                if (target instanceof BlockHitResult hit) {
                    WardEffects.hit(level, hit);
                }
                return true;
            }

        });
    }
}
