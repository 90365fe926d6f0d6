// Stand-in for Minecraft's net.minecraft.world.level.block.Rotation: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90
}
