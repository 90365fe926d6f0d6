// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack: only what this mod calls, with plain bodies.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poseStack = new ArrayDeque<>();

    public PoseStack() { poseStack.add(new Pose(new Matrix4f(), new Matrix3f())); }

    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }
    public void m_252880_(float x, float y, float z) { poseStack.getLast().pose.translate(x, y, z); }
    /**
     * Scales the normal matrix by the same factors, unlike Minecraft, which applies the inverse
     * scale to normals and leaves them alone for a positive uniform scale.
     */
    public void m_85841_(float x, float y, float z) { Pose p = poseStack.getLast(); p.pose.scale(x, y, z); p.normal.scale(x, y, z); }
    public void m_252781_(Quaternionf rotation) { Pose p = poseStack.getLast(); p.pose.rotate(rotation); p.normal.rotate(rotation); }
    public void m_85836_() { Pose p = poseStack.getLast(); poseStack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal))); }
    public void m_85849_() { poseStack.removeLast(); }
    public Pose m_85850_() { return poseStack.getLast(); }
    public void m_166856_() { Pose p = poseStack.getLast(); p.pose.identity(); p.normal.identity(); }
    public void m_252931_(Matrix4f matrix) { poseStack.getLast().pose.mul(matrix); }

    public void translate(double x, double y, double z) { m_85837_(x, y, z); }
    public void translate(float x, float y, float z) { m_252880_(x, y, z); }
    public void scale(float x, float y, float z) { m_85841_(x, y, z); }
    public void mulPose(Quaternionf rotation) { m_252781_(rotation); }
    public void pushPose() { m_85836_(); }
    public void popPose() { m_85849_(); }
    public Pose last() { return m_85850_(); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;
        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }
        public Matrix4f m_252922_() { return pose; }
        public Matrix3f m_252943_() { return normal; }
        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
    }
}
