/*
 * Holds the single aspect of one mana pod, saves it under the aspect key, and sends that same tag
 * to clients. Growth collects the aspects of loaded pods on the four horizontal sides and lets
 * ManaPodGrowth choose the new age and aspect. The aspect is revealed only at age 7.
 */
package vellenix.content;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

public class ManaPodBlockEntity extends BlockEntity implements RevealedAspectContainer {
    /**
     * Null until set by setAspect, growth or load; save and revealedAspects both handle null.
     */
    private Aspect aspect;

    public ManaPodBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.MANA_POD_ENTITY.get(), pos, state);
    }

    public Aspect aspect() { return aspect; }
    public void setAspect(Aspect value) { aspect = value; changed(); }

    public void grow() {
        // Skips client levels, entities not yet in a level, and positions where the pod block has
        // been replaced.
        if (f_58857_ == null || f_58857_.f_46443_ || !m_58900_().m_60713_(TCArcane.MANA_POD.get())) return;
        grow((ServerLevel) f_58857_);
    }

    public void grow(WorldGenLevel world) {
        if (!m_58900_().m_60713_(TCArcane.MANA_POD.get())) return;
        ArrayList<Aspect> neighbours = new ArrayList<>();
        // Neighbours in unloaded chunks are skipped, and duplicates stay in the list, so two
        // adjacent pods with one aspect count twice.
        for (Direction direction : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            BlockPos pos = f_58858_.m_121945_(direction);
            if (world.m_46805_(pos) && world.m_7702_(pos) instanceof ManaPodBlockEntity pod
                    && pod.aspect != null) {
                neighbours.add(pod.aspect);
            }
        }
        int age = m_58900_().m_61143_(ManaPodBlock.AGE);
        ManaPodGrowth.Result result = ManaPodGrowth.advance(age, aspect, neighbours, TCAspects.catalog(),
                world.m_213780_()::m_188503_);
        aspect = result.aspect();
        // The block state is rewritten, with flag 3, only when the age changes; an aspect change
        // alone relies on the dirty mark.
        if (result.age() != age) {
            world.m_7731_(f_58858_, m_58900_().m_61124_(ManaPodBlock.AGE, result.age()), 3);
        }
        m_6596_();
        // Only a ServerLevel gets the block update through changed(); any other WorldGenLevel gets
        // just the dirty mark.
        if (world instanceof ServerLevel) changed();
    }

    @Override
    public AspectAmounts revealedAspects() {
        return aspect == null || m_58900_().m_61143_(ManaPodBlock.AGE) != 7
                ? new AspectAmounts() : new AspectAmounts().add(aspect, 1);
    }

    private void changed() {
        m_6596_();
        // Sends a block update on the server only, passing the unchanged state as both old and
        // new.
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (aspect != null) tag.m_128359_("aspect", aspect.tag());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // When find yields nothing, aspect becomes null, replacing any aspect held before.
        aspect = TCAspects.catalog().find(tag.m_128461_("aspect")).orElse(null);
    }

    @Override
    public CompoundTag m_5995_() {
        // The client update tag is the full saved tag, which ManaBeanServerTests relies on to
        // restore an aspect through it.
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
