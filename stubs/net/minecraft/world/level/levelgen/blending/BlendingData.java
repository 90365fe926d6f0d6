// Stand-in for Minecraft's net.minecraft.world.level.levelgen.blending.BlendingData: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.blending;

public class BlendingData {
}
