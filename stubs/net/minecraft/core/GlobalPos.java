// Stand-in for Minecraft's net.minecraft.core.GlobalPos: only what this mod calls, with plain bodies.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class GlobalPos {
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;
    private GlobalPos(ResourceKey<Level> dimension, BlockPos pos) { this.dimension = dimension; this.pos = pos; }
    public static GlobalPos m_122643_(ResourceKey<Level> dimension, BlockPos pos) { return new GlobalPos(dimension, pos); }
    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) { return m_122643_(dimension, pos); }
    public ResourceKey<Level> m_122640_() { return dimension; }
    public BlockPos m_122646_() { return pos; }
    public ResourceKey<Level> dimension() { return dimension; }
    public BlockPos pos() { return pos; }
    @Override public boolean equals(Object o) { return this == o || o instanceof GlobalPos g && dimension.equals(g.dimension) && pos.equals(g.pos); }
    @Override public int hashCode() { return java.util.Objects.hash(dimension, pos); }
    @Override public String toString() { return dimension + " " + pos; }
}
