// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.JumpControl: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
    private final Mob mob;
    protected boolean f_24897_;

    public JumpControl(Mob mob) { this.mob = mob; }

    public void m_24901_() { f_24897_ = true; }
}
