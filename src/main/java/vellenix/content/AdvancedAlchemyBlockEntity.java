/*
 * Block entity shared by the core and the output part of the alchemy structure. The core owns the
 * ticking AdvancedAlchemyProcess and serves as its Host, drawing fuel aspects from VisNetwork and
 * marking and syncing itself when the process changes. The output part finds an adjacent core
 * once, remembers the face pointing away from it, and answers EssentiaTransport queries on that
 * face by reading from and taking out of the core's process. A dismantle request only sets a flag,
 * which the core carries out on its next server tick.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;

public class AdvancedAlchemyBlockEntity extends BlockEntity implements AdvancedAlchemyProcess.Host, EssentiaTransport, RevealedAspectContainer {
    /**
     * Every instance creates one, but only the core's process is ticked and saved; the output part
     * always goes through controller() to reach the core's.
     */
    private final AdvancedAlchemyProcess process = new AdvancedAlchemyProcess();
    /**
     * corePosition and outlet are filled by controller() and cleared on every load.
     */
    private BlockPos corePosition;
    private Direction outlet;
    /**
     * Set true before the search, so a part searches once per load even when no core is found.
     */
    private boolean located;
    /**
     * Set by requestDismantle and read only in the core's server tick.
     */
    private boolean destroy;

    public AdvancedAlchemyBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.ADVANCED_ALCHEMY_ENTITY.get(), pos, state);
    }

    public boolean core() {
        return m_58900_().m_61143_(AdvancedAlchemyBlock.PART) == 0;
    }

    public AdvancedAlchemyProcess process() {
        return process;
    }

    public void requestDismantle() {
        destroy = true;
    }

    /**
     * Example: a part whose east neighbour is a core stores that position and sets outlet to west.
     * If the first search finds nothing, corePosition stays null and this returns null until the
     * next load resets located. The stored core is checked again on every call: it must be loaded,
     * still an AdvancedAlchemyBlockEntity, still part 0, and m_58901_() must be false.
     */
    public AdvancedAlchemyBlockEntity controller() {
        if (core()) return this;
        // The search is skipped, without marking it done, while no level is attached yet.
        if (!located && f_58857_ != null) {
            located = true;
            for (Direction side : Direction.values()) {
                BlockPos pos = f_58858_.m_121945_(side);
                if (f_58857_.m_46805_(pos) && f_58857_.m_7702_(pos) instanceof AdvancedAlchemyBlockEntity entity && entity.core()) {
                    corePosition = pos;
                    outlet = side.m_122424_();
                    break;
                }
            }
        }
        return f_58857_ != null && corePosition != null && f_58857_.m_46805_(corePosition)
                && f_58857_.m_7702_(corePosition) instanceof AdvancedAlchemyBlockEntity entity && entity.core() && !entity.m_58901_()
                ? entity : null;
    }

    public void tick() {
        if (f_58857_ == null) return;
        if (!core()) {
            // Non-core parts only resolve their core each tick, on both sides, so the outlet is
            // known before transport queries arrive.
            controller();
            return;
        }
        if (f_58857_.f_46443_) return;
        // A pending dismantle replaces the process tick, so the process stops working once destroy
        // is set.
        if (destroy) AdvancedAlchemyStructure.dismantle(f_58857_, f_58858_, true);
        else process.tick(this);
    }

    @Override
    public int drain(Aspect aspect, int requested) {
        // Fuel comes from VisNetwork around this block's position; the process adds whatever this
        // returns to its meter.
        return VisNetwork.drain(f_58857_, f_58858_, aspect, requested);
    }

    @Override
    public void changed(boolean sync) {
        // Always marks the entity changed; the client update and neighbour notices happen only
        // when sync is true and f_46443_ is false.
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_ && sync) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), Block.UPDATE_CLIENTS);
            // The same call is made when a data packet arrives in onDataPacket, so both sides run
            // it for this position.
            f_58857_.m_7726_().m_7827_().m_7174_(f_58858_);
            // Notifies the four horizontal neighbours, so blocks beside the structure see the
            // change.
            for (Direction side : Direction.Plane.HORIZONTAL) f_58857_.m_46717_(f_58858_.m_121945_(side), m_58900_().m_60734_());
        }
    }

    @Override
    public AspectAmounts revealedAspects() {
        // Without a core this returns an empty set; with one it returns a copy, so callers cannot
        // alter the core's contents.
        AdvancedAlchemyBlockEntity core = controller();
        return core == null ? new AspectAmounts() : core.process.contents();
    }

    @Override
    public boolean connectable(Direction face) {
        // Only the output part connects, only on its outlet face, and only while its core is still
        // found.
        return !core() && controller() != null && face == outlet;
    }

    @Override
    public boolean canInput(Direction face) {
        // Input is never accepted; addEssentia likewise always returns 0, and suction stays 0 with
        // no aspect type.
        return false;
    }

    @Override
    public boolean canOutput(Direction face) {
        return connectable(face);
    }

    @Override
    public Aspect suctionType(Direction face) {
        return null;
    }

    @Override
    public int suction(Direction face) {
        return 0;
    }

    @Override
    public int minimumSuction() {
        return 0;
    }

    @Override
    public Aspect essentiaType(Direction face) {
        AdvancedAlchemyBlockEntity core = controller();
        // The core itself answers null, so only the output part offers essentia, and it offers
        // only the process's first aspect.
        return core == null || core() ? null : core.process.firstAspect();
    }

    @Override
    public int essentiaAmount(Direction face) {
        AdvancedAlchemyBlockEntity core = controller();
        Aspect aspect = essentiaType(face);
        // Reports the amount of that single aspect, not the core's total.
        return core == null || aspect == null ? 0 : core.process.amount(aspect);
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        AdvancedAlchemyBlockEntity core = controller();
        // All or nothing: with 3 of an aspect stored, a request for 5 returns 0 and removes
        // nothing.
        return core != null && canOutput(face) && core.process.take(aspect, amount, core) ? amount : 0;
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        return 0;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Only the core writes process data, so a part 1 tag holds no contents or meters.
        if (core()) process.save(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Process data is read for every part, then the location cache and dismantle flag are
        // cleared, so a loaded or resynced part searches for its core again.
        process.load(tag);
        located = false;
        corePosition = null;
        outlet = null;
        destroy = false;
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        super.onDataPacket(connection, packet);
        if (f_58857_ != null) f_58857_.m_7726_().m_7827_().m_7174_(f_58858_);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Covers three blocks in x and z centred on this position and two blocks upward from it.
        return new AABB(f_58858_.m_7918_(-1, 0, -1), f_58858_.m_7918_(2, 2, 2));
    }

    /**
     * Returns the same packet as getUpdatePacket.
     */
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
