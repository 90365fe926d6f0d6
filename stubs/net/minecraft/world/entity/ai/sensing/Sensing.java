// Stand-in for Minecraft's net.minecraft.world.entity.ai.sensing.Sensing: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) { this.mob = mob; }

    /**
     * Uncached here, unlike Minecraft.
     */
    public boolean m_148306_(Entity entity) { return mob.m_142582_(entity); }
}
