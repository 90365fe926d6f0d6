// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Snowball: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class Snowball extends ThrowableItemProjectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) { super(type, level); }
    public Snowball(Level level, LivingEntity shooter) { super(null, shooter, level); }
    public Snowball(Level level, double x, double y, double z) { super(null, x, y, z, level); }

    /**
     * Gives null here, while Minecraft's Snowball returns the snowball item.
     */
    @Override protected Item m_7881_() { return null; }
}
