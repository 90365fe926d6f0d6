// Stand-in for Minecraft's net.minecraft.core.HolderOwner: only what this mod calls, with plain bodies.
package net.minecraft.core;

public interface HolderOwner<T> {
}
