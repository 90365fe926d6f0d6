// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureSet: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure;

public class StructureSet {
}
