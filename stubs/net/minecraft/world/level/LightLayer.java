// Stand-in for Minecraft's net.minecraft.world.level.LightLayer: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
