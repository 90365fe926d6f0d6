package vellenix.content;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

/** Bucket of Liquid Death; places a Liquid Death block at level 4. */
public class LiquidDeathBucketItem extends LegacyFluidBucketItem {

  @Override
  protected Fluid fluid() {
    return TCFluids.DEATH.get();
  }

  @Override
  protected BlockState placedState() {
    // Placing at level 4 makes the block full again, so it can be picked back up.
    return TCArcane.LIQUID_DEATH.get().m_49966_().m_61124_(FiniteFluidBlock.QUANTA, 4);
  }
}
