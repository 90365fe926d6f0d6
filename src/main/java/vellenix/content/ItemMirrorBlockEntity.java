/*
 * Runs one end of a pair of linked item mirrors. Items thrown into it or inserted through its item
 * handler are copied into the partner's output queue, and each server tick the queue releases
 * single items, more slowly as an instability counter rises. An endpoint finds its partner through
 * the MirrorEndpoints registry by a pinned UUID, or else by the mirror block at its stored
 * destination. Each end also sets the partner's link fields directly, and the tick loop rechecks
 * and restores the link. When the mirror is mounted on a MobileHost, its position, change reports
 * and transfer effects go through the host instead of the block.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

import vellenix.aspect.TCAspects;
import vellenix.client.ClientFocusEffects;

import thaumcraft.api.LiveBlockEntity;
import thaumcraft.api.transport.MirrorEndpoints;

public class ItemMirrorBlockEntity extends BlockEntity {
    /** Stable endpoint identity, written to stacks bound to this mirror. */
    private UUID identity = UUID.randomUUID();
    /** Identity of the linked endpoint; when null the link is resolved by the destination position. */
    private UUID targetIdentity;
    /** Host carrying this endpoint when it is mounted on a moving entity; null for a placed block. */
    private MirrorEndpoints.MobileHost mobile;
    /**
     * This is non-null from construction, so target() can look up a position before any link is
     * remembered. Only loading a tag without a destination sets it to null, and then target() and
     * invalidateLink() return early.
     */
    private GlobalPos destination = GlobalPos.m_122643_(Level.f_46428_, BlockPos.f_121853_);
    /**
     * This end's own view of the link. valid() also requires the far end to point back here.
     */
    private boolean linked;
    /**
     * Kept between 0 and Integer.MAX_VALUE by addInstability. Every 50 points add one to the
     * output delay in tick().
     */
    private int instability;
    /**
     * Not saved, so link checks start again at 40 after a reload.
     */
    private int interval = 40;
    /**
     * Counts ticks for all periodic work and is not saved. After a load or placement, output stays
     * blocked until it passes 20.
     */
    private long count;

    /** Items waiting to be expelled from this mirror. */
    private final ArrayList<ItemStack> output = new ArrayList<>();
    /**
     * A single handler instance is shared by every LazyOptional that reviveCaps creates.
     */
    private final IItemHandler handler = new MirrorHandlerDelegate(this);
    private LazyOptional<IItemHandler> items = LazyOptional.of(() -> handler);

    public ItemMirrorBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.ITEM_MIRROR_ENTITY.get(), pos, state);
    }

    public Direction facing() {
        return m_58900_().m_61143_(ItemMirrorBlock.FACING);
    }

    public GlobalPos destination() {
        return destination;
    }

    public boolean linked() {
        return linked;
    }

    public int instability() {
        return instability;
    }

    /**
     * The result is an unmodifiable list, because toList() is used, so callers cannot reorder or
     * drop entries from the queue through it.
     */
    public List<ItemStack> queuedItems() {
        return output.stream().map(ItemStack::m_41777_).toList();
    }

    /**
     * The dimension always comes from the level. For a mounted endpoint, the block position is
     * taken from the host's current Vec3 position.
     */
    public GlobalPos location() {
        return GlobalPos.m_122643_(f_58857_.m_46472_(),
                mobile == null ? f_58858_ : BlockPos.m_274446_(mobile.position()));
    }

    public UUID identity() {
        return identity;
    }

    public UUID targetIdentity() {
        return targetIdentity;
    }

    public boolean endpointLive() {
        return mobile == null ? LiveBlockEntity.server(this) : mobile.valid();
    }

    /** Pins a live link to both endpoints' identities and re-registers them. */
    public void prepareMovement() {
        // Identities are pinned only when both ends claim the link. A one-sided link stays
        // position-based, and so does a missing partner.
        ItemMirrorBlockEntity other = target();
        if (other != null && linked && other.linked) {
            targetIdentity = other.identity;
            other.targetIdentity = identity;
            other.changed();
            other.registerEndpoint();
        }
        // This end registers even when nothing was pinned, so the registry tracks its current
        // location().
        registerEndpoint();
    }

    private void registerEndpoint() {
        // Client levels never register. The registry is kept per server.
        if (f_58857_ instanceof ServerLevel server)
            MirrorEndpoints.get(server.m_7654_()).register(this, location());
    }

    /** Attaches this endpoint to a moving host. */
    public void mount(ServerLevel level, MirrorEndpoints.MobileHost host) {
        // The level must be set before registerEndpoint runs, because both the ServerLevel check
        // and location() read it.
        m_142339_(level);
        mobile = host;
        registerEndpoint();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        registerEndpoint();
    }

    @Override
    public void m_7651_() {
        // Removal and chunk unload both drop the registry entry, so resolve() stops returning this
        // instance.
        if (f_58857_ instanceof ServerLevel server)
            MirrorEndpoints.get(server.m_7654_()).unregister(this);
        super.m_7651_();
    }

    @Override
    public void onChunkUnloaded() {
        if (f_58857_ instanceof ServerLevel server)
            MirrorEndpoints.get(server.m_7654_()).unregister(this);
        super.onChunkUnloaded();
    }

    @Override
    public void m_6596_() {
        // A mounted endpoint reports changes to its host instead of the chunk.
        if (mobile != null) mobile.changed(this);
        else super.m_6596_();
    }

    ItemMirrorBlockEntity target() {
        if (!(f_58857_ instanceof ServerLevel server) || destination == null) return null;
        // Prefer the remembered identity; otherwise use the mirror at the destination position.
        if (targetIdentity != null)
            return MirrorEndpoints.get(server.m_7654_()).resolve(server.m_7654_(), targetIdentity);
        // A null ServerLevel means the destination dimension is absent, and then no target is
        // returned.
        ServerLevel world = server.m_7654_().m_129880_(destination.m_122640_());
        return world == null ? null : world.m_7702_(destination.m_122646_()) instanceof ItemMirrorBlockEntity mirror ? mirror : null;
    }

    public void remember(GlobalPos target) {
        // The pinned identity and the linked flag are both cleared, so a caller must follow this
        // with restoreLink() to rebuild a link.
        destination = target;
        targetIdentity = null;
        linked = false;
        changed();
    }

    /** Remembers the destination position together with the endpoint identity. */
    public void remember(GlobalPos target, UUID id) {
        destination = target;
        targetIdentity = id;
        linked = false;
        changed();
    }

    public boolean valid(boolean invalidate) {
        if (!linked) return false;
        ItemMirrorBlockEntity other = target();
        // The far end must be linked back to this mirror, by identity if it has one, else by position.
        boolean valid = other != null && other.linked && (other.targetIdentity != null
                ? identity.equals(other.targetIdentity) : location().equals(other.destination));
        // When a pinned identity cannot be resolved, the flag is kept, so an endpoint that is
        // unregistered for now does not break the link. A missing partner clears the flag only for
        // a position-based link.
        if (!valid && invalidate && (other != null || targetIdentity == null)) {
            linked = false;
            changed();
        }
        return valid;
    }

    /** Relinks the far side to this mirror unless it already holds a valid link. */
    public boolean restoreLink() {
        ItemMirrorBlockEntity other = target();
        // When no partner is found, only a position-based link is dropped here, matching the rule
        // in valid().
        if (other == null) {
            if (linked && targetIdentity == null) {
                linked = false;
                changed();
            }
            return false;
        }
        // valid(true) on the far end returns true when that end already has a working link,
        // whether to this mirror or another. It also clears a stale flag on the far end before
        // that end is overwritten.
        if (other.valid(true)) return false;
        other.destination = location();
        // Both identities are pinned only if this end already uses one or is mounted. Otherwise
        // the new link is matched by position alone.
        if (targetIdentity != null || mobile != null) {
            targetIdentity = other.identity;
            other.targetIdentity = identity;
        }
        other.linked = true;
        other.changed();
        linked = true;
        changed();
        return true;
    }

    public void invalidateLink() {
        if (!(f_58857_ instanceof ServerLevel server) || destination == null) return;
        // With a pinned identity, the partner is found through the registry. Only the far end is
        // unlinked, and this end's own flag is left as it is.
        if (targetIdentity != null) {
            ItemMirrorBlockEntity other = target();
            if (other != null) {
                other.linked = false;
                other.changed();
            }
            return;
        }
        ServerLevel world = server.m_7654_().m_129880_(destination.m_122640_());
        // The position path touches the destination only when m_46805_ holds for it there.
        if (world != null && world.m_46805_(destination.m_122646_())
                && world.m_7702_(destination.m_122646_()) instanceof ItemMirrorBlockEntity other) {
            other.linked = false;
            other.changed();
        }
    }

    /** Sends a whole stack to the linked mirror, charging one instability point per item. */
    public boolean transport(ItemEntity item) {
        // valid(true) may clear this end's flag as a side effect before the method returns false.
        if (f_58857_ == null || f_58857_.f_46443_ || !item.m_6084_() || item.m_32055_().m_41619_() || !valid(true))
            return false;
        ItemMirrorBlockEntity other = target();
        if (other == null) return false;
        other.enqueue(item.m_32055_());
        // Instability rises by the stack count, so a 32-item stack adds 32 to this end, not to the
        // receiver.
        addInstability(item.m_32055_().m_41613_());
        // The entity is discarded only after the partner has queued its stack.
        item.m_146870_();
        transferEvent();
        return true;
    }

    /** Queues a stack for output here while the endpoint is live. */
    public ItemStack insertOutput(ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        // Rejection is signalled by returning the whole stack as a copy. An accepted insert
        // returns the empty stack.
        if (!endpointLive()) return stack.m_41777_();
        // A simulated insert reports full acceptance but leaves the queue unchanged.
        if (!simulate) enqueue(stack);
        return ItemStack.f_41583_;
    }

    private void enqueue(ItemStack stack) {
        if (!stack.m_41619_()) {
            output.add(stack.m_41777_());
            // m_6596_ is called rather than changed(), so no block update is sent. The queue is
            // not part of the update tag anyway.
            m_6596_();
        }
    }

    private void addInstability(int amount) {
        // The sum is taken in long before clamping. For example, Integer.MAX_VALUE - 1 plus 5
        // gives Integer.MAX_VALUE, and 3 plus -7 gives 0.
        instability = (int) Math.max(0, Math.min(Integer.MAX_VALUE, (long) instability + amount));
        changed();
    }

    public boolean spawnItem(ItemStack stack) {
        if (!(f_58857_ instanceof ServerLevel world) || stack.m_41619_()) return false;
        if (mobile != null) {
            // Spawn relative to the host's position and heading.
            if (!mobile.valid()) return false;
            Vec3 v = mobile.outward();
            // The item starts 0.3 back along the host's outward vector and moves forward along it
            // at 0.15.
            Vec3 p = mobile.position().m_82546_(v.m_82490_(0.3));
            ItemEntity item = new ItemEntity(world, p.f_82479_, p.f_82480_, p.f_82481_, stack.m_41777_());
            item.m_20256_(v.m_82490_(0.15));
            item.m_287199_(20);
            return world.m_7967_(item);
        }
        // Offset from the block centre along the facing and give the item a small push.
        Direction facing = facing();
        // With facing() components (0,0,1) and the block at (10,64,10), the item spawns at
        // (10.5,64.5,10.2) with velocity (0,0,0.15). It starts behind the centre and moves toward
        // the facing.
        ItemEntity item = new ItemEntity(world, f_58858_.m_123341_() + 0.5 - facing.m_122429_() * 0.3,
                f_58858_.m_123342_() + 0.5 - facing.m_122430_() * 0.3,
                f_58858_.m_123343_() + 0.5 - facing.m_122431_() * 0.3, stack.m_41777_());
        item.m_20334_(facing.m_122429_() * 0.15F, facing.m_122430_() * 0.15F, facing.m_122431_() * 0.15F);
        item.m_287199_(20);
        return world.m_7967_(item);
    }

    /** Block event 1 triggers the transfer effect on the client. */
    public void transferEvent() {
        // A mounted endpoint signals its host instead.
        if (mobile != null) {
            mobile.transfer();
            return;
        }
        // Queues block event id 1 with value 0 only on the server. m_7531_ turns it into the
        // client effect.
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 1, 0);
    }

    public void tick() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        if (mobile != null) {
            if (!mobile.valid()) return;
            // Re-registering every 20 ticks keeps the registry location in step with the moving
            // host.
            if (count % 20 == 0) registerEndpoint();
        }

        // Higher instability slows output: at most one item every delay² ticks.
        long delay = instability / 50;
        if (!((delay != 0 && count % (delay * delay) != 0) || count <= 20 || output.isEmpty())) {
            // The stack is picked at random, so the queue is not first-in first-out.
            int index = f_58857_.f_46441_.m_188503_(output.size());
            ItemStack stack = output.get(index);
            // Only one item is split off. The queued stack shrinks only after a successful spawn,
            // so a failed spawn keeps the item for a later tick.
            if (spawnItem(stack.m_255036_(1))) {
                stack.m_41774_(1);
                if (stack.m_41619_()) output.remove(index);
                // Each released item also adds one instability to this end, on top of what the
                // sender was charged.
                addInstability(1);
                transferEvent();
                m_6596_();
            }
        }
        // Instability decays one point per second; drained Ordo reduces it on both ends.
        if (instability > 0 && count % 20 == 0) addInstability(-1);
        if (instability > 0) {
            // The drain uses location(), so a mounted endpoint draws from around its host's
            // current position.
            int drained = VisNetwork.drain(f_58857_, location().m_122646_(),
                    TCAspects.catalog().require("ordo"), 1);
            if (drained > 0) {
                addInstability(-drained);
                ItemMirrorBlockEntity other = target();
                if (other != null) other.addInstability(-drained);
            }
        }
        // Recheck the link every 40 ticks, backing off by 20 up to 600 while it is broken.
        if (count++ % interval == 0) {
            if (valid(false)) interval = 40;
            else {
                if (interval < 600) interval += 20;
                restoreLink();
            }
        }
    }

    private void changed() {
        m_6596_();
        // A mounted endpoint has no block to update.
        if (mobile == null && f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    private void saveLink(CompoundTag tag) {
        tag.m_128379_("linked", linked);
        tag.m_128405_("instability", instability);
        // The empty name means appendDestination falls back to the dimension id for a placed
        // block's destination.
        if (destination != null) ItemMirrorItem.writeDestination(tag, destination, "");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        saveLink(tag);
        // The identity is always saved, so stacks bound to this mirror still match it after a
        // reload.
        tag.m_128362_("MirrorIdentity", identity);
        if (targetIdentity != null) tag.m_128362_("MirrorTargetIdentity", targetIdentity);
        ListTag list = new ListTag();
        for (ItemStack stack : output)
            if (!stack.m_41619_()) list.add(stack.m_41739_(new CompoundTag()));
        tag.m_128365_("Items", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        destination = ItemMirrorItem.readDestination(tag);
        // A tag without a readable destination always loads as unlinked.
        linked = destination != null && tag.m_128471_("linked");
        // Without a saved identity, the random one made at construction is kept.
        if (tag.m_128403_("MirrorIdentity")) identity = tag.m_128342_("MirrorIdentity");
        targetIdentity = tag.m_128403_("MirrorTargetIdentity") ? tag.m_128342_("MirrorTargetIdentity") : null;
        // A negative saved value loads as 0.
        instability = Math.max(0, tag.m_128451_("instability"));
        output.clear();
        // Type 10 reads only compound entries from the list.
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); ++i) {
            ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
            if (!stack.m_41619_()) output.add(stack);
        }
    }

    /**
     * The update tag holds only the link fields and instability. Identities and the output queue
     * never reach clients this way.
     */
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        saveLink(tag);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public boolean m_7531_(int id, int value) {
        if (id == 1) {
            // The effect plays only on the client side, but the event is reported as handled on
            // both sides.
            if (f_58857_ != null && f_58857_.f_46443_)
                ClientFocusEffects.mirrorTransfer(f_58857_, f_58858_, facing());
            return true;
        }
        return super.m_7531_(id, value);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // The side argument is ignored, so every face gets the same handler. Once m_58901_ is
        // true, the capability is no longer offered.
        return cap == ForgeCapabilities.ITEM_HANDLER && !m_58901_() ? items.cast() : super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        items.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // A new LazyOptional is needed because an invalidated one stays invalid.
        items = LazyOptional.of(() -> handler);
    }

    public Packet m_58483_() {
        return getUpdatePacket();
    }

    /** Forge item handler that forwards inserted items to the linked mirror; nothing can be extracted. */
    private static class MirrorHandlerDelegate implements IItemHandler {
        private final ItemMirrorBlockEntity owner;

        MirrorHandlerDelegate(ItemMirrorBlockEntity owner) {
            this.owner = owner;
        }

        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return ItemStack.f_41583_;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.f_41583_;
        }

        public int getSlotLimit(int slot) {
            // Matches the cap of 64 items per call in insertItem.
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Acceptance depends only on whether a target resolves, not on whether the link is
            // valid.
            return slot == 0 && owner.target() != null;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Unlike transport(), this path skips valid() and needs only a resolvable target.
            if (slot != 0 || stack.m_41619_()) return stack;
            ItemMirrorBlockEntity target = owner.target();
            if (target == null) return stack;
            // For a 100-item stack, 64 are queued at the target and 64 instability is added here,
            // and a stack of 36 is returned. A simulated insert returns the same 36 without any
            // side effects.
            int amount = Math.min(64, stack.m_41613_());
            if (!simulate) {
                target.enqueue(stack.m_255036_(amount));
                owner.addInstability(amount);
                owner.transferEvent();
            }
            return stack.m_255036_(stack.m_41613_() - amount);
        }
    }
}
