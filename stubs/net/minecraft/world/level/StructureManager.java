// Stand-in for Minecraft's net.minecraft.world.level.StructureManager: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

/**
 * Empty here; none of Minecraft's structure lookups exist.
 */
public class StructureManager {
}
