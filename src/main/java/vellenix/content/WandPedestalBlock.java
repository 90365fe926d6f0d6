/*
 * Defines a pedestal block that stores one chargeable item in its block entity, which is ticked
 * every game tick. Using the block takes the item out or puts one in from the hand, and
 * comparators read an output from the block entity. The stored item is dropped when the block is
 * replaced or when a block other than the focus is placed above it.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WandPedestalBlock extends BaseEntityBlock {
    /**
     * The collision shape is a stepped union: a full 16-wide base up to 4, a 12-wide middle from 4
     * to 8 and an 8-wide column from 8 to 16.
     */
    private static final VoxelShape COLLISION = Shapes.m_83124_(
            m_49796_(0, 0, 0, 16, 4, 16), m_49796_(2, 4, 2, 14, 8, 14), m_49796_(4, 8, 4, 12, 16, 12));
    public WandPedestalBlock() {super(BlockBehaviour.Properties.m_284310_().m_60913_(3, 15).m_60999_().m_60955_());}
    @Override public RenderShape m_7514_(BlockState state) {return RenderShape.MODEL;}
    /**
     * This shape is a single 8-wide column over the full height, narrower than the stepped
     * COLLISION returned by the next override.
     */
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {return m_49796_(4, 0, 4, 12, 16, 12);}
    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {return COLLISION;}
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) {return new WandPedestalBlockEntity(pos, state);}
    /**
     * The ticker is only returned when the requested type matches the pedestal's registered entity
     * type.
     */
    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {return m_152132_(type, TCArcane.WAND_PEDESTAL_ENTITY.get(), (l, p, s, e) -> e.tick());}
    @Override public boolean m_7278_(BlockState state) {return true;}
    @Override public int m_6782_(BlockState state, Level level, BlockPos pos) {return level.m_7702_(pos) instanceof WandPedestalBlockEntity pedestal ? pedestal.comparatorOutput() : 0;}
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {return interact(level, pos, player, hand);}
    public static InteractionResult interact(Level level, BlockPos pos, Player player, InteractionHand hand) {
        // A player holding the focus item gets PASS, so the focus is never put into the pedestal
        // here.
        if (player.m_21120_(hand).m_150930_(TCItems.WAND_PEDESTAL_FOCUS.get())) return InteractionResult.PASS;
        if (!(level.m_7702_(pos) instanceof WandPedestalBlockEntity pedestal)) return InteractionResult.PASS;
        // The client only reports success; the item moves and the sound plays on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        float pitch;
        // Take the stored item out, or place one chargeable item from the hand
        if (!pedestal.m_7983_()) {
            var stack = pedestal.m_7407_(0, 1);
            var item = new ItemEntity(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), stack);
            item.m_32060_();
            level.m_7967_(item);
            pitch = 1.5F;
        } else {
            if (!WandPedestalBlockEntity.chargeable(player.m_21120_(hand))) return InteractionResult.PASS;
            pedestal.m_6836_(0, player.m_21120_(hand).m_41620_(1));
            player.m_150109_().m_6596_();
            pitch = 1.6F;
        }
        // Pitch is a random factor times the branch pitch: with random floats 0.6 and 0.2, (0.4 *
        // 0.7 + 1) * 1.5 gives 1.92 when taking the item out.
        level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, .2F, ((level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * .7F + 1) * pitch);
        return InteractionResult.CONSUME;
    }
    @Override public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        // Drops the contents when a block other than the focus sits on top
        if (!level.f_46443_ && level.m_46805_(pos.m_7494_()) && !level.m_46859_(pos.m_7494_())
                && !level.m_8055_(pos.m_7494_()).m_60713_(TCArcane.WAND_PEDESTAL_FOCUS.get())
                && level.m_7702_(pos) instanceof WandPedestalBlockEntity pedestal) {
            Containers.m_19002_(level, pos, pedestal);
            // Clearing after the drop keeps the same items from being dropped again when the block
            // is later removed.
            pedestal.m_6211_();
        }
    }
    @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        if (!next.m_60713_(this) && !level.f_46443_ && level.m_7702_(pos) instanceof WandPedestalBlockEntity pedestal) {
            Containers.m_19002_(level, pos, pedestal);
            // Comparators next to the block are told its output changed, and super runs last,
            // after the block entity has been read.
            level.m_46717_(pos, this);
        }
        super.m_6810_(state, level, pos, next, moving);
    }
}
