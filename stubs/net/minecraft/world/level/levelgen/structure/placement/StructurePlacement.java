// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.placement.StructurePlacement: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure.placement;

public abstract class StructurePlacement {
}
