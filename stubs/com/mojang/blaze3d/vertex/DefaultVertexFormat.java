// Stand-in for Minecraft's com.mojang.blaze3d.vertex.DefaultVertexFormat: only what this mod calls, with plain bodies.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /**
     * All five are empty, interchangeable objects here; Minecraft's formats differ.
     */
    public static final VertexFormat f_85812_ = new VertexFormat();
    public static final VertexFormat f_85815_ = new VertexFormat();
    public static final VertexFormat f_85817_ = new VertexFormat();
    public static final VertexFormat f_85819_ = new VertexFormat();
    public static final VertexFormat f_85820_ = new VertexFormat();
}
