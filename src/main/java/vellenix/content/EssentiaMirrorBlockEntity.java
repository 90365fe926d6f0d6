/*
 * Lets two mirror blocks, possibly in different dimensions, form a pair through which essentia can
 * be drawn from sources around the far mirror. Each side stores a destination and a linked flag,
 * and a link counts only when both sides are linked and point at each other. On the server, tick
 * checks the link now and then and tries restoreLink, waiting longer between checks while the link
 * stays broken. takeFromContainer drains through the pair and uses a per-thread set so chains of
 * mirrors cannot loop. Link data is saved to the tag and sent to clients whenever it changes.
 */
package vellenix.content;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.network.EssentiaSourcePacket;

public class EssentiaMirrorBlockEntity extends BlockEntity implements EssentiaSource {
    // Mirrors currently draining on this thread, so linked mirror chains cannot recurse forever.
    private static final ThreadLocal<java.util.HashSet<GlobalPos>> DRAINING = ThreadLocal.withInitial(java.util.HashSet::new);
    /**
     * Target mirror position; it can be set while linked is false, since remember stores a target
     * without forming a link.
     */
    private GlobalPos destination;
    private boolean linked;
    /**
     * Facing of the partner mirror, captured by restoreLink or on the first drain; cleared by
     * remember and by loading.
     */
    private Direction linkedFacing;
    /**
     * Tick counter; tick does its work only when count is a multiple of interval.
     */
    private int count;
    /**
     * Ticks between link checks: 40 while the link holds, then growing by 20 per failed check up
     * to 600 (for example 40, 60, 80 … 600).
     */
    private int interval = 40;
    public EssentiaMirrorBlockEntity(BlockPos pos, BlockState state) { super(TCArcane.ESSENTIA_MIRROR_ENTITY.get(), pos, state); }
    @Override public boolean mirror() { return true; }
    @Override public GlobalPos mirrorDestination() { return destination; }
    public boolean linked() { return linked; }
    public Direction facing() { return m_58900_().m_61143_(EssentiaMirrorBlock.FACING); }
    private GlobalPos location() { return GlobalPos.m_122643_(f_58857_.m_46472_(), f_58858_); }

    /**
     * Stores a new target but drops any current link, so the pair forms only through a later
     * restoreLink.
     */
    public void remember(GlobalPos target) { destination = target; linked = false; linkedFacing = null; changed(); }

    /**
     * Server-only lookup; returns null when there is no destination, the dimension does not exist,
     * the chunk is not loaded, or the block there is not another mirror.
     */
    private EssentiaMirrorBlockEntity target() {
        if (!(f_58857_ instanceof ServerLevel server) || destination == null) return null;
        ServerLevel world = server.m_7654_().m_129880_(destination.m_122640_());
        if (world == null || !world.m_46805_(destination.m_122646_())) return null;
        return world.m_7702_(destination.m_122646_()) instanceof EssentiaMirrorBlockEntity mirror && mirror != this ? mirror : null;
    }

    /**
     * True only if both sides are linked and the partner's destination is this mirror; with
     * invalidate set, a failed check also clears this side's flag.
     */
    public boolean valid(boolean invalidate) {
        if (!linked) return false;
        EssentiaMirrorBlockEntity other = target();
        boolean valid = other != null && other.linked && location().equals(other.destination);
        if (!valid && invalidate) { linked = false; changed(); }
        return valid;
    }

    /**
     * valid(true) on the partner clears the partner's stale flag first; the pair is rebuilt only
     * when the partner exists and has no working link of its own. This includes the case where the
     * partner is still validly linked to a third mirror.
     */
    public boolean restoreLink() {
        EssentiaMirrorBlockEntity other = target();
        if (other != null && !other.valid(true)) {
            other.destination = location(); other.linked = true; other.changed();
            linked = true; linkedFacing = other.facing(); changed();
            return true;
        }
        return false;
    }

