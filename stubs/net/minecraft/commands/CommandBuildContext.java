// Stand-in for Minecraft's net.minecraft.commands.CommandBuildContext: only what this mod calls, with plain bodies.
package net.minecraft.commands;

public interface CommandBuildContext {
}
