/*
 * Runs server tests for the warding focus on a casting wand. The first casts through the real wand
 * use path to protect a block, then checks that an immediate repeat cast changes nothing and costs
 * nothing. After waiting real time, a repeat cast must remove the protection for free. The second
 * builds foci with architect and zero to three enlargements, checks area defaults and clamping,
 * and drives WandAreaPacket to wrap radii and step the selected dimension. Both tests share the
 * helper that builds a wand, attaches a core and puts it in the fake player's main hand.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.network.WandAreaPacket;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class WardingSettingsServerTests {
    /**
     * Builds a greatwood, gold-capped wand, attaches the given focus core and equips it, returning
     * the stack handed to the player so later tag edits and packets act on it.
     */
    private static ItemStack wand(FakePlayer player, ItemStack core) {
        CastingWandItem item = TCItems.CASTING_WAND.get();
        ItemStack wand = item.create(WandParts.Rod.GREATWOOD, WandParts.Cap.GOLD, false, true);
        WandFocusItem.attach(wand, core); player.m_21008_(InteractionHand.MAIN_HAND, wand); return wand;
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void wardingActualWandRayCastHonorsPositionDelayAndExpires(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos control = new BlockPos(4, 20, 4);
        BlockPos source = test.m_177449_(control);
        BlockState previous = level.m_8055_(source);
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "WardRay"));
        CastingWandItem item = TCItems.CASTING_WAND.get();
        ItemStack stack = wand(player, new ItemStack(TCItems.WARDING_FOCUS.get()));
        // Eye height is subtracted so the eyes sit at the block's vertical centre, two blocks back
        // on z with yaw 0, so the wand ray lands on the source.
        player.m_7678_(source.m_123341_()+.5, source.m_123342_()+.5-player.m_20192_(), source.m_123343_()-2, 0, 0);
        try {
            level.m_7731_(source, Blocks.f_50069_.m_49966_(), 2);
            item.m_7203_(level, player, InteractionHand.MAIN_HAND);
            test.m_246336_(level.m_7702_(source) instanceof WardedBlockEntity, "Real wand ray hits and protects source");
            // paid is a copy taken after the first cast, so any second charge would make the
            // stacks differ.
            BlockEntity ward = level.m_7702_(source); ItemStack paid = stack.m_41777_();
            // Wall-clock start, since the delay being tested is measured in milliseconds, not
            // ticks.
            long start = System.currentTimeMillis();
            item.m_7203_(level, player, InteractionHand.MAIN_HAND);
            test.m_246336_(level.m_7702_(source) == ward && ItemStack.m_41728_(stack, paid),
                "Immediate same-position cast cannot undo protection or debit again");
            // A one-element array lets the lambda reschedule itself, re-queuing one tick later
            // until 500 ms have passed since start, and only then casting again.
            Runnable[] verify = new Runnable[1];
            verify[0] = () -> {
                if (System.currentTimeMillis() - start < 500L) { test.m_177306_(1L, () -> verify[0].run()); return; }
                try {
                    item.m_7203_(level, player, InteractionHand.MAIN_HAND);
                    test.m_246336_(level.m_8055_(source).m_60713_(Blocks.f_50069_) && level.m_7702_(source) == null
                        && ItemStack.m_41728_(stack, paid), "Same actual ray restores freely after real delay");
                    VelleNix.LOGGER.info("PASS wardingActualWandRayCastHonorsPositionDelayAndExpires: actual wand use/ray, immediate suppression, natural 500ms expiry and free restoration");
                    test.m_177412_();
                } finally { level.m_7731_(source, previous, 2); WandCooldowns.clear(player); }
            };
            // The first check runs a tick later, and the 100-tick timeout bounds how long the
            // real-time wait may take.
            test.m_177306_(1L, verify[0]);
        } catch (Throwable failure) { level.m_7731_(source, previous, 2); WandCooldowns.clear(player); throw failure; }
    }

    @GameTest(template = "wand_test_empty")
    public static void wardingUpgradeRangesAndAreaPacketCycleMatchLegacy(GameTestHelper test) {
        WardingFocusItem focus = TCItems.WARDING_FOCUS.get();
        FakePlayer player = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "WardSettings"));
        ItemStack plain = new ItemStack(focus);
        ItemStack untouched = wand(player, plain);
        ItemStack before = untouched.m_41777_();
        // Without architect the area packet must leave the wand unchanged, compared against the
        // copy taken before.
        new WandAreaPacket(InteractionHand.MAIN_HAND).handle(player);
        test.m_246336_(ItemStack.m_41728_(untouched, before), "No architect means G cannot mutate wand");
        test.m_246336_(!focus.canApplyUpgrade(plain, player, FocusUpgrade.ENLARGE, 3), "Enlarge requires architect");

        for (int enlarged = 0; enlarged <= 3; enlarged++) {
            // Architect at level 2 and enlargements at levels 3, 4 and 5 give a maximum of 3 plus
            // the count; two enlargements give 5.
            ItemStack core = new ItemStack(focus); focus.applyUpgrade(core, FocusUpgrade.ARCHITECT, 2);
            for (int i = 0; i < enlarged; i++) focus.applyUpgrade(core, FocusUpgrade.ENLARGE, 3 + i);
            ItemStack stack = wand(player, core); int maximum = 3 + enlarged;
            test.m_246336_(focus.maximumArea(core) == maximum && focus.canApplyUpgrade(core, player, FocusUpgrade.ENLARGE, 3),
                "Architect with up to three enlargements");
            // A core with no stored area reads every axis as the maximum.
            for (char axis : new char[]{'x','y','z'}) test.m_246336_(focus.area(stack, axis) == maximum, "Missing area defaults to maximum");
            WandAreaPacket packet = new WandAreaPacket(InteractionHand.MAIN_HAND);
            // Four passes cover dimensions 0 to 3; each resets all radii to maximum, checks the
            // dimension, sends a plain packet, then sends a sneaking one to advance.
            for (int dimension = 0; dimension < 4; dimension++) {
                player.m_20260_(false);
                for (char axis : new char[]{'x','y','z'}) stack.m_41784_().m_128405_("area" + axis, maximum);
                test.m_246336_(focus.dimension(stack) == dimension, "Shift G cycles all/x/z/y");
                packet.handle(player);
                for (char axis : new char[]{'x','y','z'}) {
                    // Dimension 0 changes every axis, 1 only x, 2 only z and 3 only y; a changed
                    // radius wraps from maximum to 0.
                    boolean changed = dimension == 0 || dimension == 1 && axis == 'x'
                        || dimension == 2 && axis == 'z' || dimension == 3 && axis == 'y';
                    test.m_246336_(focus.area(stack, axis) == (changed ? 0 : maximum), "Only selected radius wraps maximum to zero");
                }
                // The sneaking packet advances the dimension instead of changing radii.
                player.m_20260_(true); packet.handle(player);
            }
            // After four advances the dimension is back to 0.
            player.m_20260_(false); test.m_246336_(focus.dimension(stack) == 0, "Dimension wraps to all");
            // Out-of-range tags: areax above maximum reads as maximum, a negative areay reads as
            // 0, and aread 99 reads as dimension 3.
            stack.m_41784_().m_128405_("areax", Integer.MAX_VALUE);
            stack.m_41784_().m_128405_("areay", Integer.MIN_VALUE);
            stack.m_41784_().m_128405_("aread", 99);
            test.m_246336_(focus.area(stack, 'x') == maximum && focus.area(stack, 'y') == 0 && focus.dimension(stack) == 3,
                "Malformed ranges clamp safely");
        }
        VelleNix.LOGGER.info("PASS wardingUpgradeRangesAndAreaPacketCycleMatchLegacy: four enlargement levels, actual area packet all/x/z/y cycling, no-architect guard and bounds");
        test.m_177412_();
    }
}
