// Stand-in for Minecraft's net.minecraft.world.entity.HumanoidArm: only what this mod calls, with plain bodies.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;
    public HumanoidArm m_20828_() { return this == LEFT ? RIGHT : LEFT; }
}
