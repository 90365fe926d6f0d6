// Stand-in for Minecraft's net.minecraft.client.Camera: only what this mod calls, with plain bodies.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();
    private Entity entity;
    private boolean detached;
    private float xRot;
    private float yRot;

    public Vec3 m_90583_() { return position; }
    public Quaternionf m_253121_() { return rotation; }
    public Entity m_90592_() { return entity; }
    public boolean m_90594_() { return detached; }
    public NearPlane m_167684_() { return new NearPlane(); }
    public Vec3 getPosition() { return m_90583_(); }
    public Quaternionf rotation() { return m_253121_(); }
    public Entity getEntity() { return m_90592_(); }
    public boolean isDetached() { return m_90594_(); }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }

    public static class NearPlane {
        /**
         * Always the origin in this stub; Minecraft gives a point on the near plane worked out
         * from the camera's position and facing.
         */
        public Vec3 m_167695_(float x, float y) { return Vec3.f_82478_; }
    }
}
