// Stand-in for Minecraft's net.minecraft.world.level.Explosion: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The indirect source is the source only if it is living, without the game's lookup of TNT and
 * projectile owners.
 */
public class Explosion {
    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY }

    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final BlockInteraction interaction;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction interaction) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.interaction = interaction;
    }

    public LivingEntity m_253049_() { return source instanceof LivingEntity living ? living : null; }
    public boolean m_254884_() { return interaction != BlockInteraction.KEEP; }
    public Vec3 getPosition() { return new Vec3(x, y, z); }
}
