// Stand-in for Minecraft's net.minecraft.server.level.FullChunkStatus: only what this mod calls, with plain bodies.
package net.minecraft.server.level;

public enum FullChunkStatus {
    INACCESSIBLE, FULL, BLOCK_TICKING, ENTITY_TICKING;

    public boolean m_287205_(FullChunkStatus other) { return ordinal() >= other.ordinal(); }
}
