// Stand-in for TerraBlender's terrablender.worldgen.IExtendedParameterList: only what this mod calls, with plain bodies.
package terrablender.worldgen;

import net.minecraft.core.RegistryAccess;
import terrablender.api.RegionType;

public interface IExtendedParameterList<T> {
    void initializeForTerraBlender(RegistryAccess registryAccess, RegionType regionType, long seed);
    boolean isInitialized();
    T findValuePositional(net.minecraft.world.level.biome.Climate.TargetPoint target, int x, int y, int z);
}
