// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected Path f_26496_;
    protected double f_26497_;
    protected NodeEvaluator f_26508_;

    public PathNavigation(Mob mob, Level level) { this.f_26494_ = mob; this.f_26495_ = level; }

    protected abstract PathFinder m_5532_(int range);
    public void m_26517_(double speed) { this.f_26497_ = speed; }
    /**
     * Path searches return null here, so moving to coordinates or an entity fails; Minecraft
     * computes a path.
     */
    public Path m_7864_(BlockPos pos, int accuracy) { return null; }
    public Path m_6570_(Entity entity, int accuracy) { return null; }
    public Path m_26524_(double x, double y, double z, int accuracy) { return null; }
    public boolean m_26519_(double x, double y, double z, double speed) { return m_26536_(m_26524_(x, y, z, 1), speed); }
    public boolean m_5624_(Entity entity, double speed) { return m_26536_(m_6570_(entity, 1), speed); }
    /**
     * Accepts any non-null path, even a finished one that Minecraft's version rejects.
     */
    public boolean m_26536_(Path path, double speed) { this.f_26496_ = path; this.f_26497_ = speed; return path != null; }
    public Path m_26570_() { return f_26496_; }
    public boolean m_26571_() { return f_26496_ == null || f_26496_.m_77392_(); }
    public void m_26573_() { f_26496_ = null; }
    public void m_7008_(boolean canFloat) {}
    public boolean isDone() { return m_26571_(); }
    public void stop() { m_26573_(); }
    public boolean moveTo(double x, double y, double z, double speed) { return m_26519_(x, y, z, speed); }
    public boolean moveTo(Entity entity, double speed) { return m_5624_(entity, speed); }
}
