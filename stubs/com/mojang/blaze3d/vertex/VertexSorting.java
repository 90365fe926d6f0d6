// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexSorting: only what this mod calls, with plain bodies.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting f_276450_ = new VertexSorting() { };
}
