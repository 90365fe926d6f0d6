/*
 * Chops blocks matching the tag tested in log within a box around the host's home: the start check
 * samples random positions and walks down each trunk toward the golem, then start paths to that
 * block. Each tick the golem closes in, counts down a hardness-scaled delay while swinging and
 * showing crack progress, then hands the furthest block found by ElementalTreeSearch to
 * ElementalHarvest through a fake player. After a harvest it retargets the same block or an
 * adjacent one within range, so one run can clear a whole tree. The fields target, expected, delay
 * and ticks carry this state between calls.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

public class GolemLumberGoal extends Goal {
    /**
     * Built from a name-based UUID of fixed bytes, so every run and every golem gets the same
     * fake-player identity.
     */
    private static final GameProfile PROFILE = new GameProfile(UUID.nameUUIDFromBytes(
            "FakeThaumcraftGolem".getBytes(StandardCharsets.UTF_8)), "FakeThaumcraftGolem");
    private final GolemWorkHost host;
    private final int radius;
    private BlockPos target;
    /**
     * Snapshot of the target's state at selection; any change to the block ends the goal through
     * the continue check.
     */
    private BlockState expected;
    /**
     * Tick budget, reset to 200 on start and after each felled block; the continue check counts it
     * down.
     */
    private int ticks;
    /**
     * A delay of -1 means no chop has begun, a positive value counts down swings, and 0 means the
     * block just finished; the start check refuses to run until stop resets it to -1.
     */
    private int delay = -1, maxDelay = 1, step = 1;

    public GolemLumberGoal(GolemWorkHost host) {
        this.host = host;
        // Example: a range of 10 gives ceil(3.33) = 4, so x and z are sampled within ±4 of home.
        this.radius = (int) Math.ceil(host.configuration().range() / 3f);
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean m_183429_() { return true; }

    private boolean log(BlockPos pos) {
        Level level = host.mob().m_9236_();
        return !level.m_151570_(pos) && level.m_46805_(pos)
                && level.m_8055_(pos).m_204336_(BlockTags.f_13106_);
    }

    private void select(BlockPos pos) {
        this.target = pos;
        this.expected = host.mob().m_9236_().m_8055_(pos);
    }

    @Override public boolean m_8036_() {
        // Math.max guards the modulo against a work delay of zero or less, and the tick-count test
        // runs the scan only once every workDelay ticks.
        if (!host.workEnabled() || delay >= 0
                || host.mob().f_19797_ % Math.max(1, host.workDelay()) != 0
                || !host.mob().m_21573_().m_26571_()) return false;
        RandomSource random = host.mob().m_217043_();
        BlockPos home = host.home();
        // Tries radius * 4 random spots and takes the first that passes log; if none does, nothing
        // starts this tick.
        for (int i = 0; i < radius * 4; i++) {
            int x = home.m_123341_() + random.m_188503_(1 + radius * 2) - radius;
            // The vertical spread is half the horizontal one: with radius 4, nextInt(5) - 2 gives
            // offsets -2 to 2.
            int y = (int) (home.m_123342_() + random.m_188503_(1 + radius) - radius / 2f);
            int z = home.m_123343_() + random.m_188503_(1 + radius * 2) - radius;
            BlockPos pos = new BlockPos(x, y, z);
            if (!log(pos)) continue;
            // Move down the trunk as long as that brings the log closer to the golem
            double distance = host.mob().m_20182_().m_82557_(Vec3.m_82512_(pos));
            while (log(pos.m_7495_())) {
                double lower = host.mob().m_20182_().m_82557_(Vec3.m_82512_(pos.m_7495_()));
                if (lower >= distance) break;
                pos = pos.m_7495_();
                distance = lower;
            }
            select(pos);
            return true;
        }
        return false;
    }

    @Override public void m_8056_() {
        // Gives the golem 200 continue checks to reach the block and finish before the goal gives
        // up.
        this.ticks = 200;
        host.mob().m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_() + 0.5,
                target.m_123343_() + 0.5, host.navigationSpeed());
    }

    @Override public boolean m_8045_() {
        return host.workEnabled() && target != null
                && host.mob().m_9236_().m_8055_(target).equals(expected)
                && ticks-- > 0 && (delay > 0 || log(target) || !host.mob().m_21573_().m_26571_());
    }

    @Override public void m_8037_() {
        if (!(host.mob().m_9236_() instanceof ServerLevel level)) return;
        host.mob().m_21563_().m_24950_(target.m_123341_() + 0.5, target.m_123342_() + 0.5,
                target.m_123343_() + 0.5, 30f, 30f);
        // No work happens until the golem is within 4 of the block centre by the same distance
        // measure used when choosing the target.
        if (host.mob().m_20182_().m_82557_(Vec3.m_82512_(target)) > 4) return;
        if (delay < 0) {
            // Example: strength 1 and a hardness of 2.0 give (20 - 3) * 2 = 34; the floor of 5
            // makes delay / 6f at least 0.83, so the Math.round below is at least 1 and never
            // divides by zero.
            delay = maxDelay = (int) Math.max(5, (20 - host.configuration().strength() * 3)
                    * expected.m_60800_(level, target));
            // With delay 34, round(5.67) = 6 and step = 34 / 6 = 5, giving swings at 30, 25, 20,
            // 15, 10 and 5.
            step = delay / Math.round(delay / 6f);
        }
        if (delay <= 0) return;
        if (--delay > 0 && delay % step == 0 && host.mob().m_21573_().m_26571_()) {
            host.action();
            SoundType sound = expected.getSoundType(level, target, host.mob());
            level.m_5594_(null, target, sound.m_56775_(), SoundSource.BLOCKS,
                    (sound.m_56773_() + 0.7f) / 8f, sound.m_56774_() * 0.5f);
            // Progress scales from 0 to 9 as the delay runs out: at delay 30 of 34 it is (int) (9
            // * 4 / 34) = 1.
            level.m_6801_(host.mob().m_19879_(), target, (int) (9 * (1 - (float) delay / maxDelay)));
        }
        // Only the tick on which the delay reaches exactly 0 fells the block.
        if (delay != 0) return;
        ticks = 200;
        level.m_46796_(2001, target, Block.m_49956_(expected));
        // Harvesting starts from the block that ElementalTreeSearch returns, not from the block
        // the golem struck.
        BlockPos furthest = ElementalTreeSearch.furthest(level, target);
        FakePlayer player = FakePlayerFactory.get(level, PROFILE);
        // After a successful harvest, schedule ticks for the blocks around the felled tree
        if (ElementalHarvest.harvest(player, furthest, false, 0)) for (int dx = -3; dx <= 3; dx++)
            for (int dy = -3; dy <= 3; dy++) for (int dz = -3; dz <= 3; dz++) {
                BlockPos update = furthest.m_7918_(dx, dy, dz);
                // The random due time, 150 to 299 ticks, is drawn before the skip checks, so every
                // offset in the 7x7x7 cube uses up one roll.
                int due = 150 + level.f_46441_.m_188503_(150);
                if (!level.m_46805_(update) || level.m_151570_(update)) continue;
                BlockState state = level.m_8055_(update);
                if (state.m_60795_()) continue;
                level.m_186460_(update, state.m_60734_(), due);
                if (state.m_60823_()) LampPlantGrowth.schedule(level, update, state, due);
            }
        host.action();
        // If the target still passes log after the harvest, delay is reset and start is called
        // again on the same block, so expected is re-read.
        if (log(target)) { delay = -1; select(target); m_8056_(); return; }
        BlockPos home = host.home();
        // Checks the 3x3x3 neighbours in dx, dz, dy order and takes the first log within radius of
        // home on every axis; if none qualifies, delay stays 0 and the goal ends once the continue
        // check fails.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) for (int dy = -1; dy <= 1; dy++) {
            BlockPos pos = target.m_7918_(dx, dy, dz);
            if (Math.abs(home.m_123341_() - pos.m_123341_()) > radius
                    || Math.abs(home.m_123342_() - pos.m_123342_()) > radius
                    || Math.abs(home.m_123343_() - pos.m_123343_()) > radius || !log(pos)) continue;
            delay = -1; select(pos); m_8056_(); return;
        }
    }

    @Override public void m_8041_() {
        // Passing -1 clears the crack progress the tick method drew on the target.
        if (target != null) host.mob().m_9236_().m_6801_(host.mob().m_19879_(), target, -1);
        delay = -1;
    }
}
