// Stand-in for Minecraft's net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists: only what this mod calls, with plain bodies.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MultiNoiseBiomeSourceParameterLists {
    public static final ResourceKey<MultiNoiseBiomeSourceParameterList> f_273878_ = ResourceKey.m_135785_(Registries.f_273919_, new ResourceLocation("overworld"));
}
