// Stand-in for Minecraft's net.minecraft.world.level.material.PushReaction: only what this mod calls, with plain bodies.
package net.minecraft.world.level.material;

public enum PushReaction { NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY }
