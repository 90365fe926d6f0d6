/*
 * Presents the grate as a one-slot container that never holds anything. Any stack placed into it
 * is re-spawned as a falling item entity beneath the plate. Insertion is allowed only from above
 * and only while the block state is open. Extraction always fails. Forge item-handler capabilities
 * wrap this container, one for the top face and one for all other sides, and are rebuilt when
 * capabilities are revived.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

public class MetalGrateBlockEntity extends BlockEntity implements WorldlyContainer {
    /**
     * Wrappers are created lazily on first capability query. The DOWN-facing wrapper serves every
     * non-top side, which gets no slots.
     */
    private LazyOptional<IItemHandler> top = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.UP));
    private LazyOptional<IItemHandler> other = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.DOWN));

    public MetalGrateBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.METAL_GRATE_ENTITY.get(), pos, state);
    }

    @Override
    public int m_6643_() {
        return 1;
    }

    @Override
    public boolean m_7983_() {
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Client worlds, an unset level and empty stacks spawn nothing.
        if (f_58857_ == null || f_58857_.f_46443_ || stack.m_41619_()) return;
        GrateItemEntity item = new GrateItemEntity(TCEntities.GRATE_ITEM.get(), f_58857_);
        // Spawns at block centre, 0.6 above the base. That is below the plate, which starts at
        // 13/16 ≈ 0.81, so the item appears under the grate.
        item.m_6034_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.6, f_58858_.m_123343_() + 0.5);
        // A copy is spawned so later changes to the caller's stack do not affect the item entity.
        item.m_32045_(stack.m_41777_());
        // A small downward velocity starts it falling straight away.
        item.m_20334_(0, -0.1, 0);
        f_58857_.m_7967_(item);
    }

    @Override
    public boolean m_6542_(Player player) {
        return false;
    }

    @Override
    public void m_6211_() {
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        // Reading CLOSED live means a grate closed by click or redstone immediately stops
        // accepting items.
        return slot == 0 && !m_58900_().m_61143_(MetalGrateBlock.CLOSED);
    }

    @Override
    public int[] m_7071_(Direction face) {
        // Only the top face exposes slot 0, and only while open. Other faces see no slots, so
        // nothing is inserted from the sides or bottom.
        return face == Direction.UP && !m_58900_().m_61143_(MetalGrateBlock.CLOSED) ? new int[]{0} : new int[0];
    }

    @Override
    public boolean m_7155_(int slot, ItemStack stack, Direction face) {
        return face == Direction.UP && m_7013_(slot, stack);
    }

    @Override
    public boolean m_7157_(int slot, ItemStack stack, Direction face) {
        return false;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // A null side is treated like the top. A removed entity falls back to the default
        // capability lookup.
        if (!m_58901_() && cap == ForgeCapabilities.ITEM_HANDLER) return (side == null || side == Direction.UP ? top : other).cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Both handlers are invalidated so holders of the old LazyOptionals stop using them.
        top.invalidate();
        other.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // Invalidated LazyOptionals cannot be reused, so fresh ones replace them on revive.
        top = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.UP));
        other = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.DOWN));
    }
}
