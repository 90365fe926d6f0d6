// Stand-in for Minecraft's net.minecraft.tags.DamageTypeTags: only what this mod calls, with plain bodies.
package net.minecraft.tags;

public interface DamageTypeTags {
TagKey<net.minecraft.world.damagesource.DamageType> IS_PROJECTILE = TagKey.m_203882_(net.minecraft.core.registries.Registries.f_268580_, new net.minecraft.resources.ResourceLocation("minecraft", "is_projectile"));
/**
 * Field names stand as tag paths from here on, unlike Minecraft's real damage type tag names.
 */
TagKey<net.minecraft.world.damagesource.DamageType> f_268415_ = TagKey.m_203882_(net.minecraft.core.registries.Registries.f_268580_, new net.minecraft.resources.ResourceLocation("minecraft", "f_268415_"));
TagKey<net.minecraft.world.damagesource.DamageType> f_268490_ = TagKey.m_203882_(net.minecraft.core.registries.Registries.f_268580_, new net.minecraft.resources.ResourceLocation("minecraft", "f_268490_"));
TagKey<net.minecraft.world.damagesource.DamageType> f_268524_ = TagKey.m_203882_(net.minecraft.core.registries.Registries.f_268580_, new net.minecraft.resources.ResourceLocation("minecraft", "f_268524_"));
TagKey<net.minecraft.world.damagesource.DamageType> f_268745_ = TagKey.m_203882_(net.minecraft.core.registries.Registries.f_268580_, new net.minecraft.resources.ResourceLocation("minecraft", "f_268745_"));
TagKey<net.minecraft.world.damagesource.DamageType> f_276146_ = TagKey.m_203882_(net.minecraft.core.registries.Registries.f_268580_, new net.minecraft.resources.ResourceLocation("minecraft", "f_276146_"));
}
