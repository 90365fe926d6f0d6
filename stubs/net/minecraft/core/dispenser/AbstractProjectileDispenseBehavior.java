// Stand-in for Minecraft's net.minecraft.core.dispenser.AbstractProjectileDispenseBehavior: only what this mod calls, with plain bodies.
package net.minecraft.core.dispenser;

import net.minecraft.core.Position;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Nothing here spawns or shoots the projectile, unlike Minecraft's class, which does.
 */
public abstract class AbstractProjectileDispenseBehavior extends DefaultDispenseItemBehavior {
    protected abstract Projectile m_6895_(Level level, Position position, ItemStack stack);
}
