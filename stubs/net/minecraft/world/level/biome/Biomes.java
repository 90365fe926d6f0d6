// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes: only what this mod calls, with plain bodies.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Keys for a small subset of the game's biomes, each built from a bare name in the biome registry.
 */
public abstract class Biomes {
    public static final ResourceKey<Biome> f_48149_ = key("deep_dark");
    public static final ResourceKey<Biome> f_48174_ = key("ocean");
    public static final ResourceKey<Biome> f_48175_ = key("deep_ocean");
    public static final ResourceKey<Biome> f_48199_ = key("the_end");
    public static final ResourceKey<Biome> f_48200_ = key("nether_wastes");
    public static final ResourceKey<Biome> f_48201_ = key("basalt_deltas");
    public static final ResourceKey<Biome> f_48202_ = key("plains");
    public static final ResourceKey<Biome> f_48203_ = key("desert");
    public static final ResourceKey<Biome> f_48205_ = key("forest");
    public static final ResourceKey<Biome> f_48206_ = key("taiga");
    public static final ResourceKey<Biome> f_48209_ = key("birch_forest");
    public static final ResourceKey<Biome> f_48222_ = key("swamp");

    private static ResourceKey<Biome> key(String name) { return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(name)); }
}
