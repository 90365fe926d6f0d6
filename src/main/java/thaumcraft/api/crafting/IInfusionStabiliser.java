/*
 * Answers, for a position in a level, whether infusion is stabilised there.
 */
package thaumcraft.api.crafting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface IInfusionStabiliser {
    boolean canStabiliseInfusion(Level level, BlockPos pos);
}
