/*
 * Clears a golem's work and target selectors, then fills them according to its setup. A golem with
 * mobile bindings gets only a container goal, and a custom task installs its own goals. Otherwise
 * the core type picks a group of work goals, where a lower priority number wins. Every core path
 * then adds shared door, return-home, look-at-player and random-look goals at priorities 5 to 8,
 * while a null core leaves both selectors empty.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;

import thaumcraft.api.golems.GolemApi;

/** Builds the priority-ordered standard goal set for one golem. */
public class GolemTaskSet
{
    private GolemTaskSet() {}

    /**
     * Removes every goal from the selector, so calling install again replaces the goals instead of
     * adding a second set.
     */
    static void stopAndRemoveGoals(GoalSelector selector)
    {
        // Copy the goals first so removal does not modify the set being iterated.
        List<Goal> goals = selector.m_148105_().stream().map(WrappedGoal::m_26015_).toList();
        goals.forEach(selector::m_25363_);
    }

    /**
     * Work goals and target goals are always cleared first.
     */
    public static void install(GolemWorkHost host, GoalSelector work, GoalSelector targets)
    {
        stopAndRemoveGoals(work);
        stopAndRemoveGoals(targets);
        if (host instanceof GolemEntity moving && moving.mobileBindings())
        {
            // The target is cleared, because no target goals are installed on this path.
            moving.m_6710_(null);
            work.m_25352_(0, new GolemMobileContainerGoal(moving));
            return;
        }
        if (host.configuration().customTask() != null && host instanceof GolemEntity entity)
        {
            // If no task is registered under the configured name, both selectors stay empty.
            GolemApi.task(host.configuration().customTask()).ifPresent(task ->
                    task.install(entity, work, targets));
            return;
        }
        // Creeper avoidance is added at priority 0 for every core.
        GolemCoreType core = host.configuration().core(); if (core == null) return;
        work.m_25352_(0, new GolemAvoidCreeperGoal(host));
        switch (core)
        {
            case FILL -> { work.m_25352_(0, new GolemHomeReplaceGoal(host)); work.m_25352_(1, new GolemHomePlaceGoal(host)); work.m_25352_(2, new GolemHomeDropGoal(host)); work.m_25352_(3, new GolemFillTakeGoal(host)); work.m_25352_(4, new GolemFillTravelGoal(host)); }
            case EMPTY -> { work.m_25352_(0, new GolemHomeReplaceGoal(host)); work.m_25352_(1, new GolemEmptyPlaceGoal(host)); work.m_25352_(2, new GolemEmptyDropGoal(host)); work.m_25352_(3, new GolemEmptyTravelGoal(host)); work.m_25352_(4, new GolemHomeTakeGoal(host, false)); }
            case GATHER -> { work.m_25352_(0, new GolemHomeReplaceGoal(host)); work.m_25352_(1, new GolemHomePlaceGoal(host)); work.m_25352_(2, new GolemGatherGoal(host)); }
            case HARVEST -> work.m_25352_(2, new GolemHarvestGoal(host));
            // The dart goal is added only with the 'R' decoration. Guards first answer whoever
            // hurt them and then scan with the non-butcher rules, while butchers only scan with
            // the butcher rules.
            case GUARD, BUTCHER -> { if (host.configuration().decorated('R')) work.m_25352_(2, new GolemDartGoal(host)); work.m_25352_(3, new GolemMeleeGoal(host)); if (core == GolemCoreType.GUARD) { targets.m_25352_(1, new HurtByTargetGoal(host.mob())); targets.m_25352_(2, new GolemTargetGoal(host, false)); } else targets.m_25352_(1, new GolemTargetGoal(host, true)); }
            case LIQUID -> { work.m_25352_(1, new GolemLiquidEmptyGoal(host)); work.m_25352_(2, new GolemLiquidGatherGoal(host)); work.m_25352_(3, new GolemLiquidTravelGoal(host)); }
            case ESSENTIA -> { work.m_25352_(1, new GolemEssentiaEmptyGoal(host)); work.m_25352_(2, new GolemEssentiaGatherGoal(host)); work.m_25352_(3, new GolemEssentiaTravelGoal(host)); }
            case LUMBER -> work.m_25352_(2, new GolemLumberGoal(host));
            // The replace goal and the use goal both sit at priority 0 here.
            case USE -> { work.m_25352_(0, new GolemHomeReplaceGoal(host)); work.m_25352_(0, new GolemUseItemGoal(host)); work.m_25352_(4, new GolemHomeTakeGoal(host, false)); }
            case SORTING -> { work.m_25352_(0, new GolemHomeReplaceGoal(host)); work.m_25352_(1, new GolemEmptyPlaceGoal(host, true)); work.m_25352_(3, new GolemEmptyTravelGoal(host, true)); work.m_25352_(4, new GolemHomeTakeGoal(host, true)); }
            case FISH -> work.m_25352_(2, new GolemFishGoal(host));
        }
        // Shared tail goals, reached by every core path that did not return early.
        work.m_25352_(5, new GolemOpenDoorGoal(host)); work.m_25352_(6, new GolemReturnHomeGoal(host));
        work.m_25352_(7, new LookAtPlayerGoal(host.mob(), Player.class, 6F));
        work.m_25352_(8, new RandomLookAroundGoal(host.mob()));
    }
}
