/*
 * Runs a golem's fishing job as a goal. The start check (m_8036_) picks a water block near home,
 * stores that spot's bite chance and spawns a bobber. m_8056_ then sets a 300–499 tick wait, which
 * m_8045_ counts down. Each tick (m_8037_), a random roll can land a catch: the loot is drawn,
 * optionally smelted, and thrown toward the golem, and the bobber is removed. The fields target,
 * bobber, ticks and quality carry state between these calls, and m_8041_ resets them so the goal
 * can cast again.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

public class GolemFishGoal extends Goal {
    private final GolemWorkHost host;
    private final int radius;
    private BlockPos target;
    private GolemBobberEntity bobber;
    private int ticks;
    private float quality;
    /**
     * Radius is half the configured range, rounded up (range 7 gives 4), and bounds the water
     * search.
     */
    public GolemFishGoal(GolemWorkHost host) { this.host = host; radius = (int)Math.ceil(host.configuration().range()/2F); m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
    @Override public boolean m_183429_() { return true; }
    @Override public boolean m_8036_() {
        // Casting needs work enabled, a server level, no live target, ticks at or below zero
        // (m_8041_ sets -1), and a tick count that is a multiple of the work delay. Math.max stops
        // a zero delay from dividing by zero.
        if (!host.workEnabled() || !(host.mob().m_9236_() instanceof ServerLevel level) || target != null || ticks > 0 || host.mob().f_19797_ % Math.max(1, host.workDelay()) != 0 || !host.mob().m_21573_().m_26571_()) return false;
        // A bobber left from an earlier cast is discarded before a new one is made.
        if (bobber != null) { bobber.m_146870_(); }
        target = GolemFishingWater.find(host, radius); if (target == null) return false;
        // Only the bite part of the spot's quality is kept; the tick adds the strength bonus to
        // it.
        quality = GolemFishingWater.quality(level, target).bite();
        level.m_6269_(null, host.mob(), SoundEvents.f_11687_, SoundSource.NEUTRAL, 0.5F, 0.4F / (level.f_46441_.m_188501_() * 0.4F + 0.8F));
        // If the entity cannot be created or added to the level, both fields are cleared so the
        // next attempt starts fresh.
        bobber = TCEntities.GOLEM_BOBBER.get().m_20615_(level); if (bobber != null) { bobber.cast(host.mob(), target); if (level.m_7967_(bobber)) return true; }
        target = null; bobber = null; return false;
    }
    /**
     * Post-decrement in m_8045_ means a value of 300 allows exactly 300 continue checks.
     */
    @Override public void m_8056_() { ticks = 300 + host.mob().m_9236_().f_46441_.m_188503_(200); host.rightArm(); }
    @Override public boolean m_8045_() { return host.workEnabled() && bobber != null && bobber.m_6084_() && target != null && ticks-- > 0; }
    @Override public void m_8037_() {
        if (target == null || !(host.mob().m_9236_() instanceof ServerLevel level)) return;
        host.mob().m_21563_().m_24950_(target.m_123341_()+.5, target.m_123342_()+1, target.m_123343_()+.5, 30, 30);
        var configuration = host.configuration();
        // Chance per tick is the stored bite plus strength × 0.00015; with no open water and
        // strength 2 that is 0.0003.
        if (level.f_46441_.m_188501_() >= quality + configuration.strength()*.000_15F) return;
        // Upgrade 0 adds a second catch with chance upgrades(0)/10, so a level of 1 gives 10%.
        host.rightArm(); int count = 1; if (configuration.upgrades(0) > 0 && level.f_46441_.m_188503_(10) < configuration.upgrades(0)) count++;
        for (int index = 0; index < count; index++) {
            float roll = level.f_46441_.m_188501_();
            // The pool uses a freshly computed quality, so water changed since the cast affects
            // the junk and treasure odds.
            ItemStack stack = GolemFishingLoot.select(GolemFishingWater.pool(roll, configuration, GolemFishingWater.quality(level, target)), level.f_46441_);
            // With upgrade 2, the catch is replaced by the output of any matching recipe of this
            // type for a one-stack container, and the item is also given m_20254_(2).
            if (configuration.upgrades(2) > 0) {
                SimpleContainer input = new SimpleContainer(stack);
                var recipe = level.m_7465_().m_44015_(RecipeType.f_44108_, input, level);
                if (recipe.isPresent()) stack = recipe.get().m_5874_(input, level.m_9598_());
            }
            ItemEntity item = new ItemEntity(level, target.m_123341_()+.5, target.m_123342_()+1, target.m_123343_()+.5, stack);
            if (configuration.upgrades(2) > 0) item.m_20254_(2);
            item.m_32010_(20);
            // Throw the catch from the water towards the golem
            double x = host.mob().m_20185_() + level.f_46441_.m_188501_() - level.f_46441_.m_188501_() - target.m_123341_()+.5;
            double y = host.mob().m_20186_() - target.m_123342_()+1;
            double z = host.mob().m_20189_() + level.f_46441_.m_188501_() - level.f_46441_.m_188501_() - target.m_123343_()+.5;
            // Horizontal speed is a tenth of the offset to the golem, with a little jitter; lift
            // adds sqrt(distance) × 0.08, so a distance of 4 adds 0.16.
            double distance = (float)Math.sqrt(x*x+y*y+z*z); item.m_20334_(x*.1, y*.1+(float)Math.sqrt(distance)*.08, z*.1);
            level.m_7967_(item);
        }
        if (bobber != null) {
            bobber.m_5496_(SoundEvents.f_11917_, .15F, 1 + (level.f_46441_.m_188501_()-level.f_46441_.m_188501_())*.4F);
            level.m_8767_(ParticleTypes.f_123769_, bobber.m_20185_(), bobber.m_20186_()+.5, bobber.m_20189_(), 20+level.f_46441_.m_188503_(20), .1F, 0, .1F, 0);
            // Removing the bobber makes the next m_8045_ fail, which ends the goal after a catch.
            bobber.m_146870_();
        }
        target = null;
    }
    @Override public void m_8041_() { if (bobber != null) bobber.m_146870_(); target = null; ticks = -1; }
}
