// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem: only what this mod calls, with plain bodies.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public class RenderSystem {
    private static final PoseStack modelViewStack = new PoseStack();
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.f_276450_;
    private static ShaderInstance shader;
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final int[] shaderTextures = new int[12];

    /**
     * These setters do nothing, where Minecraft's change GL state on the render thread.
     */
    public static void enableBlend() { }
    public static void disableBlend() { }
    public static void defaultBlendFunc() { }
    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) { }
    public static void blendFunc(int source, int dest) { }
    public static void blendFuncSeparate(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest, GlStateManager.SourceFactor sourceAlpha, GlStateManager.DestFactor destAlpha) { }
    public static void blendFuncSeparate(int source, int dest, int sourceAlpha, int destAlpha) { }
    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) { }
    public static void depthFunc(int function) { }
    public static void depthMask(boolean flag) { }
    public static void enableCull() { }
    public static void disableCull() { }
    public static void enableDepthTest() { }
    public static void disableDepthTest() { }
    public static void viewport(int x, int y, int width, int height) { }
    /**
     * Uploads nothing; Minecraft's pushes the model-view matrix to the shader.
     */
    public static void applyModelViewMatrix() { }
    public static void resetTextureMatrix() { }
    public static PoseStack getModelViewStack() { return modelViewStack; }
    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }
    public static VertexSorting getVertexSorting() { return vertexSorting; }
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) { projectionMatrix = matrix; vertexSorting = sorting; }
    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static ShaderInstance getShader() { return shader; }
    /**
     * Ignores the texture, so getShaderTexture keeps the unit's earlier id; Minecraft's binds the
     * texture and records its id.
     */
    public static void setShaderTexture(int unit, ResourceLocation texture) { }
    public static void setShaderTexture(int unit, int texture) { shaderTextures[unit] = texture; }
    public static int getShaderTexture(int unit) { return shaderTextures[unit]; }
    public static float[] getShaderColor() { return shaderColor; }
}
