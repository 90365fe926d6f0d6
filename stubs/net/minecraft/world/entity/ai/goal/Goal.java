// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.Goal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    public enum Flag { MOVE, LOOK, JUMP, TARGET }

    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public boolean m_8036_() { return canUse(); }
    public boolean m_8045_() { return canContinueToUse(); }
    public boolean m_6767_() { return isInterruptable(); }
    public boolean m_183429_() { return requiresUpdateEveryTick(); }
    public void m_8056_() { start(); }
    public void m_8041_() { stop(); }
    public void m_8037_() { tick(); }
    public void m_7021_(EnumSet<Flag> flags) { this.flags.clear(); this.flags.addAll(flags); }
    /**
     * canUse gives false in this stub; Minecraft declares it abstract, so every real goal must
     * override it.
     */
    public boolean canUse() { return false; }
    public boolean canContinueToUse() { return m_8036_(); }
    public boolean isInterruptable() { return true; }
    public boolean requiresUpdateEveryTick() { return false; }
    public void start() {}
    public void stop() {}
    public void tick() {}
    public void setFlags(EnumSet<Flag> flags) { m_7021_(flags); }
}
