// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.OpenDoorGoal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class OpenDoorGoal extends Goal {
    private final Mob mob;
    private final boolean closeDoor;

    public OpenDoorGoal(Mob mob, boolean closeDoor) { this.mob = mob; this.closeDoor = closeDoor; }

    /**
     * Always false, unlike Minecraft.
     */
    @Override public boolean m_8036_() { return false; }
}
