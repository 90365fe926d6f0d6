// Stand-in for Minecraft's net.minecraft.world.phys.HitResult: only what this mod calls, with plain bodies.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }
    protected final Vec3 f_82445_;
    protected HitResult(Vec3 location) { this.f_82445_ = location; }
    public abstract Type m_6662_();
    public Vec3 m_82450_() { return f_82445_; }
    public Type getType() { return m_6662_(); }
    public Vec3 getLocation() { return f_82445_; }
}
