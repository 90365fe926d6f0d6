/*
 * Makes a golem walk to marked blocks and click them with whatever it carries, acting through a
 * shared fake player. m_8036_ scans markers in the current dimension whose colour matches the
 * carried stack's filters, and stores target, color and expected. m_8056_, m_8045_, m_8037_ and
 * click all read those fields, so target must be set by m_8036_ before any of them runs. Once the
 * golem is close enough, click loads a copy of the carried stack into the fake player and runs one
 * interaction through its f_8941_ field. It then always writes the resulting stacks back to
 * host.carried and ends the goal.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

import thaumcraft.api.golems.GolemInteraction;

public class GolemUseItemGoal extends Goal {
    /**
     * One profile is shared by every instance, with a UUID derived from its name, so each
     * FakePlayerFactory.get call passes the same identity.
     */
    private static final GameProfile PROFILE = new GameProfile(
            UUID.nameUUIDFromBytes("FakeThaumcraftGolem".getBytes(StandardCharsets.UTF_8)),
            "FakeThaumcraftGolem");
    private final GolemWorkHost host;
    private BlockPos target;
    /**
     * Block state at target when the target was chosen; m_8045_ drops the goal once the live state
     * differs from it.
     */
    private BlockState expected;
    /**
     * Filter colour that picked target, where -1 stands for any marker colour; click uses it to
     * look up faces.
     */
    private byte color;
    /**
     * Remaining budget, set to 200 in m_8056_, decremented on each m_8045_ check and zeroed by
     * m_8041_.
     */
    private int ticks;
    /**
     * Tick count before which m_8036_ refuses to search, which throttles the marker scan.
     */
    private int nextTick;

    public GolemUseItemGoal(GolemWorkHost host) {
        this.host = host;
        // The m_188503_(6) offset staggers the first search, so golems created on the same tick do
        // not all scan together.
        this.nextTick = host.mob().f_19797_ + host.mob().m_217043_().m_188503_(6);
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public boolean m_8036_() {
        // Bails out when work is off, the level is not a ServerLevel, the throttle has not
        // expired, navigation reports m_26571_ false, or the golem is empty-handed while a home
        // inventory exists.
        if (!host.workEnabled()
                || !(host.mob().m_9236_() instanceof ServerLevel level)
                || host.mob().f_19797_ < nextTick
                || !host.mob().m_21573_().m_26571_()
                || (host.carried().m_41619_() && GolemInventoryViews.exists(level, host.homeInventory()))) {
            return false;
        }
        // Once f_19797_ reaches 5 the next scan is three ticks away; at 100, for example, max(1,
        // -95) * 3 gives a nextTick of 103.
        nextTick = host.mob().f_19797_ + Math.max(1, 5 - host.mob().f_19797_) * 3;
        // Colours are tried in the order matchingColors returns them and markers in dimension
        // order, and the first qualifying marker wins.
        for (byte candidate : host.filters().matchingColors(host.carried(), host.configuration())) {
            for (GolemMarker marker : host.markers().inDimension(level.m_46472_().m_135782_())) {
                if ((candidate == -1 || marker.color() == candidate)
                        && level.m_46805_(marker.pos())
                        && level.m_46859_(marker.pos()) == host.configuration().toggle(0)) {
                    BlockPos triggered = marker.pos().m_121945_(marker.face());
                    // The neighbour that the marker face points to must be loaded and pass
                    // m_46859_, otherwise the marker is skipped.
                    if (level.m_46805_(triggered) && level.m_46859_(triggered)) {
                        target = marker.pos();
                        color = candidate;
                        expected = level.m_8055_(target);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void m_8056_() {
        // Allows up to 200 m_8045_ checks before the goal gives up.
        ticks = 200;
        // Paths to the block centre, hence the 0.5 offsets.
        host.mob().m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_() + 0.5,
                target.m_123343_() + 0.5, host.navigationSpeed());
    }

    @Override
    public boolean m_8045_() {
        return host.workEnabled()
                && target != null
                && host.mob().m_9236_().m_8055_(target).equals(expected)
                && ticks-- > 0
                && !host.mob().m_21573_().m_26571_();
    }

    @Override
    public void m_8037_() {
        host.mob().m_21563_().m_24950_(target.m_123341_() + 0.5, target.m_123342_() + 0.5,
                target.m_123343_() + 0.5, 30.0F, 30.0F);
        // Clicks on each tick while m_82557_ to the target centre is at most 4.0; a click that
        // gets past its early checks ends in m_8041_.
        if (host.mob().m_20182_().m_82557_(Vec3.m_82512_(target)) <= 4.0) {
            click();
        }
    }

    private void click() {
        if (!(host.mob().m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Faces come from markers at target with the chosen colour; if there are none the tick
        // ends quietly and the goal keeps running.
        List<Direction> faces = host.markers().faces(target, level.m_46472_().m_135782_(), color);
        if (faces.isEmpty()) {
            return;
        }
        // Repeats the empty-hand rule from m_8036_, because the carried stack or the home
        // inventory may have changed during the walk.
        if (host.carried().m_41619_() && GolemInventoryViews.exists(level, host.homeInventory())) {
            m_8041_();
            return;
        }
        // Only the first listed face is used.
        Direction face = faces.get(0);
        // When target passes m_46859_ the click lands on its neighbour through m_122424_ of face,
        // otherwise on target itself.
        BlockPos clicked = level.m_46859_(target) ? target.m_121945_(face.m_122424_()) : target;
        // An unloaded block or a failed m_7966_ check for the fake player stops the goal without
        // touching the carried stack.
        if (!level.m_46805_(clicked) || !level.m_7966_(FakePlayerFactory.get(level, PROFILE), clicked)) {
            m_8041_();
            return;
        }
        FakePlayer player = FakePlayerFactory.get(level, PROFILE);
        PathfinderMob mob = host.mob();
        // The fake player takes the mob's position and rotation, so the interaction acts from
        // where the golem stands.
        player.m_7678_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), mob.m_146908_(),
                mob.m_146909_());
        // f_35977_ is zeroed on each click, and the return loop below starts at index 1, which
        // leaves slot 0 to the main-hand copy.
        player.m_150109_().f_35977_ = 0;
        // Hands over an m_41777_ of carried, so host.carried is replaced only in the finally
        // block.
        player.m_21008_(InteractionHand.MAIN_HAND, host.carried().m_41777_());
        player.m_20260_(host.configuration().toggle(2));
        try {
            // GolemInteraction stays entered for the whole interaction and is closed before the
            // catch or finally block runs.
            try (GolemInteraction ignored = GolemInteraction.enter(host)) {
                // toggle(1) chooses a block-break start with the left-arm call; otherwise
                // toggle(0) chooses between m_6261_, which takes no hit, and m_7179_ aimed at the
                // face.
                if (host.configuration().toggle(1)) {
                    host.leftArm();
                    player.f_8941_.m_214168_(clicked, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK,
                            face, level.m_151558_(), 0);
                } else {
                    BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(clicked), face, clicked, false);
                    InteractionResult result = host.configuration().toggle(0)
                            ? player.f_8941_.m_6261_(player, level, player.m_21205_(),
                                    InteractionHand.MAIN_HAND)
                            : player.f_8941_.m_7179_(player, level, player.m_21205_(),
                                    InteractionHand.MAIN_HAND, hit);
                    // rightArm is called only when m_19077_ holds for the result.
                    if (result.m_19077_()) {
                        host.rightArm();
                    }
                }
            } catch (RuntimeException exception) {
                // RuntimeExceptions are logged and swallowed so the item hand-back still runs; any
                // other throwable passes on after the finally block.
                LogUtils.getLogger().warn("Golem item interaction failed at {}", clicked, exception);
            }
        } finally {
            // Whatever the fake player holds afterwards, whether empty or changed, becomes the
            // carried stack.
            host.carried(player.m_21205_().m_41777_());
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            // Leftover stacks in slots 1 and up go to carried if it is empty, the first one only,
            // and the rest to m_36176_; each slot is cleared so nothing leaks into the next click.
            for (int index = 1; index < player.m_150109_().f_35974_.size(); index++) {
                ItemStack returned = player.m_150109_().m_8020_(index);
                if (!returned.m_41619_()) {
                    if (host.carried().m_41619_()) host.carried(returned.m_41777_());
                    else player.m_36176_(returned.m_41777_(), false);
                    player.m_150109_().m_6836_(index, ItemStack.f_41583_);
                }
            }
            // Stopping after every attempt gives one click per run, so m_8036_ must find a target
            // again.
            m_8041_();
        }
    }

    @Override
    public void m_8041_() {
        // Zeroing ticks makes the next m_8045_ check fail; m_26573_ is also called on the
        // navigation.
        ticks = 0;
        host.mob().m_21573_().m_26573_();
    }
}
