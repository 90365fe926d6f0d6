// Stand-in for Minecraft's net.minecraft.world.entity.AgeableMob: only what this mod calls, with plain bodies.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    public abstract AgeableMob m_142606_(ServerLevel level, AgeableMob partner);
    public int m_146764_() { return age; }
    /**
     * Only stores the age, while Minecraft also updates the synced baby flag when the sign
     * changes.
     */
    public void m_146762_(int age) { this.age = age; }
    @Override public boolean m_6162_() { return age < 0; }
    @Override public void m_6863_(boolean baby) { age = baby ? -24000 : 0; }
}
