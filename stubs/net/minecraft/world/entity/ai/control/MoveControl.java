// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }

    protected final Mob f_24974_;

    public MoveControl(Mob mob) { this.f_24974_ = mob; }

    /**
     * Empty here; Minecraft's tick moves the mob.
     */
    public void m_8126_() {}
    public void tick() { m_8126_(); }
}
