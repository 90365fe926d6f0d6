// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Arrow: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }
    public Arrow(Level level, double x, double y, double z) { super(null, x, y, z, level); }
    public Arrow(Level level, LivingEntity shooter) { super(null, shooter, level); }

    /**
     * Gives the empty stack here, while Minecraft's Arrow returns an arrow item.
     */
    @Override protected ItemStack m_7941_() { return ItemStack.f_41583_; }
}
