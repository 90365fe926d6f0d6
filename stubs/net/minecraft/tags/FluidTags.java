// Stand-in for Minecraft's net.minecraft.tags.FluidTags: only what this mod calls, with plain bodies.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    private static TagKey<Fluid> t(String name) { return TagKey.m_203882_(Registries.f_256808_, new ResourceLocation("minecraft", name)); }
    /**
     * Paths repeat field names, unlike Minecraft.
     */
    public static final TagKey<Fluid> f_13131_ = t("f_13131_");
    public static final TagKey<Fluid> f_13132_ = t("f_13132_");
}
