// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource: only what this mod calls, with plain bodies.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.lighting.LevelLightEngine;

public abstract class ChunkSource implements AutoCloseable {
    /**
     * Null here; Minecraft returns the level's light engine.
     */
    public LevelLightEngine m_7827_() { return null; }
    public void close() throws java.io.IOException {}
}
