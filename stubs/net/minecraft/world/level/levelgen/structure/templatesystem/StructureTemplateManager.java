// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
