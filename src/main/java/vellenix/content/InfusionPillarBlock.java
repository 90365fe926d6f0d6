/*
 * Builds one half of a two-part block, chosen by a constructor flag. The lower half gets a block
 * entity and animated entity rendering. The upper half is invisible and has no block entity. One
 * shape override returns a half-height box, placed one block lower for the upper half; the other
 * returns a full cube. Block event id 1 plays local sparkle and level-event effects.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import vellenix.client.ClientFocusEffects;

public class InfusionPillarBlock extends BaseEntityBlock {
  private final boolean upper;

  public InfusionPillarBlock(boolean upper) {
    // Both halves get identical properties, so only the flag tells them apart.
    super(BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 15.0F).m_60999_().m_60955_());
    this.upper = upper;
  }

  @Override
  public RenderShape m_7514_(BlockState state) {
    return upper ? RenderShape.INVISIBLE : RenderShape.ENTITYBLOCK_ANIMATED;
  }

  @Override
  public BlockEntity m_142194_(BlockPos pos, BlockState state) {
    return upper ? null : new InfusionPillarBlockEntity(pos, state);
  }

  @Override
  public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    // Box coordinates are in sixteenths of a block. The lower half spans y 0 to 8 of its own
    // block, and the upper half spans y -16 to -8, the bottom half of the block beneath it.
    return Block.m_49796_(0.0, upper ? -16 : 0, 0.0, 16.0, upper ? -8 : 8, 16.0);
  }

  @Override
  public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    return Shapes.m_83144_();
  }

  @Override
  public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int data) {
    if (id != 1) {
      return super.m_8133_(state, level, pos, id, data);
    }
    // Effects run only when the level's f_46443_ flag is set, but true is returned either way, so
    // id 1 always counts as handled.
    if (level.f_46443_) {
      ClientFocusEffects.blockSparkle(level, pos, 0xB680FF);
      level.m_46796_(2001, pos, Block.m_49956_(Blocks.f_50222_.m_49966_()));
    }
    return true;
  }
}
