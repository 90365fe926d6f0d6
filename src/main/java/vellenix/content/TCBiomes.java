/*
 * Holds resource keys for four biomes in the thaumcraft namespace and checks whether the biome at
 * a position is the tainted land.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;

public class TCBiomes {
    public static final ResourceKey<Biome> MAGICAL_FOREST = ResourceKey.m_135785_(
        Registries.f_256952_, ResourceLocation.parse("thaumcraft:magical_forest"));
    public static final ResourceKey<Biome> TAINTED_LAND = ResourceKey.m_135785_(
        Registries.f_256952_, ResourceLocation.parse("thaumcraft:tainted_land"));
    public static final ResourceKey<Biome> OUTER_LANDS = ResourceKey.m_135785_(
        Registries.f_256952_, ResourceLocation.parse("thaumcraft:outer_lands"));
    public static final ResourceKey<Biome> EERIE = ResourceKey.m_135785_(
        Registries.f_256952_, ResourceLocation.parse("thaumcraft:eerie"));

    private TCBiomes() {
    }

    public static boolean isTainted(LevelReader level, BlockPos pos) {
        // Matches the biome holder at pos against the TAINTED_LAND key, so no other biome counts
        // as tainted.
        return level.m_204166_(pos).m_203565_(TAINTED_LAND);
    }
}
