// Stand-in for Minecraft's net.minecraft.client.renderer.culling.Frustum: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.culling;

import org.joml.Matrix4f;

public class Frustum {
    /**
     * Matrices ignored here.
     */
    public Frustum(Matrix4f frustum, Matrix4f projection) { }
}
