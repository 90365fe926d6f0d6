// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrowableItemProjectile: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    private ItemStack item = ItemStack.f_41583_;

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }
    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z, Level level) { super(type, x, y, z, level); }
    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) { super(type, shooter, level); }

    protected abstract Item m_7881_();
}
