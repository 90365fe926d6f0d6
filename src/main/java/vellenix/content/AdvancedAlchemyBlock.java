/*
 * Runs a multi-block alchemy structure whose blocks differ only by PART, where part 0 is the core
 * holding the AdvancedAlchemyProcess and part 1 is the output block. Item entities that touch the
 * core are turned into aspects and fed into the core's process, one item per accepted contact. The
 * core's heat sets its light level, and its stored essentia drives bubble particles and part 1's
 * integer signal. Removing any part starts a dismantle through AdvancedAlchemyStructure: a core
 * does it at once, while other parts flag a nearby core, which dismantles on its next server tick.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import vellenix.client.AlchemyBubbleParticles;

public class AdvancedAlchemyBlock extends BaseEntityBlock {
    /**
     * Ranges 0 to 4; 0 marks the core and 1 the output part, which are the only two values that
     * get a block entity.
     */
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 4);

    public AdvancedAlchemyBlock() {
        super(Properties.m_284310_().m_60913_(3F, 17F).m_60918_(SoundType.f_56743_).m_60955_());
        // Placed blocks start as part 0, the core, unless the structure code sets another part.
        m_49959_(f_49792_.m_61090_().m_61124_(PART, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(PART);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Parts 2 to 4 get no block entity, so every lookup at their positions fails the
        // AdvancedAlchemyBlockEntity checks used throughout this class.
        return state.m_61143_(PART) <= 1 ? new AdvancedAlchemyBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker runs on both sides and leaves the side checks to
        // AdvancedAlchemyBlockEntity.tick.
        return m_152132_(type, TCArcane.ADVANCED_ALCHEMY_ENTITY.get(), (world, pos, blockState, entity) -> entity.tick());
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The core returns the 11.2-high box only when the context is not a living entity, so
        // items and other non-living contexts meet a lower top and can sink into the block, which
        // lets m_7892_ receive them; living entities and parts 1 to 4 get the other shape.
        return state.m_61143_(PART) == 0 && !(context instanceof EntityCollisionContext entity && entity.m_193113_() instanceof LivingEntity)
                ? m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 11.2D, 16.0D)
                : Shapes.m_83144_();
    }

    @Override
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        // Light is heat / 500 * 12, truncated and capped at 15, and only above 100 heat: 101 gives
        // 2, 250 gives 6, and heat 625 or more gives 15.
        return state.m_61143_(PART) == 0 && level.m_7702_(pos) instanceof AdvancedAlchemyBlockEntity entity
                && entity.process().heat() > 100 ? Math.min(15, (int) (entity.process().heat() / 500.0F * 12.0F)) : 0;
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // The process call comes last, so aspects are only added after every other check passes,
        // and the stack only shrinks when the process accepted the input.
        if (!level.f_46443_ && state.m_61143_(PART) == 0 && entity instanceof ItemEntity item
                && !item.m_32055_().m_41619_() && level.m_7702_(pos) instanceof AdvancedAlchemyBlockEntity core
                && core.process().process(AlchemyFurnaceBlockEntity.inputAspects(item.m_32055_()), core)) {
            // Works on a copy minus one, so each accepted contact consumes exactly one item; the
            // process cooldown then rejects further items until it runs out.
            ItemStack remaining = item.m_32055_().m_41777_();
            remaining.m_41774_(1);
            // Pitch varies randomly between 1.0 and 1.4.
            level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), TCSounds.BUBBLE.get(), SoundSource.BLOCKS, 0.2F, 1.0F + level.f_46441_.m_188501_() * 0.4F);
            // A stack of one becomes empty, so the item entity is removed instead of being given
            // an empty stack.
            if (remaining.m_41619_()) item.m_146870_(); else item.m_32045_(remaining);
        }
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (state.m_61143_(PART) == 0 && level.m_7702_(pos) instanceof AdvancedAlchemyBlockEntity core && core.process().amount() > 0) {
            // Bubbles appear only while the core holds any essentia at all.
            AlchemyBubbleParticles.furnace(level, pos, random);
        }
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // Only part 1 reports, and it reads its controller's process: 1 while that core holds
        // essentia, 0 when it is empty or no core is found.
        if (state.m_61143_(PART) == 1 && level.m_7702_(pos) instanceof AdvancedAlchemyBlockEntity entity) {
            AdvancedAlchemyBlockEntity core = entity.controller();
            return core != null && core.process().amount() > 0 ? 1 : 0;
        }
        return 0;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // Reacts only when this block becomes a different block, only when f_46443_ is false, and
        // not while AdvancedAlchemyStructure.mutating() is true, so block changes made under that
        // flag do not start another dismantle.
        if (!state.m_60713_(next.m_60734_()) && !level.f_46443_ && !AdvancedAlchemyStructure.mutating()) {
            // The core dismantles immediately with false, whereas the flagged path in the block
            // entity's tick passes true.
            if (state.m_61143_(PART) != 0) brk: {
                // A non-core part scans the 3x3x3 cube around itself and flags only the first core
                // it finds; the labelled break leaves all three loops at once, and a part more
                // than one block from the core flags nothing.
                for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) {
                    BlockPos target = pos.m_7918_(x, y, z);
                    if (level.m_46805_(target) && level.m_7702_(target) instanceof AdvancedAlchemyBlockEntity core && core.core()) {
                        core.requestDismantle();
                        break brk;
                    }
                }
            } else AdvancedAlchemyStructure.dismantle(level, pos, false);
        }
        // The superclass call runs in every case, after any dismantle handling.
        super.m_6810_(state, level, pos, next, moving);
    }
}
