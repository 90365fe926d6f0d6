// Stand-in for Minecraft's net.minecraft.client.model.geom.PartPose: only what this mod calls, with plain bodies.
package net.minecraft.client.model.geom;

public class PartPose {
    public static final PartPose f_171404_ = new PartPose(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
    public final float f_171405_;
    public final float f_171406_;
    public final float f_171407_;
    public final float f_171408_;
    public final float f_171409_;
    public final float f_171410_;

    private PartPose(float x, float y, float z, float xRot, float yRot, float zRot) { f_171405_ = x; f_171406_ = y; f_171407_ = z; f_171408_ = xRot; f_171409_ = yRot; f_171410_ = zRot; }

    public static PartPose m_171419_(float x, float y, float z) { return new PartPose(x, y, z, 0.0F, 0.0F, 0.0F); }
    public static PartPose m_171430_(float xRot, float yRot, float zRot) { return new PartPose(0.0F, 0.0F, 0.0F, xRot, yRot, zRot); }
    public static PartPose m_171423_(float x, float y, float z, float xRot, float yRot, float zRot) { return new PartPose(x, y, z, xRot, yRot, zRot); }
    public static PartPose offset(float x, float y, float z) { return m_171419_(x, y, z); }
    public static PartPose rotation(float xRot, float yRot, float zRot) { return m_171430_(xRot, yRot, zRot); }
}
