// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrownEnderpearl: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class ThrownEnderpearl extends ThrowableItemProjectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) { super(type, level); }
    public ThrownEnderpearl(Level level, LivingEntity shooter) { super(EntityType.f_20484_, shooter, level); }

    /**
     * Gives null here, while Minecraft returns the ender pearl item.
     */
    @Override protected Item m_7881_() { return null; }
}
