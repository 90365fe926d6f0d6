/*
 * Maps a null fluid to Fluids.f_76191_ and returns any other fluid unchanged.
 */
package vellenix.compat;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class BucketTooltipFluids {
    public static Fluid forTooltip(Fluid fluid) {
        return fluid == null ? Fluids.f_76191_ : fluid;
    }
}
