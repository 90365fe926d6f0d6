// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller: only what this mod calls, with plain bodies.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
