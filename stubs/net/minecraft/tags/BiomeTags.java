// Stand-in for Minecraft's net.minecraft.tags.BiomeTags: only what this mod calls, with plain bodies.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class BiomeTags {
    private static TagKey<Biome> t(String name) { return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", name)); }
    /**
     * Field names serve as tag paths, unlike Minecraft's real names.
     */
    public static final TagKey<Biome> f_207603_ = t("f_207603_");
    public static final TagKey<Biome> f_207612_ = t("f_207612_");
    public static final TagKey<Biome> f_215817_ = t("f_215817_");
    public static final TagKey<Biome> f_215818_ = t("f_215818_");
}
