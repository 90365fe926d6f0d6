/*
 * Block entity that holds the pedestal's single item. Changes that alter the contents or name call
 * sync. On the server, sync marks the entity changed and sends a block update, so clients get the
 * full tag through the update packet. Pipes and hoppers reach the slot through a Forge item
 * handler that wraps this container as seen from the top face. Block events 11 and 12 start
 * client-side sparkles.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import vellenix.client.ArcanePedestalRenderer;

public class ArcanePedestalBlockEntity extends BlockEntity implements WorldlyContainer {
	private final NonNullList<ItemStack> items = NonNullList.m_122780_(1, ItemStack.f_41583_);
	private String customName = "";
	/**
	 * An item handler that has been invalidated cannot be handed out again, so reviveCaps builds a
	 * new one.
	 */
	private net.minecraftforge.common.util.LazyOptional<net.minecraftforge.items.IItemHandlerModifiable>
			automation = net.minecraftforge.common.util.LazyOptional.of(
			() -> new net.minecraftforge.items.wrapper.SidedInvWrapper(this, Direction.UP));

	public ArcanePedestalBlockEntity(BlockPos pos, BlockState state) {
		this(TCArcane.ARCANE_PEDESTAL_ENTITY.get(), pos, state);
	}

	protected ArcanePedestalBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	public int m_6643_() {
		return 1;
	}

	@Override
	public int m_6893_() {
		// A limit of one means automation inserts at most one item at a time.
		return 1;
	}

	@Override
	public boolean m_7983_() {
		return items.get(0).m_41619_();
	}

	@Override
	public ItemStack m_8020_(int slot) {
		return slot == 0 ? items.get(0) : ItemStack.f_41583_;
	}

	@Override
	public ItemStack m_7407_(int slot, int amount) {
		// Sync runs only when something was actually removed.
		ItemStack stack = ContainerHelper.m_18969_(items, slot, amount);
		if (!stack.m_41619_())
			sync();
		return stack;
	}

	@Override
	public ItemStack m_8016_(int slot) {
		// This path does not sync. Callers must call sync themselves, as the block's click handler
		// does.
		return ContainerHelper.m_18966_(items, slot);
	}

	@Override
	public void m_6836_(int slot, ItemStack stack) {
		if (slot == 0) {
			// Whatever the incoming count, at most one item is stored.
			items.set(0, stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1));
			sync();
		}
	}

	public void setFromInfusion(ItemStack stack) {
		// Infusion stores a full copy of the stack, without the one-item limit of the normal
		// setter.
		items.set(0, stack.m_41777_());
		sync();
	}

	@Override
	public void m_6211_() {
		items.clear();
		sync();
	}

	@Override
	public boolean m_6542_(Player player) {
		// The squared distance limit of 64 means the player must be within 8 blocks of the centre.
		return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this &&
				player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
						f_58858_.m_123343_() + 0.5) <= 64;
	}

	@Override
	public int[] m_7071_(Direction side) {
		return new int[] { 0 };
	}

	@Override
	public boolean m_7013_(int slot, ItemStack stack) {
		return slot == 0;
	}

	@Override
	public boolean m_7155_(int slot, ItemStack stack, Direction side) {
		// Automation may only insert into an empty slot, so it can never replace or add to the
		// item.
		return slot == 0 && m_7983_();
	}

	@Override
	public boolean m_7157_(int slot, ItemStack stack, Direction side) {
		return slot == 0;
	}

	public void setCustomName(String name) {
		customName = name;
		sync();
	}

	public Component name() {
		// An empty name falls back to the translated default.
		return customName.isEmpty() ? Component.m_237115_("container.pedestal") :
				Component.m_237113_(customName);
	}

	public void sync() {
		m_6596_();
		if (f_58857_ != null && !f_58857_.f_46443_) {
			// Flag 2 sends the update to clients, and the neighbour update lets comparators
			// re-read the signal.
			f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
			f_58857_.m_46717_(f_58858_, m_58900_().m_60734_());
		}
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		ContainerHelper.m_18973_(tag, items);
		// The name is written only when set. When the key is absent on load, the default name is
		// used.
		if (!customName.isEmpty())
			tag.m_128359_("CustomName", customName);
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		// Loading fills only the slots present in the tag, so clearing first makes sure a removed
		// item is also removed on the client.
		items.clear();
		ContainerHelper.m_18980_(tag, items);
		customName = tag.m_128461_("CustomName");
	}

	@Override
	public CompoundTag m_5995_() {
		// The update tag is the full saved tag, so clients receive both the item and the name.
		return m_187482_();
	}

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.m_195640_(this);
	}

	@Override
	public AABB getRenderBoundingBox() {
		// The render box reaches one block up so the item drawn above the pedestal is not culled.
		return new AABB(f_58858_).m_82363_(0, 1, 0);
	}

	@Override
	public boolean m_7531_(int id, int type) {
		// Both event ids are consumed on both sides, but sparkles appear only on the client; id 12
		// passes true.
		if (id == 11 || id == 12) {
			if (f_58857_ != null && f_58857_.f_46443_)
				ArcanePedestalRenderer.sparkles(f_58857_, f_58858_, id == 12);
			return true;
		}
		return super.m_7531_(id, type);
	}

	@Override
	public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(
			net.minecraftforge.common.capabilities.Capability<T> capability, Direction side) {
		// No handler is given once the entity is removed.
		if (capability == net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER &&
				!m_58901_())
			return automation.cast();
		return super.getCapability(capability, side);
	}

	@Override
	public void invalidateCaps() {
		super.invalidateCaps();
		automation.invalidate();
	}

	@Override
	public void reviveCaps() {
		super.reviveCaps();
		automation = net.minecraftforge.common.util.LazyOptional.of(
				() -> new net.minecraftforge.items.wrapper.SidedInvWrapper(this, Direction.UP));
	}
}
