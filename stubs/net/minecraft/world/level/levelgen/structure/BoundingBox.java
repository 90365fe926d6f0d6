// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.BoundingBox: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Vec3i;

public class BoundingBox {
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    /**
     * Inverted bounds are swapped silently here. Minecraft swaps them too, but it logs an error
     * and throws when run in a development environment.
     */
    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = Math.min(minX, maxX); this.minY = Math.min(minY, maxY); this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX); this.maxY = Math.max(minY, maxY); this.maxZ = Math.max(minZ, maxZ);
    }

    public boolean m_71051_(Vec3i pos) { return pos.m_123341_() >= minX && pos.m_123341_() <= maxX && pos.m_123343_() >= minZ && pos.m_123343_() <= maxZ && pos.m_123342_() >= minY && pos.m_123342_() <= maxY; }
    public boolean m_71049_(BoundingBox o) { return maxX >= o.minX && minX <= o.maxX && maxZ >= o.minZ && minZ <= o.maxZ && maxY >= o.minY && minY <= o.maxY; }
    public int m_162395_() { return minX; }
    public int m_162396_() { return minY; }
    public int m_162398_() { return minZ; }
    public int m_162399_() { return maxX; }
    public int m_162400_() { return maxY; }
    public int m_162401_() { return maxZ; }
    public int m_71056_() { return maxX - minX + 1; }
    public int m_71057_() { return maxY - minY + 1; }
    public int m_71058_() { return maxZ - minZ + 1; }
    @Override public boolean equals(Object o) { return o instanceof BoundingBox b && b.minX == minX && b.minY == minY && b.minZ == minZ && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ; }
    @Override public int hashCode() { return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ); }
}
