// Stand-in for Minecraft's net.minecraft.server.level.ChunkMap: only what this mod calls, with plain bodies.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.storage.ChunkStorage;

public class ChunkMap extends ChunkStorage {
    public void m_274524_(List<ChunkAccess> chunks) {}
}
