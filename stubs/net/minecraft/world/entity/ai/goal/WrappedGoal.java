// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WrappedGoal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean isRunning;

    public WrappedGoal(int priority, Goal goal) { this.priority = priority; this.goal = goal; }

    @Override public boolean m_8036_() { return goal.m_8036_(); }
    @Override public boolean m_8045_() { return goal.m_8045_(); }
    /**
     * Starts again even when running; Minecraft's wrapper skips a repeat start.
     */
    @Override public void m_8056_() { isRunning = true; goal.m_8056_(); }
    @Override public void m_8041_() { isRunning = false; goal.m_8041_(); }
    @Override public void m_8037_() { goal.m_8037_(); }
    public Goal m_26015_() { return goal; }
}
