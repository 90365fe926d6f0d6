/*
 * Jar block that keeps its contents in an EssentiaJarBlockEntity and passes placement, breaking,
 * comparator reads and clicks on to it. Placing loads the item's stored data into the entity and
 * turns its front toward the placer. Pick-block and creative breaking both use the entity's item
 * form, so the contents travel with the item. Only the server ticks the entity.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.util.ForgeSoundType;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;

public class EssentiaJarBlock extends BaseEntityBlock {
    /**
     * LIT sets the light level, 9 when true and 0 when false, and starts false.
     */
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;
    public EssentiaJarBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60978_(0.3f).m_60955_()
                .m_60953_(state -> state.m_61143_(LIT) ? 9 : 0)
                .m_60918_(new ForgeSoundType(1,1,TCSounds.JAR,TCSounds.JAR,TCSounds.JAR,TCSounds.JAR,TCSounds.JAR)));
        m_49959_(f_49792_.m_61090_().m_61124_(LIT, false));
    }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(LIT); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    /**
     * Lets skylight through and blocks no light, so the jar does not darken its surroundings.
     */
    @Override public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) { return true; }
    @Override public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) { return 0; }
    @Override public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) { return 1; }
    /**
     * The outline spans pixels 3 to 13 across and 0 to 12 high, while the collision shape below is
     * a full cube.
     */
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_49796_(3, 0, 3, 13, 12, 13);
    }
    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EssentiaJarBlockEntity(pos, state);
    }
    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                             BlockEntityType<T> type) {
        // No ticker on the client; on the server a ticker is given only when the type matches the
        // jar entity.
        return level.f_46443_ ? null : m_152132_(type, TCArcane.ESSENTIA_JAR_ENTITY.get(),
                (tickLevel, pos, tickState, blockEntity) -> blockEntity.tick());
    }
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return level.m_7702_(pos) instanceof EssentiaJarBlockEntity jar ? jar.asItem()
                : super.m_7397_(level, pos, state);
    }
    @Override public void m_6402_(Level level, BlockPos pos, BlockState state,
                                  LivingEntity placer, ItemStack stack) {
        if (level.m_7702_(pos) instanceof EssentiaJarBlockEntity jar) {
            jar.readItem(stack);
            // The front faces opposite the placer's horizontal facing, that is, toward the placer;
            // with no placer, face is not called.
            if (placer != null) jar.face(placer.m_6350_().m_122424_());
        }
    }
    @Override public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative breaking yields no normal drops, so the server drops the jar item with its
        // contents here.
        if (!level.f_46443_ && player.m_150110_().f_35937_
                && level.m_7702_(pos) instanceof EssentiaJarBlockEntity jar)
            m_49840_(level, pos, jar.asItem());
        super.m_5707_(level, pos, state, player);
    }
    @Override public boolean m_7278_(BlockState state) { return true; }
    // Scales 0..64 units to a 0..15 signal; any essentia gives at least 1
    @Override public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // Examples: 1 unit gives 14*1/64 = 0, plus 1, for 1; 32 units give 7 + 1 = 8; 64 units
        // give 14 + 1 = 15.
        return level.m_7702_(pos) instanceof EssentiaJarBlockEntity jar
                ? 14*jar.amount()/64 + (jar.amount() > 0 ? 1 : 0) : 0;
    }
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                           InteractionHand hand, BlockHitResult hit) {
        if (!(level.m_7702_(pos) instanceof EssentiaJarBlockEntity jar)) return InteractionResult.PASS;
        ItemStack held = player.m_21120_(hand);
        if (!level.m_7966_(player,pos) || !player.m_36204_(pos, hit.m_82434_(), held))
            return InteractionResult.FAIL;
        // The client just reports success and leaves all changes to the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Sneaking on the labelled front face removes the label and drops a label item one third
        // of a block from the centre toward that face.
        if (player.m_6144_() && jar.filter() != null && hit.m_82434_()==jar.facing()) {
            jar.removeLabel(); Direction side = hit.m_82434_();
            level.m_7967_(new ItemEntity(level, pos.m_123341_()+0.5+side.m_122429_()/3d, pos.m_123342_()+0.5,
                    pos.m_123343_()+0.5+side.m_122431_()/3d, new ItemStack(TCItems.JAR_LABEL.get())));
            level.m_5594_(null, pos, TCSounds.PAGE.get(), SoundSource.BLOCKS, 1, 1);
        } else if (player.m_6144_() && held.m_41619_()) {
            jar.empty(); level.m_5594_(null,pos,TCSounds.JAR.get(),SoundSource.BLOCKS,0.4f,1);
            level.m_5594_(null,pos,SoundEvents.f_11918_,SoundSource.BLOCKS,0.5f,
                    1+(level.f_46441_.m_188501_()-level.f_46441_.m_188501_())*0.3f);
        } else if (held.m_150930_(TCItems.JAR_LABEL.get()) && jar.filter()==null) {
            AspectAmounts named = TCItems.JAR_LABEL.get().storedAspects(held);
            Aspect selected = jar.amount() > 0 ? jar.aspect() : named.isEmpty() ? null : named.aspects().get(0);
            if (selected != null) {
                jar.label(selected, player.m_6350_().m_122424_());
                held.m_41774_(1); level.m_5594_(null,pos,TCSounds.JAR.get(),SoundSource.BLOCKS,0.4f,1);
            }
        }
        // Every server path that gets here consumes the click, even when no branch changed
        // anything.
        return InteractionResult.CONSUME;
    }
}
