// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeListBuilder: only what this mod calls, with plain bodies.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;
    private boolean mirror;

    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }
    public static CubeListBuilder create() { return m_171558_(); }
    public CubeListBuilder m_171514_(int xTexOffs, int yTexOffs) { this.xTexOffs = xTexOffs; this.yTexOffs = yTexOffs; return this; }
    public CubeListBuilder m_171480_() { return m_171555_(true); }
    public CubeListBuilder m_171555_(boolean mirror) { this.mirror = mirror; return this; }
    public CubeListBuilder m_171481_(float x, float y, float z, float w, float h, float d) { cubes.add(new ModelPart.Cube(x, y, z, x + w, y + h, z + d)); return this; }
    /**
     * Deformation, texture offset and mirror are ignored here; Minecraft grows the box and maps
     * its UVs with them.
     */
    public CubeListBuilder m_171488_(float x, float y, float z, float w, float h, float d, CubeDeformation deformation) { return m_171481_(x, y, z, w, h, d); }
    public CubeListBuilder mirror() { return m_171480_(); }
    List<ModelPart.Cube> cubes() { return cubes; }
}
