/*
 * Defines the multi-block infernal furnace block, whose PART value selects its shapes, per-state
 * light setting, block entity and behaviour. Part 0 is the core: it has a low slab shape and
 * nudges entities on it toward its centre. It hands grounded item entities to its block entity and
 * calls m_6469_ and m_20254_ on living ones. It dismantles the structure through
 * InfernalFurnaceStructure when it is removed or when a neighbour change leaves the structure not
 * intact. Other parts, when removed, send updates to the blocks around them instead. Block events
 * 1 and 3 trigger client effects, and event 3 is sent by the block entity after smelting.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import vellenix.client.ClientFocusEffects;
import vellenix.client.InfernalFurnaceEffects;

public class InfernalFurnaceBlock extends BaseEntityBlock {
    /**
     * PART ranges from 0 to 10, where 0 is the core. Only parts 0, 2, 4, 5, 6 and 8 get a block
     * entity.
     */
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 10);
    public static final IntegerProperty LAYER = IntegerProperty.m_61631_("layer", 0, 2);
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public InfernalFurnaceBlock() {
        // The per-state value given to m_60953_ is 13 for parts 0 and 10 and 3 for every other
        // part.
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(10.0F, 500.0F)
                .m_60999_()
                .m_60955_()
                .m_60953_(state -> state.m_61143_(PART) == 0 || state.m_61143_(PART) == 10 ? 13 : 3));
        // The default state is part 1, layer 0, facing NORTH.
        m_49959_(f_49792_.m_61090_().m_61124_(PART, 1).m_61124_(LAYER, 0).m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(PART, LAYER, FACING);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Part 0 is a slab four sixteenths tall over the full footprint; every other part is a
        // full cube.
        return state.m_61143_(PART) == 0 ? m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 4.0D, 16.0D) : Shapes.m_83144_();
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only part 10 differs from the shape above. It keeps the half of the block on the side
        // away from FACING, so WEST fills x 8 to 16, and any facing not listed, NORTH included,
        // fills z 8 to 16.
        if (state.m_61143_(PART) != 10) return m_5940_(state, level, pos, context);
        return switch (state.m_61143_(FACING)) {
            case WEST -> m_49796_(8.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
            case EAST -> m_49796_(0.0D, 0.0D, 0.0D, 8.0D, 16.0D, 16.0D);
            case SOUTH -> m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 8.0D);
            default -> m_49796_(0.0D, 0.0D, 8.0D, 16.0D, 16.0D, 16.0D);
        };
    }

    @Override
    public VoxelShape m_7947_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_61143_(PART) == 0 ? Shapes.m_83040_() : Shapes.m_83144_();
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        int part = state.m_61143_(PART);
        // Parts outside this list return null and have no block entity, so the ticker below never
        // runs for them.
        return part == 0 || part == 2 || part == 4 || part == 5 || part == 6 || part == 8
                ? new InfernalFurnaceBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is returned for both sides; InfernalFurnaceBlockEntity.tick itself checks
        // which side it is on.
        return m_152132_(type, TCArcane.INFERNAL_FURNACE_ENTITY.get(), (tickLevel, pos, tickState, entity) -> entity.tick());
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (state.m_61143_(PART) != 0) return;
        // x and z are the entity's offset inside the block. Below 0.3 the entity is pushed by
        // 1.0E-4 toward the positive axis and above 0.7 toward the negative one, so an entity at x
        // 0.2 drifts toward the middle band.
        double x = entity.m_20185_() - pos.m_123341_();
        double z = entity.m_20189_() - pos.m_123343_();
        entity.m_20256_(entity.m_20184_().m_82520_(x < 0.3D ? 1.0E-4D : x > 0.7D ? -1.0E-4D : 0.0D, 0.0D, z < 0.3D ? 1.0E-4D : z > 0.7D ? -1.0E-4D : 0.0D));
        if (entity instanceof ItemEntity item) {
            Vec3 motion = entity.m_20184_();
            // On every contact call, an item entity's vertical motion is forced to 0.025.
            entity.m_20334_(motion.f_82479_, 0.025D, motion.f_82481_);
            // Runs on the server only, and only after the item passes m_20096_. The item entity is
            // removed when the core's insert returns true and otherwise stays where it is.
            if (!level.f_46443_ && entity.m_20096_() && level.m_7702_(pos) instanceof InfernalFurnaceBlockEntity furnace && furnace.insert(item.m_32055_()))
                item.m_146870_();
        } else if (entity instanceof LivingEntity && !entity.m_5825_()) {
            // Living entities that fail m_5825_ get m_6469_ with 3.0 and m_20254_ with 10 on every
            // contact call.
            entity.m_6469_(level.m_269111_().m_269233_(), 3.0F);
            entity.m_20254_(10);
        }
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
        // The mutating() guard skips the check while InfernalFurnaceStructure is changing blocks
        // itself, so a partial build or teardown does not trigger another dismantle.
        if (!level.f_46443_ && state.m_61143_(PART) == 0 && !InfernalFurnaceStructure.mutating() && !InfernalFurnaceStructure.intact(level, pos))
            InfernalFurnaceStructure.dismantle(level, pos);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        super.m_6810_(state, level, pos, next, moving);
        // Nothing happens when the new state has the same block (m_60713_), on the client, or
        // during a structure mutation.
        if (state.m_60713_(next.m_60734_()) || level.f_46443_ || InfernalFurnaceStructure.mutating()) return;
        if (state.m_61143_(PART) == 0) {
            InfernalFurnaceStructure.dismantle(level, pos);
            return;
        }
        // A non-core part calls m_46672_ for every loaded position in the 3x3x3 cube around it.
        // This lets neighbour-change handling, such as the core's intactness check above, reach
        // blocks beyond its direct neighbours.
        for (int y = -1; y <= 1; y++)
            for (int x = -1; x <= 1; x++)
                for (int z = -1; z <= 1; z++) {
                    BlockPos target = pos.m_7918_(x, y, z);
                    if (level.m_46805_(target)) level.m_46672_(target, this);
                }
    }

    @Override
    public boolean m_8133_(BlockState state, Level level, BlockPos pos, int event, int value) {
        // Event 1 sparkles with colour 0xFF6000 and event 3 plays the smelt effects. Both return
        // true on server and client, but only the client draws anything.
        if (event == 1) {
            if (level.f_46443_) ClientFocusEffects.blockSparkle(level, pos, 0xFF6000, 5);
            return true;
        }
        if (event == 3) {
            if (level.f_46443_) InfernalFurnaceEffects.smelted(level, pos, state.m_61143_(FACING));
            return true;
        }
        return super.m_8133_(state, level, pos, event, value);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Only the core spawns these particles, and only when the block above passes m_60795_. It
        // spawns three per call at random x and z inside the block, between 1 and 1.5 above its
        // base.
        if (state.m_61143_(PART) != 0 || !level.m_8055_(pos.m_7494_()).m_60795_()) return;
        for (int i = 0; i < 3; i++)
            level.m_7106_(ParticleTypes.f_123755_, pos.m_123341_() + random.m_188501_(),
                    pos.m_123342_() + 1 + random.m_188501_() * 0.5D, pos.m_123343_() + random.m_188501_(), 0.0D, 0.0D, 0.0D);
    }
}
