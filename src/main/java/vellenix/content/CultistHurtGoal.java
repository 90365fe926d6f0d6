/*
 * Spreads a cultist's attacker to nearby cultists: when this goal's step runs, it gathers the
 * CultistEntity instances in a box around the hurt mob and hands each eligible one the attacker as
 * its target.
 */
package vellenix.content;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.phys.AABB;

public class CultistHurtGoal extends HurtByTargetGoal {
    private final PathfinderMob cultist;

    public CultistHurtGoal(PathfinderMob cultist) {
        super(cultist);
        this.cultist = cultist;
        m_26044_(new Class[0]);
    }

    @Override
    protected void m_26047_() {
        LivingEntity attacker = cultist.m_21188_();
        // With no recorded attacker there is nothing to pass on, so no ally is touched.
        if (attacker == null) return;
        double range = cultist.m_21133_(Attributes.f_22277_);
        // The box starts as the one-block cube at the cultist's position and is then widened by
        // the attribute value on x and z, but by a fixed 10.0 on y.
        AABB area = new AABB(
                cultist.m_20185_(), cultist.m_20186_(), cultist.m_20189_(),
                cultist.m_20185_() + 1.0, cultist.m_20186_() + 1.0, cultist.m_20189_() + 1.0
        ).m_82377_(range, 10.0, range);

        for (CultistEntity ally : cultist.m_9236_().m_45976_(CultistEntity.class, area)) {
            // Skips the caller itself, any ally that already holds a target, and any ally whose
            // m_7307_ check accepts the attacker, so those cultists keep their current state.
            if (ally == cultist || ally.m_5448_() != null || ally.m_7307_(attacker)) continue;
            // Clerics busy with a ritual only answer the call one time in three
            if (ally instanceof CultistClericEntity cleric && cleric.ritualist()) {
                if (cultist.m_217043_().m_188503_(3) != 0) continue;
                cleric.setRitualist(false);
            }
            ally.m_6710_(attacker);
        }
    }
}
