/*
 * A target goal that, while work is enabled, scans living entities within the configured range
 * horizontally and four blocks vertically, then sets the first valid one as the golem's target
 * when it starts. Butcher golems try the longest-lived entities first and skip a candidate unless
 * more than two valid entities of its class are nearby; other golems try the nearest first.
 */
package vellenix.content;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

/** Applies Thaumcraft's butcher and combat thresholds to formal target goals. */
public class GolemTargetGoal extends TargetGoal
{
    private final GolemWorkHost host; private final boolean butcher; private LivingEntity selected;

    public GolemTargetGoal(GolemWorkHost host, boolean butcher)
    {
        // The goal claims the move and look flags, so goals needing those flags cannot run beside
        // it.
        super(host.mob(), true, false); this.host = host; this.butcher = butcher; m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }
    @Override public boolean m_8036_()
    {
        if (!host.workEnabled()) return false; float range = host.configuration().range();
        List<LivingEntity> entities = host.mob().m_9236_().m_45976_(LivingEntity.class,
                host.mob().m_20191_().m_82377_(range, 4D, range));
        // Butchers prefer the entities that have existed longest; other golems the nearest.
        entities.sort(butcher ? Comparator.comparingInt((LivingEntity entity) -> entity.f_19797_).reversed()
                : Comparator.comparingDouble(host.mob()::m_20280_));
        for (LivingEntity candidate : entities)
        {
            if (!GolemCombatTargets.valid(host, candidate)) continue;
            if (butcher)
            {
                // The count includes the candidate itself and uses isInstance, so subclasses count
                // too; three valid cows give 3 and the first can be chosen, while two give 2 and
                // both are skipped.
                long count = entities.stream().filter(entity -> candidate.getClass().isInstance(entity)
                        && GolemCombatTargets.valid(host, entity)).count();
                if (count <= 2) continue;
            }
            selected = candidate; return true;
        }
        return false;
    }
    /**
     * The chosen entity is set as the target before the base goal starts.
     */
    @Override public void m_8056_() { host.mob().m_6710_(selected); super.m_8056_(); }
    /**
     * Continues only while work stays enabled and the base target checks still pass.
     */
    @Override public boolean m_8045_() { return host.workEnabled() && super.m_8045_(); }
}
