// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageTypes: only what this mod calls, with plain bodies.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> f_268631_ = key("in_fire");
    ResourceKey<DamageType> f_268468_ = key("on_fire");
    ResourceKey<DamageType> f_268546_ = key("lava");
    ResourceKey<DamageType> f_268612_ = key("in_wall");
    ResourceKey<DamageType> f_268722_ = key("drown");
    ResourceKey<DamageType> f_268515_ = key("starve");
    ResourceKey<DamageType> f_268440_ = key("cactus");
    ResourceKey<DamageType> f_268671_ = key("fall");
    ResourceKey<DamageType> f_268724_ = key("out_of_world");
    ResourceKey<DamageType> f_268433_ = key("generic");
    ResourceKey<DamageType> f_268530_ = key("magic");
    ResourceKey<DamageType> f_268493_ = key("wither");
    ResourceKey<DamageType> f_268659_ = key("freeze");
    ResourceKey<DamageType> f_268464_ = key("mob_attack");
    ResourceKey<DamageType> f_268566_ = key("player_attack");
    ResourceKey<DamageType> f_268739_ = key("arrow");
    ResourceKey<DamageType> f_268556_ = key("thrown");
    ResourceKey<DamageType> f_268684_ = key("mob_projectile");
    ResourceKey<DamageType> f_268441_ = key("thorns");
    ResourceKey<DamageType> f_268585_ = key("explosion");
    ResourceKey<DamageType> f_268425_ = key("indirect_magic");

    private static ResourceKey<DamageType> key(String name) { return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(name)); }
}
