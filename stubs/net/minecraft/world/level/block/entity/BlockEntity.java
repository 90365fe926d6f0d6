// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

public class BlockEntity implements ICapabilityProvider {
    private final BlockEntityType<?> type;
    protected Level f_58857_;
    protected Level level;
    protected final BlockPos f_58858_;
    protected final BlockPos worldPosition;
    protected boolean f_58859_;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { this.type = type; this.f_58858_ = pos; this.worldPosition = pos; this.blockState = state; }

    /**
     * Always null here, unlike Minecraft, which builds the entity named by the tag's id.
     */
    public static BlockEntity m_155241_(BlockPos pos, BlockState state, CompoundTag tag) { return null; }

    public Level m_58904_() { return f_58857_; }
    public void m_142339_(Level level) { this.f_58857_ = level; this.level = level; }
    public BlockPos m_58899_() { return f_58858_; }
    public BlockPos getBlockPos() { return f_58858_; }
    public BlockState m_58900_() { return blockState; }
    public BlockState getBlockState() { return blockState; }
    public void m_155250_(BlockState state) { this.blockState = state; }
    /**
     * Empty here; Minecraft marks the chunk unsaved and updates neighbouring comparators.
     */
    public void m_6596_() {}
    public void setChanged() { m_6596_(); }
    public boolean m_58901_() { return f_58859_; }
    public void m_7651_() { this.f_58859_ = true; invalidateCaps(); }
    public void m_6339_() { this.f_58859_ = false; }
    public boolean m_7531_(int id, int type) { return false; }

    public void m_142466_(CompoundTag tag) { load(tag); }
    public void load(CompoundTag tag) {}
    protected void m_183515_(CompoundTag tag) { saveAdditional(tag); }
    protected void saveAdditional(CompoundTag tag) {}
    public CompoundTag m_187480_() { CompoundTag tag = new CompoundTag(); m_183515_(tag); return tag; }
    public CompoundTag saveWithoutMetadata() { return m_187480_(); }
    /**
     * The id and position keys that Minecraft adds are left out here.
     */
    public CompoundTag m_187482_() { return m_187480_(); }
    public CompoundTag m_5995_() { return getUpdateTag(); }
    public CompoundTag getUpdateTag() { return new CompoundTag(); }
    public Packet<ClientGamePacketListener> m_58483_() { return getUpdatePacket(); }
    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }

    /**
     * Ignores the packet, unlike Forge, which loads its tag when present.
     */
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {}
    public void onLoad() {}
    public void onChunkUnloaded() {}
    public void invalidateCaps() {}
    public void reviveCaps() {}
    /**
     * Null here; Forge computes a box around the block.
     */
    public AABB getRenderBoundingBox() { return null; }
    @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) { return LazyOptional.empty(); }
}
