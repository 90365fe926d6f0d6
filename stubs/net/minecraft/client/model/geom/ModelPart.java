// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart: only what this mod calls, with plain bodies.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) { this.cubes = cubes; this.children = children; }

    public void m_233560_(PartPose pose) { this.initialPose = pose; }
    public void m_233569_() { m_171322_(initialPose); }
    public void m_171322_(PartPose pose) { f_104200_ = pose.f_171405_; f_104201_ = pose.f_171406_; f_104202_ = pose.f_171407_; f_104203_ = pose.f_171408_; f_104204_ = pose.f_171409_; f_104205_ = pose.f_171410_; f_233553_ = f_233554_ = f_233555_ = 1.0F; }
    public void m_104315_(ModelPart other) { f_104203_ = other.f_104203_; f_104204_ = other.f_104204_; f_104205_ = other.f_104205_; f_104200_ = other.f_104200_; f_104201_ = other.f_104201_; f_104202_ = other.f_104202_; }
    public ModelPart m_171324_(String name) { ModelPart part = children.get(name); if (part == null) throw new NoSuchElementException("Can't find part " + name); return part; }
    public ModelPart getChild(String name) { return m_171324_(name); }
    public void m_104227_(float x, float y, float z) { f_104200_ = x; f_104201_ = y; f_104202_ = z; }
    public void m_104301_(PoseStack pose, VertexConsumer consumer, int light, int overlay) { m_104306_(pose, consumer, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F); }
    /**
     * Draws nothing here; Minecraft skips invisible parts and otherwise draws the cubes and
     * children under this part's transform.
     */
    public void m_104306_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) { }
    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay) { m_104301_(pose, consumer, light, overlay); }
    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) { m_104306_(pose, consumer, light, overlay, red, green, blue, alpha); }
    /**
     * Only translates here; Minecraft also applies the part's rotations and scales.
     */
    public void m_104299_(PoseStack pose) { pose.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F); }
    public Stream<ModelPart> m_171331_() { return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_)); }
    public List<Cube> cubes() { return new ArrayList<>(cubes); }

    public static class Cube {
        public final float f_104335_;
        public final float f_104336_;
        public final float f_104337_;
        public final float f_104338_;
        public final float f_104339_;
        public final float f_104340_;
        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) { f_104335_ = minX; f_104336_ = minY; f_104337_ = minZ; f_104338_ = maxX; f_104339_ = maxY; f_104340_ = maxZ; }
    }
}
