/*
 * Implements a bucket item that holds one fixed fluid, with subclasses supplying the fluid and the
 * block state to place. Its fluid-handler capability reports 1000 units of that fluid while the
 * stack is still this item, swaps to a separate empty-container stack when drained, and refuses
 * any filling. Using the item ray-traces for a block and places the subclass's state against the
 * hit face. On the server, the player gets back the empty container unless a flag in their
 * abilities is set.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.templates.FluidHandlerItemStackSimple;

public abstract class LegacyFluidBucketItem extends Item {

    protected LegacyFluidBucketItem() {
        super(new Properties().m_41487_(1));
    }

    protected abstract Fluid fluid();

    protected abstract BlockState placedState();

    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
        // SwapEmpty replaces the container with the supplied empty stack once it is drained; the
        // capacity is 1000.
        return new FluidHandlerItemStackSimple.SwapEmpty(
                stack,
                new ItemStack(Items.f_42446_),
                1000
        ) {
            @Override
            public FluidStack getFluid() {
                // The fluid content is derived from the item, not stored on the stack: a full 1000
                // units while the container is this item, and empty once it has been swapped.
                return container.m_150930_(LegacyFluidBucketItem.this)
                        ? new FluidStack(fluid(), 1000)
                        : FluidStack.EMPTY;
            }

            @Override
            public boolean canFillFluidType(FluidStack resource) {
                // Refusing every fill leaves draining as the only operation.
                return false;
            }
        };
    }

    /**
     * Returns false when the position fails either level check or an existing block refuses
     * replacement. Otherwise it returns true at once on the client, and on the server it returns
     * the result of setting the block. The refusal check comes before the client return, so both
     * sides reject the same cases.
     */
    public boolean placeLiquid(Level level, BlockPos position) {
        if (!level.m_151570_(position) && level.m_6857_().m_61937_(position)) {
            BlockState existing = level.m_8055_(position);
            if (!existing.m_60795_() && existing.m_280555_())
                return false;
            if (level.f_46443_)
                return true;
            // A non-air block whose fluid state passes this check is destroyed with drops before
            // the placed state overwrites it; this happens on the server only.
            if (!existing.m_60795_() && existing.m_60819_().m_76178_())
                level.m_46961_(position, true);
            // A flags value of 3 both updates neighbours and sends the change to clients.
            return level.m_7731_(position, placedState(), 3);
        }
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only fluid source blocks can stop the ray trace, apart from ordinary blocks.
        BlockHitResult target = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);

        if (target.m_6662_() != HitResult.Type.BLOCK)
            return InteractionResultHolder.m_19098_(stack);

        // Placement goes into the neighbour on the hit face's side; for example, hitting the top
        // face of a block at y 64 places at y 65.
        BlockPos position = target.m_82425_().m_121945_(target.m_82434_());

        // If either permission check fails, the action fails with the stack unchanged, and nothing
        // is placed.
        if (!level.m_7966_(player, position) || !player.m_36204_(position, target.m_82434_(), stack))
            return InteractionResultHolder.m_19100_(stack);

        if (!placeLiquid(level, position))
            return InteractionResultHolder.m_19100_(stack);

        // The client always keeps the stack, so only the server decides the returned item.
        ItemStack remaining = level.f_46443_ || player.m_150110_().f_35937_
                ? stack
                : new ItemStack(Items.f_42446_);
        return InteractionResultHolder.m_19092_(remaining, level.f_46443_);
    }
}
