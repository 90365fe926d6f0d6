// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer: only what this mod calls, with plain bodies.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);
    VertexConsumer m_7421_(float u, float v);
    VertexConsumer m_7122_(int u, int v);
    VertexConsumer m_7120_(int u, int v);
    VertexConsumer m_5601_(float x, float y, float z);
    void m_5752_();
    void m_7404_(int red, int green, int blue, int alpha);
    void m_141991_();

    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) { return m_6122_((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F)); }
    default VertexConsumer m_193479_(int argb) { return m_6122_(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24); }
    default VertexConsumer m_85969_(int light) { return m_7120_(light & 65535, light >> 16 & 65535); }
    default VertexConsumer m_86008_(int overlay) { return m_7122_(overlay & 65535, overlay >> 16 & 65535); }
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector3f v = matrix.transformPosition(x, y, z, new Vector3f());
        return m_5483_(v.x(), v.y(), v.z());
    }
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        Vector3f v = matrix.transform(x, y, z, new Vector3f());
        return m_5601_(v.x(), v.y(), v.z());
    }
    /**
     * Does nothing in this stub, unlike Minecraft, which writes each of the quad's vertices with
     * the given colour, light and overlay.
     */
    default void m_85987_(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, int light, int overlay) { }

    default VertexConsumer vertex(double x, double y, double z) { return m_5483_(x, y, z); }
    default VertexConsumer vertex(Matrix4f matrix, float x, float y, float z) { return m_252986_(matrix, x, y, z); }
    default VertexConsumer color(int red, int green, int blue, int alpha) { return m_6122_(red, green, blue, alpha); }
    default VertexConsumer color(float red, float green, float blue, float alpha) { return m_85950_(red, green, blue, alpha); }
    default VertexConsumer color(int argb) { return m_193479_(argb); }
    default VertexConsumer uv(float u, float v) { return m_7421_(u, v); }
    default VertexConsumer uv2(int light) { return m_85969_(light); }
    default VertexConsumer uv2(int u, int v) { return m_7120_(u, v); }
    default VertexConsumer overlayCoords(int overlay) { return m_86008_(overlay); }
    default VertexConsumer overlayCoords(int u, int v) { return m_7122_(u, v); }
    default VertexConsumer normal(float x, float y, float z) { return m_5601_(x, y, z); }
    default VertexConsumer normal(Matrix3f matrix, float x, float y, float z) { return m_252939_(matrix, x, y, z); }
    default void endVertex() { m_5752_(); }
}
