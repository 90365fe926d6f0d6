// Stand-in for Minecraft's net.minecraft.server.level.WorldGenRegion: only what this mod calls, with plain bodies.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkPos center;

    public WorldGenRegion(ServerLevel level, ChunkPos center) { this.level = level; this.center = center; }
    public ServerLevel m_6018_() { return level; }
    public ChunkPos m_143488_() { return center; }
}
