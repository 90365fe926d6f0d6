// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: only what this mod calls, with plain bodies.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) { this.damageTypes = registries.m_175515_(Registries.f_268580_); }

    public DamageSource m_269079_(ResourceKey<DamageType> key) { return new DamageSource(damageTypes.m_246971_(key)); }
    public DamageSource m_268998_(ResourceKey<DamageType> key, Entity entity) { return new DamageSource(damageTypes.m_246971_(key), entity); }
    public DamageSource m_269298_(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(damageTypes.m_246971_(key), direct, causing); }

    /**
     * This and the other no-argument methods build a new DamageSource on every call, while
     * Minecraft returns one instance built in its constructor, so identity comparisons differ.
     */
    public DamageSource m_269387_() { return m_269079_(DamageTypes.f_268631_); }
    public DamageSource m_269549_() { return m_269079_(DamageTypes.f_268468_); }
    public DamageSource m_269233_() { return m_269079_(DamageTypes.f_268546_); }
    public DamageSource m_269063_() { return m_269079_(DamageTypes.f_268722_); }
    public DamageSource m_269064_() { return m_269079_(DamageTypes.f_268515_); }
    public DamageSource m_268989_() { return m_269079_(DamageTypes.f_268671_); }
    public DamageSource m_269341_() { return m_269079_(DamageTypes.f_268724_); }
    public DamageSource m_269264_() { return m_269079_(DamageTypes.f_268433_); }
    public DamageSource m_269425_() { return m_269079_(DamageTypes.f_268530_); }
    public DamageSource m_269251_() { return m_269079_(DamageTypes.f_268493_); }
    public DamageSource m_269325_() { return m_269079_(DamageTypes.f_268659_); }
    public DamageSource m_287172_() { return m_269079_(DamageTypes.f_268724_); }
    public DamageSource m_269333_(LivingEntity mob) { return m_268998_(DamageTypes.f_268464_, mob); }
    public DamageSource m_269075_(Player player) { return m_268998_(DamageTypes.f_268566_, player); }
    public DamageSource m_269418_(AbstractArrow arrow, Entity owner) { return m_269298_(DamageTypes.f_268739_, arrow, owner); }
    public DamageSource m_269104_(Entity projectile, Entity owner) { return m_269298_(DamageTypes.f_268556_, projectile, owner); }
    public DamageSource m_269390_(Entity direct, Entity owner) { return m_269298_(DamageTypes.f_268425_, direct, owner); }
    public DamageSource m_269374_(Entity entity) { return m_268998_(DamageTypes.f_268441_, entity); }
    public DamageSource thrown(Entity projectile, Entity owner) { return m_269104_(projectile, owner); }
    public DamageSource mobAttack(LivingEntity mob) { return m_269333_(mob); }
    public DamageSource magic() { return m_269425_(); }
}
