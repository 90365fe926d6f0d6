// Stand-in for Minecraft's net.minecraft.world.level.levelgen.WorldgenRandom: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen;

public class WorldgenRandom extends LegacyRandomSource {
    public WorldgenRandom(long seed) { super(seed); }
}
