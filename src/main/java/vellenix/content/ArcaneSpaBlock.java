/*
 * A block backed by an ArcaneSpaBlockEntity, which the server ticks through spa.tick(). Using the
 * block with a Potions.f_43599_ potion adds 1000 of Fluids.f_76193_ and hands back an
 * Items.f_42590_ stack. Any other fluid item is drained in full and its emptied container
 * returned, but only when the tank takes the whole amount. Otherwise the entity's screen opens.
 * When another block replaces it on the server, the entity is passed to Containers.m_19002_.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.network.NetworkHooks;

public class ArcaneSpaBlock extends BaseEntityBlock {
    public ArcaneSpaBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(3.0f, 25.0f).m_60918_(SoundType.f_56742_)
                .m_60955_());
    }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ArcaneSpaBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker. The server ticks only entities of the ARCANE_SPA_ENTITY type.
        return level.f_46443_ ? null : m_152132_(type, TCArcane.ARCANE_SPA_ENTITY.get(),
                (world, position, blockState, spa) -> spa.tick());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Sneaking players, or a position with no spa entity, fall through with PASS.
        if (player.m_6144_() || !(level.m_7702_(pos) instanceof ArcaneSpaBlockEntity spa)) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.m_21120_(hand);
        FluidStack source = FluidStack.EMPTY;
        ItemStack replacement = ItemStack.f_41583_;
        // The potion case always counts as exactly 1000 units, whatever the tank holds.
        if (held.m_150930_(Items.f_42589_) && PotionUtils.m_43579_(held) == Potions.f_43599_) {
            source = new FluidStack(Fluids.f_76193_, 1000);
            replacement = new ItemStack(Items.f_42590_);
        } else {
            // The handler wraps the stack from held.m_255036_(1). On the server, its drained
            // container becomes the replacement.
            Optional<IFluidHandlerItem> handler = FluidUtil.getFluidHandler(held.m_255036_(1)).resolve();
            if (handler.isPresent()) {
                source = handler.get().drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
                // Simulates on both sides, but only the server really drains the item, and only
                // when the tank accepts all of the fluid.
                if (!source.isEmpty() && !level.f_46443_
                        && spa.tank().fill(source, IFluidHandler.FluidAction.SIMULATE) == source.getAmount()) {
                    source = handler.get().drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.EXECUTE);
                    replacement = handler.get().getContainer();
                }
            }
        }
        // A non-empty source never opens the screen. On the client, or when the tank can't take
        // the full amount, it leaves the item unused.
        if (!source.isEmpty()) {
            // The tank is checked again before filling. held shrinks by one, and the replacement
            // goes to the inventory or, if that fails, to m_36176_.
            if (!level.f_46443_ && spa.tank().fill(source, IFluidHandler.FluidAction.SIMULATE) == source.getAmount()) {
                spa.tank().fill(source, IFluidHandler.FluidAction.EXECUTE);
                held.m_41774_(1);
                if (!replacement.m_41619_() && !player.m_150109_().m_36054_(replacement)) {
                    player.m_36176_(replacement, false);
                }
                player.f_36096_.m_38946_();
                level.m_5594_(null, pos, SoundEvents.f_11918_, SoundSource.BLOCKS,
                        0.33f, 1.0f + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.3f);
            }
        } else if (player instanceof ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(serverPlayer, spa, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // Contents are handed to Containers.m_19002_ only when a different block replaces the spa
        // on the server. State changes of the same block keep them.
        if (!replacement.m_60713_(this) && !level.f_46443_
                && level.m_7702_(pos) instanceof ArcaneSpaBlockEntity spa) {
            Containers.m_19002_(level, pos, spa);
        }
        super.m_6810_(state, level, pos, replacement, moving);
    }
}
