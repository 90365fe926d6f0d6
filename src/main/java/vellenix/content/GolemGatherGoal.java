/*
 * Goal that makes a golem fetch dropped items near its home. The start check scans the home area
 * for the nearest item that it may pick up, passes filters, and fits what the golem already
 * carries. m_8056_ then paths to that item for up to 200 ticks. Each tick, once close, the golem
 * moves as much of the stack as it has room for into its carried stack.
 */
package vellenix.content;

import java.lang.reflect.Field;
import java.util.EnumSet;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

public class GolemGatherGoal extends Goal {
    /**
     * The item's private field is read by reflection, because the candidate rule needs its value.
     */
    private static final Field PICKUP_DELAY = ObfuscationReflectionHelper.findField(ItemEntity.class, "f_31986_");
    private final GolemWorkHost host;
    private ItemEntity target;
    private int ticks;
    public GolemGatherGoal(GolemWorkHost host) { this.host = host; m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
    @Override public boolean m_183429_() { return true; }
    private static int pickupDelay(ItemEntity item) { try { return PICKUP_DELAY.getInt(item); } catch (IllegalAccessException error) { throw new IllegalStateException("Cannot read item pickup delay", error); } }
    @Override public boolean m_8036_() {
        if (!host.workEnabled() || host.mob().f_19797_ % Math.max(1, host.workDelay()) != 0) return false;
        // target is cleared first so that a scan finding nothing makes the check return false.
        double best = Double.MAX_VALUE; float range = host.configuration().range(); Vec3 home = Vec3.m_82512_(host.home()); target = null;
        for (var entity : host.mob().m_9236_().m_45976_(ItemEntity.class, new AABB(host.home()).m_82400_(range))) {
            var stack = entity.m_32055_();
            // Items whose field value is 5 or more are skipped. With filters set, only needed
            // items qualify. If the golem already carries something, a new item must match it and
            // fit entirely in the space left.
            if (pickupDelay(entity) < 5 && !stack.m_41619_() && entity.m_6084_() && (host.filters().isEmpty() || host.filters().amountNeeded(stack, host.configuration().upgrades(5) > 0) > 0) && (host.carried().m_41619_() || GolemItemMatching.matches(host.carried(), stack, false, false, false) && stack.m_41613_() <= host.carrySpace())) {
                double distance = entity.m_20280_(host.mob());
                // The nearest item to the golem wins. It must also be within range of home as a
                // sphere, because the box query reaches the corners too.
                if (distance < best && entity.m_20182_().m_82557_(home) <= range*range) { best = distance; target = entity; }
            }
        }
        return target != null;
    }
    /**
     * Continuing stops when ticks runs out, the item is gone, or m_21573_().m_26571_() is true.
     */
    @Override public boolean m_8045_() { return host.workEnabled() && ticks-- > 0 && !host.mob().m_21573_().m_26571_() && target != null && target.m_6084_(); }
    @Override public void m_8056_() { ticks = 200; host.mob().m_21573_().m_5624_(target, host.navigationSpeed()); }
    @Override public void m_8041_() { ticks = 0; target = null; host.mob().m_21573_().m_26573_(); }
    @Override public void m_8037_() {
        if (target == null || !target.m_6084_()) return;
        host.mob().m_21563_().m_24960_(target, 30, 30);
        // Squared distance, so the golem picks up within about 1.41 blocks.
        if (host.mob().m_20280_(target) > 2) return;
        int amount = Math.min(target.m_32055_().m_41613_(), host.carrySpace()); if (amount <= 0) return;
        // With 10 on the ground and room for 4, the golem takes 4 and leaves a 6-item stack
        // behind. An emptied ground item is removed instead.
        ItemStack taken = target.m_32055_().m_255036_(amount); ItemStack left = target.m_32055_().m_41777_(); left.m_41774_(amount);
        if (left.m_41619_()) target.m_146870_(); else target.m_32045_(left);
        // The carried stack is copied, grown and set back, so the change goes through the host
        // setter.
        if (host.carried().m_41619_()) host.carried(taken); else { ItemStack carried = host.carried().m_41777_(); carried.m_41769_(amount); host.carried(carried); }
        var random = host.mob().m_217043_();
        host.mob().m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12019_, SoundSource.NEUTRAL, .2F, ((random.m_188501_()-random.m_188501_())*.7F+1)*2);
    }
}
