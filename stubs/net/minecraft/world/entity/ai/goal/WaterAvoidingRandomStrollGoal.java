// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) { super(mob, speed); }
}
