/*
 * Block entity that holds an OwnedDeviceAccess and stores it in the block's saved tag. Callers
 * change access() and then call changed(), which marks the entity dirty and, on the server, pushes
 * a block update whose tag carries only the owner name.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Block entity holding the owner and access list of an owned device. */
public class OwnedDeviceBlockEntity extends BlockEntity {
    private final OwnedDeviceAccess access = new OwnedDeviceAccess();

    public OwnedDeviceBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.OWNED_DEVICE_ENTITY.get(), pos, state);
    }

    public OwnedDeviceAccess access() {
        return access;
    }

    public void changed() {
        // Marks the entity dirty so the edit is written out with the chunk.
        this.m_6596_();
        // Flag 2 sends the block update to clients; client-side levels skip it.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_)
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 2);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        access.save(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        access.load(tag);
    }

    @Override
    public CompoundTag m_5995_() {
        // Only the owner is sent to clients.
        var tag = new CompoundTag();
        tag.m_128359_("owner", access.owner());
        return tag;
    }

    /**
     * create(this) fills the packet from the update tag, so clients get the owner but not the
     * access list.
     */
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
