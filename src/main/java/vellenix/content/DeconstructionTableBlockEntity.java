/*
 * Server-side block entity that eats one item at a time from its single slot and may turn it into
 * a pending primal aspect. Each 40-tick cycle consumes one item and rolls for an aspect. While an
 * aspect is pending, deconstruction stops until a player with this table's menu open claims it
 * into their knowledge pool. Every state change goes through sync, which marks the entity dirty
 * and pushes a block update whose tag carries the item, the pending aspect and the custom name.
 * The top face exposes no slots, and every other face exposes slot 0.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.client.ClientItemAspects;
import vellenix.research.KnowledgeSavedData;

public class DeconstructionTableBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(1, ItemStack.f_41583_);
    /**
     * Primal aspect waiting to be claimed, or null. While it is set, tick does no work.
     */
    private Aspect pending;
    /**
     * Ticks left in the current cycle, where 0 means idle. It is not saved, and loading resets it
     * to 0.
     */
    private int remaining;
    private String customName = "";
    /**
     * Item-handler wrappers, built lazily per face group. They are invalidated with the
     * capabilities and recreated in reviveCaps.
     */
    private LazyOptional<IItemHandler> sided = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.DOWN));
    private LazyOptional<IItemHandler> top = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.UP));
    private LazyOptional<IItemHandler> unsided = LazyOptional.of(() -> new InvWrapper(this));

    public DeconstructionTableBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.DECONSTRUCTION_TABLE_ENTITY.get(), pos, state);
    }

    public static boolean accepts(ItemStack stack) {
        // A stack is accepted only if it is non-empty and resolves to an aspect set that is itself
        // non-empty.
        return !stack.m_41619_() && ItemStackAspects.resolve(stack).filter(a -> !a.isEmpty()).isPresent();
    }

    public Aspect pending() {
        return pending;
    }

    public int remaining() {
        return remaining;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, DeconstructionTableBlockEntity table) {
        if (level.f_46443_) return;
        // While an aspect is pending or the slot holds nothing usable, the countdown is cleared,
        // so a reinserted item starts again from a full 40 ticks.
        if (table.pending != null || !accepts(table.m_8020_(0))) {
            table.remaining = 0;
            return;
        }
        // Trace: on the first tick remaining goes 0 to 40 and is decremented to 39. On tick k it
        // reads 40 - k, so it hits 0 and finishes on the 40th tick.
        boolean started = table.remaining == 0;
        if (started) table.remaining = 40;
        if (--table.remaining == 0) {
            AspectAmounts amounts = ItemStackAspects.resolve(table.m_8020_(0)).orElseThrow();
            AspectAmounts primary = TCAspects.catalog().toPrimals(amounts, AspectCatalog.Reduction.SUM);
            // nextInt(80) < total means a stack whose primal sum is 20 succeeds with chance 20/80
            // = 1/4, and sums of 80 or more always succeed. The aspect is then picked by a uniform
            // random index into primary.aspects(), whatever each aspect's amount.
            if (level.f_46441_.m_188503_(80) < primary.total() && !primary.isEmpty()) {
                table.pending = primary.aspects().get(level.f_46441_.m_188503_(primary.size()));
            }
            // One item is used up whether or not the roll succeeded. The stack is shrunk in place,
            // so sync is called explicitly.
            table.items.get(0).m_41774_(1);
            table.sync();
        } else if (started) table.sync();
    }

    public boolean claim(ServerPlayer player) {
        // Claiming needs a pending aspect, a player within reach, and that player's open menu
        // bound to this very table; otherwise nothing changes.
        if (pending == null || !m_6542_(player) || !(player.f_36096_ instanceof DeconstructionTableMenu menu) || menu.table() != this) return false;
        Aspect gained = pending;
        KnowledgeSavedData.get(player.f_8924_)
                .update(player.m_20148_(), player.m_217043_()::m_188503_, knowledge -> {
                    knowledge.changePool(gained, (short) 1);
                    return true;
                });
        pending = null;
        sync();
        return true;
    }

    @Override
    public int m_6643_() {
        return 1;
    }

    @Override
    public boolean m_7983_() {
        return items.get(0).m_41619_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // Any slot index other than 0 reads as empty.
        return slot == 0 ? items.get(0) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        // Syncs only when something was actually taken out. m_8016_ below does not sync at all.
        ItemStack extracted = ContainerHelper.m_18969_(items, slot, count);
        if (!extracted.m_41619_()) sync();
        return extracted;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return ContainerHelper.m_18966_(items, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot != 0) return;
        // Writes to other slots are ignored, and the stored stack is a copy capped at 64, so a
        // stack of 100 is stored as 64.
        items.set(0, stack.m_255036_(Math.min(64, stack.m_41613_())));
        sync();
    }

    public void m_6211_() {
        items.clear();
        sync();
    }

    @Override
    public boolean m_6542_(Player player) {
        // The entity must still be the one at its position, and the player must be within 8 blocks
        // of the block centre, that is a squared distance of 64 or less.
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this && player.m_20238_(f_58858_.m_252807_()) <= 64;
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        // Placement is refused for empty stacks, a missing level, or a removed entity. On the
        // client the check uses aspects from ClientItemAspects instead of accepts.
        if (slot != 0 || stack.m_41619_() || f_58857_ == null || m_58901_()) return false;
        if (f_58857_.f_46443_) return ClientItemAspects.resolve(stack).filter(aspects -> !aspects.amounts().isEmpty()).isPresent();
        return accepts(stack);
    }

    @Override
    public int[] m_7071_(Direction side) {
        // Automation through the top face sees no slots. Every other face can insert and extract
        // slot 0.
        return side == Direction.UP ? new int[0] : new int[]{0};
    }

    @Override
    public boolean m_7155_(int slot, ItemStack stack, Direction side) {
        return side != Direction.UP && m_7013_(slot, stack);
    }

    @Override
    public boolean m_7157_(int slot, ItemStack stack, Direction side) {
        return slot == 0 && side != Direction.UP;
    }

    public void setCustomName(String name) {
        customName = name;
        sync();
    }

    @Override
    public Component m_5446_() {
        // With no custom name the translated block name is shown.
        return customName.isEmpty() ? Component.m_237115_("block.thaumcraft.deconstruction_table") : Component.m_237113_(customName);
    }

    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        return new DeconstructionTableMenu(id, inventory, this);
    }

    public void sync() {
        m_6596_();
        // The state is passed unchanged with flag 2, so the block stays the same and only a client
        // update carrying the update tag is sent.
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        // The pending aspect is stored as its tag string; on load, a tag the catalog can't find
        // leaves pending null.
        if (pending != null) tag.m_128359_("Aspect", pending.tag());
        if (!customName.isEmpty()) tag.m_128359_("CustomName", customName);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Cleared first because loading fills only the slots present in the tag, so a stale item
        // would otherwise survive.
        items.clear();
        ContainerHelper.m_18980_(tag, items);
        pending = TCAspects.catalog().find(tag.m_128461_("Aspect")).orElse(null);
        customName = tag.m_128461_("CustomName");
        remaining = 0;
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is the full saved data, so clients receive the item, the pending aspect
        // and the name.
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        if (capability == ForgeCapabilities.ITEM_HANDLER && !m_58901_()) {
            // A null side gets the plain wrapper, UP gets the top wrapper with no slots, and every
            // other face shares the DOWN-sided wrapper. A removed entity falls through to super.
            return (side == null ? unsided : side == Direction.UP ? top : sided).cast();
        }
        return super.getCapability(capability, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        sided.invalidate();
        top.invalidate();
        unsided.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        sided = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.DOWN));
        top = LazyOptional.of(() -> new SidedInvWrapper(this, Direction.UP));
        unsided = LazyOptional.of(() -> new InvWrapper(this));
    }
}
