// Stand-in for Minecraft's net.minecraft.world.level.GameType: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
