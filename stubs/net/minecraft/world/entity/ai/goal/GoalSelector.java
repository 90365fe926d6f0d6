// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }
    /**
     * Removes without stopping a running match, unlike Minecraft, which stops it first.
     */
    public void m_25363_(Goal goal) { availableGoals.removeIf(w -> w.m_26015_() == goal); }
    public void m_262460_(Predicate<Goal> filter) { availableGoals.removeIf(w -> filter.test(w.m_26015_())); }
    public Set<WrappedGoal> m_148105_() { return availableGoals; }
    public void addGoal(int priority, Goal goal) { m_25352_(priority, goal); }
}
