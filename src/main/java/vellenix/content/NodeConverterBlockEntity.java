/*
 * Status 0 means idle, 1 charging and 2 energized. checkStatus derives the status from power, the
 * node below and the stabilizer two blocks down, while tick moves the count and performs both
 * block swaps. Charging drains one random unit of the node's current vis per step up to 1000.
 * Without power an energized converter counts down and swaps the ordinary node back in once a tick
 * starts at 50 or below.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.client.ClientFocusEffects;
import vellenix.network.FocusEffectPacket;

/** Charges the aura node below into an energized node while powered, and reverts it after cooldown. */
public class NodeConverterBlockEntity extends BlockEntity {
    /**
     * -1 means not yet evaluated; the first tick or status check replaces it with 0, and loading
     * clamps it to the range -1 to 1000.
     */
    private int count = -1;
    private int status;
    /**
     * True only while a swap in tick is placing the new node, so status checks triggered by that
     * placement return without acting.
     */
    private boolean converting;

    public NodeConverterBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType<?>)TCArcane.NODE_CONVERTER_ENTITY.get(), pos, state);
    }

    public int count() {
        return count;
    }

    public int status() {
        return status;
    }

    /**
     * Both cells below must be loaded, so the status is never judged from an unloaded node or
     * stabilizer.
     */
    private boolean surroundingsLoaded() {
        return f_58857_ != null && f_58857_.m_46805_(f_58858_.m_6625_(2))
                && f_58857_.m_46805_(f_58858_.m_7495_());
    }

    public boolean hasStabilizer() {
        // The stabilizer sits two blocks below, under the node, and must not be powered.
        return surroundingsLoaded() && !f_58857_.m_276867_(f_58858_.m_6625_(2))
                && f_58857_.m_7702_(f_58858_.m_6625_(2)) instanceof NodeStabilizerBlockEntity;
    }

    public void checkStatus() {
        // Runs only on the server, and not during a swap.
        if (f_58857_ == null || f_58857_.f_46443_ || converting || !surroundingsLoaded())
            return;
        if (count < 0) count = 0;
        BlockEntity below = f_58857_.m_7702_(f_58858_.m_7495_());
        // An energized converter that has lost its stabilizer or its energized node while above 50
        // collapses at once and jumps to count 50 with status 0.
        if (status == 2 && count > 50
                && (!hasStabilizer() || !(below instanceof EnergizedNodeBlockEntity))) {
            status = 0;
            count = 50;
            EnergizedNodeBlock.collapse(f_58857_, f_58858_.m_7495_());
        } else if (f_58857_.m_276867_(f_58858_) && below instanceof AuraNodeBlockEntity
                && hasStabilizer()) {
            status = 1;
        } else if (below instanceof EnergizedNodeBlockEntity) {
            // Any check while the node is energized resets the count to 1000, so a neighbour
            // update at 900 restarts the cooldown.
            status = 2;
            count = 1_000;
        } else
            status = 0;
        sync();
    }

    public void tick() {
        if (f_58857_ == null || !surroundingsLoaded()) return;
        if (count < 0) {
            // Uninitialised count: clients start from zero, the server re-evaluates its status.
            if (f_58857_.f_46443_) count = 0;
            else checkStatus();
        }

        if (!f_58857_.f_46443_) {
            BlockEntity below = f_58857_.m_7702_(f_58858_.m_7495_());
            // This conversion test comes before the count moves, so the tick that reaches 1000
            // only converts on the next call.
            if (status == 1 && count >= 1_000
                    && below instanceof AuraNodeBlockEntity node) {
                // Replace the node with an energized one of the same capacity, type and modifier,
                // identified as "blank".
                AspectAmounts values = node.permanentBase();
                AuraNodeType type = node.permanentType();
                AuraNodeModifier modifier = node.permanentModifier();
                converting = true;
                try {
                    f_58857_.m_7731_(f_58858_.m_7495_(), TCArcane.ENERGIZED_NODE.get().m_49966_(), 3);
                    if (f_58857_.m_7702_(f_58858_.m_7495_()) instanceof EnergizedNodeBlockEntity result)
                        result.configure(values, type, modifier, "blank");
                } finally {
                    converting = false;
                }
                // The new energized node makes this check set status 2 and count 1000.
                checkStatus();
                burst();
            } else if (status == 2 && count <= 50
                    && below instanceof EnergizedNodeBlockEntity node) {
                // The aura is the original capacity, so the restored node gets the capacity it had
                // before charging drained it.
                AspectAmounts values = node.aura();
                AuraNodeType type = node.nodeType();
                AuraNodeModifier modifier = node.nodeModifier();
                converting = true;
                try {
                    f_58857_.m_7731_(f_58858_.m_7495_(), TCArcane.AURA_NODE.get().m_49966_(), 3);
                    if (f_58857_.m_7702_(f_58858_.m_7495_()) instanceof AuraNodeBlockEntity result)
                        result.configure(values, type, modifier, "", true);
                } finally {
                    converting = false;
                }
                // The counting step below still runs, so a swap from 50 ends this call at 49.
                status = 0;
                sync();
                burst();
            }
        }

        int previous = count;
        // Idle or unpowered, the count falls by one per tick but stops at 0.
        if (status == 0 || !f_58857_.m_276867_(f_58858_))
            count = Math.max(0, count - 1);
        else if (count < 1_000) {
            ++count;
            // Each charging step removes one unit from a random aspect, and the node is synced
            // only on every fifth step or once it is empty, to limit updates.
            if (!f_58857_.f_46443_ && f_58857_.m_7702_(f_58858_.m_7495_()) instanceof AuraNodeBlockEntity node) {
                List<Aspect> aspects = node.aspects().aspects();
                if (!aspects.isEmpty())
                    node.take(aspects.get(f_58857_.f_46441_.m_188503_(aspects.size())), 1);
                if (count % 5 == 0 || node.aspects().total() == 0L)
                    node.sync();
            }
        }

        // On the client, conversion particles show only while the count changes above 50.
        if (f_58857_.f_46443_ && previous != count && count > 50)
            ClientFocusEffects.nodeConversion(f_58857_, f_58858_, hasStabilizer());
        if (!f_58857_.f_46443_ && previous != count) {
            m_6596_();
            // The server sends a block update only at multiples of 20, at 50 and at 1000; other
            // changes are only marked dirty.
            if (count % 20 == 0 || count == 50 || count == 1_000)
                sync();
        }
    }

    private void burst() {
        Vec3 position = Vec3.m_82512_(f_58858_.m_7495_());
        FocusEffectPacket.burst(f_58857_, position, 1.0F);
        f_58857_.m_5594_(null, f_58858_.m_7495_(), TCSounds.CRAFT_FAIL.get(), SoundSource.BLOCKS, 0.5F, 1.0F);
    }

    private void sync() {
        m_6596_();
        // Only the server sends the block update, which lets clients receive the update packet.
        if (f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("count", count);
        tag.m_128405_("status", status);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag with no count reads as 0, so -1 comes back only when it was saved that way.
        count = Math.max(-1, Math.min(1_000, tag.m_128451_("count")));
        status = Math.max(0,
                Math.min(2, tag.m_128451_("status")));
    }

    /**
     * The update tag is the full save data, so clients receive count and status.
     */
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }

}
