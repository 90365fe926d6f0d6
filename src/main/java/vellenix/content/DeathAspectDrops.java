/*
 * Runs only on the server, and only while the victim's `LegacyCombatCredit` countdown is still
 * positive. A victim whose aspects cannot be resolved drops nothing. Otherwise the summed primal
 * amounts give at most one orb per primal, placed at the victim's position.
 */
package vellenix.content;

import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.entity.EntityAspectResolver;
import vellenix.aspect.entity.EntityAspects;

/**
 * Drops primal aspect orbs for a credited death, reducing the victim's aspects
 * to primals and rolling each one independently.
 */
class DeathAspectDrops {
    private DeathAspectDrops() {}

    static void drop(LivingEntity victim) {
        if (!(victim.m_9236_() instanceof ServerLevel level)
            || LegacyCombatCredit.remaining(victim) <= 0)
            return;
        Optional<EntityAspectResolver.Result> aspects = EntityAspects.resolve(victim);
        if (aspects.isEmpty()) return;
        AspectAmounts primals = TCAspects.catalog()
            .toPrimals(aspects.get().aspects(), AspectCatalog.Reduction.SUM);
        for (Map.Entry<Aspect, Integer> entry : primals.view().entrySet()) {
            int value = entry.getValue();
            // A coin flip per primal with a positive amount, so four eligible primals give two
            // orbs on average.
            if (value > 0 && level.f_46441_.m_188499_()) {
                AspectOrbEntity orb = new AspectOrbEntity(level,
                    victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                    entry.getKey(), 1 + level.f_46441_.m_188503_(value));
                level.m_7967_(orb);
            }
        }
    }
}