    /**
     * Clears only the partner's flag; this side then fails valid on its next check, because valid
     * requires the partner to be linked.
     */
    public void invalidateLink() {
        EssentiaMirrorBlockEntity other = target();
        if (other != null) { other.linked = false; other.changed(); }
    }

    public void tick() {
        // Skips client levels, and runs the check only on every interval-th tick.
        if (f_58857_ == null || f_58857_.f_46443_ || count++ % interval != 0) return;
        if (valid(false)) interval = 40;
        else { if (interval < 600) interval += 20; restoreLink(); }
    }

    @Override public boolean contains(Aspect aspect, int quantity) { return false; }
    /**
     * Empty unless the pair is valid; the search runs around the partner, using the stored facing
     * or else the partner's current facing.
     */
    @Override public List<? extends EssentiaSource> availabilitySources() {
        EssentiaMirrorBlockEntity other = target();
        return valid(false) && other != null
            ? EssentiaSources.availableSources(other, linkedFacing == null ? other.facing() : linkedFacing, 8, true)
            : List.of();
    }

    @Override
    public boolean takeFromContainer(Aspect aspect, int quantity) {
        // Accepts only a quantity of 0 or 1; valid(true) also drops this side's link if the
        // partner has gone.
        if (aspect == null || quantity > 1 || quantity < 0 || !valid(true)) return false;
        EssentiaMirrorBlockEntity other = target();
        if (other == null) return false;
        if (linkedFacing == null) linkedFacing = other.facing();
        HashSet<GlobalPos> active = DRAINING.get();
        GlobalPos here = location();
        // A mirror already draining on this thread refuses, so A→B→A chains stop instead of
        // recursing.
        if (!active.add(here)) return false;
        try {
            Optional<BlockPos> source = EssentiaSources.drain(other, aspect, linkedFacing, 8, true);
            // On success, notifies clients with the partner's position, the drained source's
            // position and the aspect colour.
            source.ifPresent(pos -> EssentiaSourcePacket.send((ServerLevel)other.f_58857_, other.f_58858_, pos, aspect.color()));
            return source.isPresent();
        } finally {
            active.remove(here);
            // Removes the thread-local set once nothing is draining, so no empty set stays bound
            // to the thread.
            if (active.isEmpty()) DRAINING.remove();
        }
    }

    /**
     * Marks the entity dirty and, on the server, sends a block update with flag 2 so clients
     * receive the new link state.
     */
    private void changed() { m_6596_(); if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2); }
    /**
     * linked is always written; the dimension and coordinates are written only when a destination
     * exists.
     */
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag); tag.m_128379_("linked", linked);
        if (destination != null) {
            tag.m_128359_("linkDimension", destination.m_122640_().m_135782_().toString());
            tag.m_128405_("linkX", destination.m_122646_().m_123341_());
            tag.m_128405_("linkY", destination.m_122646_().m_123342_());
            tag.m_128405_("linkZ", destination.m_122646_().m_123343_());
        }
    }
    @Override public void m_142466_(CompoundTag tag) {
        // Fields are reset before reading, so a tag without a destination leaves nothing from
        // earlier state.
        super.m_142466_(tag); linked = tag.m_128471_("linked"); destination = null; linkedFacing = null;
        ResourceLocation dimension = ResourceLocation.m_135820_(tag.m_128461_("linkDimension"));
        // Requires all three coordinates as int tags (type 3); if any is missing or the dimension
        // id does not parse, the link is forced off.
        if (dimension != null && tag.m_128425_("linkX", 3) && tag.m_128425_("linkY", 3) && tag.m_128425_("linkZ", 3)) {
            destination = GlobalPos.m_122643_(ResourceKey.m_135785_(Registries.f_256858_, dimension),
                new BlockPos(tag.m_128451_("linkX"), tag.m_128451_("linkY"), tag.m_128451_("linkZ")));
        } else linked = false;
    }
    /**
     * The client sync tag goes through the same save path, so clients see linked and the
     * destination.
     */
    @Override public CompoundTag m_5995_() { return m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override public Packet m_58483_() { return getUpdatePacket(); }
}
