/*
 * Keeps one orientation number per block entity, saves it as a byte, and sends it to clients
 * through the update tag and data packet. orient stores the value, marks the entity changed and,
 * when a level is attached, pushes a block update with flag 2.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class InfusionPillarBlockEntity extends BlockEntity {
  private int orientation;

  public InfusionPillarBlockEntity(BlockPos pos, BlockState state) {
    super(TCArcane.INFUSION_PILLAR_ENTITY.get(), pos, state);
  }

  public int orientation() {
    return orientation;
  }

  public void orient(int value) {
    orientation = value;
    m_6596_();
    if (f_58857_ != null) {
      f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }
  }

  @Override
  protected void m_183515_(CompoundTag tag) {
    super.m_183515_(tag);
    // The byte cast wraps values outside -128 to 127, so orient(200) is stored as -56.
    tag.m_128344_("orientation", (byte) orientation);
  }

  @Override
  public void m_142466_(CompoundTag tag) {
    super.m_142466_(tag);
    orientation = tag.m_128445_("orientation");
  }

  @Override
  public CompoundTag m_5995_() {
    return m_187482_();
  }

  public ClientboundBlockEntityDataPacket getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.m_195640_(this);
  }

  public AABB getRenderBoundingBox() {
    // Starts from a unit box at the position, extends it one block up, and grows it one block each
    // way on x and z. At the origin it spans (-1,0,-1) to (2,2,2).
    return new AABB(f_58858_).m_82363_(0.0, 1.0, 0.0).m_82377_(1.0, 0.0, 1.0);
  }

  @Override
  public Packet m_58483_() {
    return getUpdatePacket();
  }
}
