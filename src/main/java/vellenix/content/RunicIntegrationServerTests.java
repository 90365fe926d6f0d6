/*
 * Game tests for shield timing and vis payment from a real wand, and for the kinetic break
 * explosion. Ticks call RunicShieldEvents.tick directly, and every player's callback counts down
 * one shared wait. A neutral bystander is therefore ticked to use up that wait between checks.
 * Payment comes from a wand in inventory slot 35 while goggles are worn. The kinetic test instead
 * sets equipment and charge by hand and counts explosions through a temporary event-bus listener.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class RunicIntegrationServerTests {
    private static FakePlayer player(GameTestHelper test, String name) {
        FakePlayer player = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), name));
        player.f_19797_ = 1;
        return player;
    }

    /**
     * Fires the shield tick handler for this player alone, without a full player tick.
     */
    private static void tick(FakePlayer player) {
        RunicShieldEvents.tick(new LivingEvent.LivingTickEvent(player));
    }

    /**
     * Hardened goggles supply the five percent discount; equipmentChanged makes the shield state
     * pick up the new gear before the first tick.
     */
    private static ItemStack equip(FakePlayer player) {
        ItemStack goggles = new ItemStack(TCItems.GOGGLES.get());
        goggles.m_41784_().m_128344_("RS.HARDEN", (byte) 3);
        player.m_8061_(EquipmentSlot.HEAD, goggles);
        player.m_9240_();
        player.f_19797_ = 40;
        ItemStack wand = TCItems.CASTING_WAND.get()
                .create(WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, true);
        player.m_150109_().m_6836_(35, wand);
        RunicShieldEvents.equipmentChanged(player);
        return wand;
    }

    @GameTest(template = "wand_test_empty")
    public static void realVisPaymentAndSharedPlayerDelayFollowLegacyTicks(GameTestHelper test) {
        // The tick counts and the 47 below assume an 80-tick wait and a 50 centi-vis cost.
        test.m_246336_(TCConfig.SERVER.shieldWaitTicks() == 80
                        && TCConfig.SERVER.shieldCostCentiVis() == 50,
                "This checkpoint uses the legacy default server configuration");
        FakePlayer neutral = player(test, "RunicNeutral");
        FakePlayer owner = player(test, "RunicOwner");
        ItemStack wand = equip(owner);
        FakePlayer waiting = player(test, "RunicWaiting");
        ItemStack waitingWand = equip(waiting);
        FakePlayer shortfall = player(test, "RunicShortfall");
        ItemStack missing = equip(shortfall);
        // Zeroing earth on this wand while leaving air sets up the shortfall case.
        missing.m_41784_().m_128405_("terra", 0);

        // Eighty neutral callbacks use up the shared wait before anyone pays.
        for (int i = 0; i < 80; i++) {
            tick(neutral);
        }
        Aspect air = TCAspects.catalog().require("aer");
        Aspect earth = TCAspects.catalog().require("terra");
        int before = TCItems.CASTING_WAND.get().vis(wand, air);

        tick(owner);
        test.m_246336_(RunicShieldEvents.state(owner).charge() == 1, "Actual inventory payment charges one point");
        // 50 less five percent is 47.5, truncated to 47 for each primal.
        test.m_246336_(TCItems.CASTING_WAND.get().vis(wand, air) == before - 47
                        && TCItems.CASTING_WAND.get().vis(wand, earth) == before - 47,
                "Both primals pay 50 centi-vis with goggles five percent discount and integer truncation");

        // Hurting the owner starts a fresh shared pause; the waiting player's tick plus 79 neutral
        // ones make 80 callbacks, all spent counting it down.
        RunicShieldEvents.hurt(new LivingHurtEvent(owner, owner.m_269291_().m_269425_(), 1.0F));
        tick(waiting);
        for (int i = 1; i < 80; i++) {
            tick(neutral);
        }
        test.m_246336_(RunicShieldEvents.state(waiting).charge() == 0
                        && TCItems.CASTING_WAND.get().vis(waitingWand, air) == before,
                "Eighty player callbacks decrement the shared wait without paying or charging");

        tick(waiting);
        test.m_246336_(RunicShieldEvents.state(waiting).charge() == 1
                        && TCItems.CASTING_WAND.get().vis(waitingWand, air) == before - 47,
                "A different player can exhaust the shared pause; the next callback recharges");

        // Earth is 0, so payment must fail as a whole and air must stay at its starting amount.
        tick(shortfall);
        test.m_246336_(RunicShieldEvents.state(shortfall).charge() == 0
                        && TCItems.CASTING_WAND.get().vis(missing, air) == before,
                "Missing earth must not debit air or grant a shield point");
        // With 47 earth the discounted cost is covered exactly, leaving 0, and the recharge comes
        // on the very next callback.
        missing.m_41784_().m_128405_("terra", 47);
        tick(shortfall);
        test.m_246336_(RunicShieldEvents.state(shortfall).charge() == 1
                        && TCItems.CASTING_WAND.get().vis(missing, earth) == 0,
                "Failed payment did not advance the wall-clock deadline");
        VelleNix.LOGGER.info("PASS realVisPaymentAndSharedPlayerDelayFollowLegacyTicks");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void kineticBreakCreatesOneNonTerrainExplosionAndHonorsCooldown(GameTestHelper test) {
        FakePlayer player = player(test, "RunicKinetic");
        BlockPos origin = test.m_177449_(new BlockPos(3, 5, 3));
        player.m_20219_(origin.m_252807_());
        RunicShieldState state = RunicShieldEvents.state(player);
        // Equipment is installed directly instead of worn, and the recharge gives the first hit a
        // shield to break.
        state.equipment(new RunicShieldState.Equipment(10, 0, 1, 0, 0));
        state.recharge(1L, 0, () -> true);
        // A one-element array lets the lambda keep a running count.
        int[] count = new int[1];
        Consumer<ExplosionEvent.Start> listener = event -> {
            // Counts only explosions in this test's level caused by this player, so other
            // explosions are ignored.
            if (event.getLevel() != test.m_177100_() || event.getExplosion().m_253049_() != player) return;
            count[0]++;
            test.m_246336_(!event.getExplosion().m_254884_(),
                    "Kinetic shield does not destroy terrain");
            // A squared distance under 1e-8 puts the centre at the player's position raised by
            // half their height.
            test.m_246336_(event.getExplosion().getPosition()
                            .m_82557_(player.m_20182_().m_82520_(0, player.m_20206_() / 2.0F, 0)) < 1.0e-8,
                    "Explosion is centered halfway up the wearer");
        };
        MinecraftForge.EVENT_BUS.addListener(listener);
        try {
            RunicShieldEvents.hurt(new LivingHurtEvent(player, player.m_269291_().m_269425_(), 2.0F));
            test.m_246336_(count[0] == 1 && state.charge() == 0, "The first break triggers one actual explosion");
            // Recharging again gives the second hit a shield to break, so only the kinetic
            // cooldown can stop a second explosion.
            state.recharge(2L, 0, () -> true);
            RunicShieldEvents.hurt(new LivingHurtEvent(player, player.m_269291_().m_269425_(), 2.0F));
            test.m_246336_(count[0] == 1, "The next break is suppressed by kinetic cooldown");
        } finally {
            // Unregistering in finally keeps the listener from outliving the test even when a
            // check throws.
            MinecraftForge.EVENT_BUS.unregister(listener);
        }
        VelleNix.LOGGER.info("PASS kineticBreakCreatesOneNonTerrainExplosionAndHonorsCooldown");
        test.m_177412_();
    }
}
