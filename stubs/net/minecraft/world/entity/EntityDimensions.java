// Stand-in for Minecraft's net.minecraft.world.entity.EntityDimensions: only what this mod calls, with plain bodies.
package net.minecraft.world.entity;

public class EntityDimensions {
    public final float f_20377_;
    public final float f_20378_;
    public final boolean f_20379_;

    public EntityDimensions(float width, float height, boolean fixed) { this.f_20377_ = width; this.f_20378_ = height; this.f_20379_ = fixed; }

    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height, false); }
    public static EntityDimensions m_20398_(float width, float height) { return new EntityDimensions(width, height, true); }
    public static EntityDimensions scalable(float width, float height) { return m_20395_(width, height); }
    public static EntityDimensions fixed(float width, float height) { return m_20398_(width, height); }
}
