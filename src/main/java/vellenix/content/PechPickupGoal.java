/*
 * Makes a pech walk to the nearest item entity within 16 blocks that it accepts, and take it into
 * its inventory. canUse scans only on ticks that are multiples of the configured golem delay and
 * after the delay countdown has run out. While the pech can see the item, tick repaths on a delay
 * that lengthens as long as paths fail to end near the item. Within a squared distance of 1.5,
 * about 1.22 blocks, the pech takes what fits and the item entity keeps the rest.
 */
package vellenix.content;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

import vellenix.config.TCConfig;

class PechPickupGoal extends Goal {
    private final PechEntity pech;
    private ItemEntity target;
    /**
     * delay counts down to the next scan or repath; penalty adds 10 ticks, up to 1000, for each
     * repath whose path ends more than a block from the item.
     */
    private int delay, penalty;

    PechPickupGoal(PechEntity pech) {
        this.pech = pech;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean m_8036_() {
        // Because of short-circuiting, delay only counts down on ticks that pass the modulo check.
        if (pech.f_19797_ % TCConfig.SERVER.golemDelayTicks() != 0 || --delay > 0) return false;
        // 256 is 16 squared, which trims the corners of the inflated box to a 16-block radius.
        target = pech.m_9236_().m_6443_(ItemEntity.class, pech.m_20191_().m_82400_(16.0),
                        item -> item.m_6084_() && !item.getPersistentData().m_128471_("PechDrop") && pech.canPickup(item.m_32055_())
                                && pech.m_20280_(item) <= 256.0).stream().min(Comparator.comparingDouble(pech::m_20280_))
                .orElse(null);
        return target != null;
    }

    @Override public boolean m_8045_() {
        return target != null && target.m_6084_() && !pech.m_21573_().m_26571_() && pech.m_20280_(target) < 256.0;
    }

    @Override public void m_8056_() {
        pech.m_21573_().m_5624_(target, pech.m_21133_(Attributes.f_22279_) * 1.5);
        // A delay of zero makes the first tick with the item in sight repath at once.
        delay = 0;
    }

    @Override public void m_8041_() {
        target = null;
    }

    @Override public void m_8037_() {
        if (target == null) return;
        pech.m_21563_().m_24960_(target, 30.0F, 30.0F);
        if (pech.m_21574_().m_148306_(target) && --delay <= 0) {
            // With penalty 20, the next repath comes 24 to 27 ticks later.
            delay = penalty + 4 + pech.m_217043_().m_188503_(4);
            pech.m_21573_().m_5624_(target, pech.m_21133_(Attributes.f_22279_) * 1.5);
            Path path = pech.m_21573_().m_26570_();
            Node end = path == null ? null : path.m_77395_();
            // Repath less often while the path can't reach the item
            penalty = end != null && target.m_20275_(end.f_77271_, end.f_77272_, end.f_77273_) < 1.0 ? 0 : Math.min(1000, penalty + 10);
        }
        if (pech.m_20280_(target) <= 1.5) {
            delay = 0;
            int old = target.m_32055_().m_41613_();
            // pickup returns what didn't fit; an empty remainder removes the item entity.
            ItemStack left = pech.pickup(target.m_32055_());
            if (left.m_41619_()) target.m_146870_();
            else target.m_32045_(left);
            // The sound plays only if something was taken; its pitch ranges from 0.6 to 3.4.
            if (left.m_41613_() != old) {
                pech.m_5496_(SoundEvents.f_12019_, 0.2F,
                        ((pech.m_217043_().m_188501_() - pech.m_217043_().m_188501_()) * 0.7F + 1.0F) * 2.0F);
            }
        }
    }
}
