/*
 * Decides whether a golem may target a living entity. Self, dead entities, the owner (matched by
 * profile name) and anything at or beyond range from home are rejected first. Butcher cores then
 * accept only grown passive animals. Other cores go through per-category toggles, and creepers,
 * passive animals and players also need configuration().upgrades(4) to be positive.
 */
package vellenix.content;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

public class GolemCombatTargets {
    private GolemCombatTargets() {
    }

    public static boolean valid(GolemWorkHost host, LivingEntity entity) {
        if (entity == host.mob() || !entity.m_6084_()) {
            return false;
        }
        if (entity instanceof Player player && player.m_36316_().getName().equals(host.ownerName())) {
            return false;
        }
        double range = host.configuration().range();
        // Compares squared block distance with range squared, so with range 8 a target exactly 8
        // blocks from home is already rejected.
        if (entity.m_20183_().m_123331_(host.home()) >= range * range) {
            return false;
        }

        boolean passive = (entity instanceof Animal || entity instanceof WaterAnimal || entity instanceof AmbientCreature)
                && !(entity instanceof Enemy) && !(entity instanceof AbstractGolem)
                && !(entity instanceof TamableAnimal tame && tame.m_21824_());

        var config = host.configuration();
        if (config.core() == GolemCoreType.BUTCHER) {
            // Butchers take only passive animals that are fully grown.
            return passive && !(entity instanceof Animal animal && animal.m_6162_());
        }
        // Order matters: Creeper is tested before Enemy, so toggle 4 rather than toggle 1 governs
        // creepers. Passive entities are tested before Player.
        if (entity instanceof Creeper) {
            return !config.toggle(4) && config.upgrades(4) > 0;
        }
        if (entity instanceof Enemy) {
            return !config.toggle(1);
        }
        if (passive) {
            return !config.toggle(2) && config.upgrades(4) > 0;
        }
        if (entity instanceof Player) {
            return !config.toggle(3) && config.upgrades(4) > 0;
        }
        return false;
    }
}
