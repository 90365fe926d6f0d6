// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob f_24937_;
    protected float f_24938_;
    protected float f_24939_;
    protected double f_24941_;
    protected double f_24942_;
    protected double f_24943_;

    public LookControl(Mob mob) { this.f_24937_ = mob; }

    public void m_24960_(Entity entity, float yMax, float xMax) { m_24950_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), yMax, xMax); }
    /**
     * Uses fixed limits of 10 and 40, while Minecraft takes them from the mob's head rotation
     * speed and maximum head pitch.
     */
    public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, 10.0F, 40.0F); }
    public void m_24950_(double x, double y, double z, float yMax, float xMax) { f_24941_ = x; f_24942_ = y; f_24943_ = z; f_24938_ = yMax; f_24939_ = xMax; }
    public void setLookAt(double x, double y, double z, float yMax, float xMax) { m_24950_(x, y, z, yMax, xMax); }
    public void setLookAt(Entity entity, float yMax, float xMax) { m_24960_(entity, yMax, xMax); }
}
