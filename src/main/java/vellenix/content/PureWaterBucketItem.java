/*
 * Supplies the bucket base class with the pure fluid and, for placement, the default state of
 * TCCleansing.PURE_WATER.
 */
package vellenix.content;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class PureWaterBucketItem extends LegacyFluidBucketItem {
    @Override
    protected Fluid fluid() {
        return TCFluids.PURE.get();
    }

    @Override
    protected BlockState placedState() {
        return TCCleansing.PURE_WATER.get().m_49966_();
    }
}
