// Stand-in for Minecraft's net.minecraft.world.level.LevelSimulatedReader: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

/**
 * Declares none of Minecraft's block-state checks.
 */
public interface LevelSimulatedReader {
}
