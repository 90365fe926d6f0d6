/*
 * Game tests for the runic shield, most of them driving RunicShieldState directly with chosen
 * millisecond timestamps and recharge intervals of 0 or 2000. One test sends hurt events straight
 * to RunicShieldEvents.hurt on a fake player, so the real wall clock, the bypass filter and the
 * event amount are exercised. Each check pairs a condition with a failure message, and each test
 * logs a PASS line before it finishes.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.content.RunicShieldState.Equipment;
import vellenix.content.RunicShieldState.Hit;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class RunicShieldServerTests {
	private RunicShieldServerTests() {}

	@GameTest(template = "wand_test_empty")
	public static void actualHurtCallbackHonorsBypassesOverflowAndEmergency(GameTestHelper test) {
		FakePlayer player = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "RunicAudit"));
		// This is the same object the hurt handler finds for this player, so the assertions see
		// the handler's changes.
		RunicShieldState state = RunicShieldEvents.state(player);
		state.equipment(new Equipment(20, 0, 0, 2, 1));
		// With interval 0, each later millisecond passes the cycle check, so three calls bring the
		// charge to 3.
		for (int i = 1; i <= 3; i++) state.recharge(i, 0, () -> true);
		DamageSources sources = player.m_269291_();
		for (DamageSource source : List.of(sources.m_269063_(), sources.m_269251_(),
				sources.m_269341_(), sources.m_269064_())) {
			LivingHurtEvent event = new LivingHurtEvent(player, source, 5);
			// Called directly rather than through the event bus; none of these four sources may
			// change the charge or the amount.
			RunicShieldEvents.hurt(event);
			test.m_246336_(event.getAmount() == 5 && state.charge() == 3,
					"The four old bypass sources must neither absorb nor trigger upgrades");
		}
		LivingHurtEvent fractional = new LivingHurtEvent(player, sources.m_268989_(), 0.25F);
		// A charge of 3 minus 0.25 is stored as 2, and the whole hit is absorbed.
		RunicShieldEvents.hurt(fractional);
		test.m_246336_(fractional.getAmount() == 0 && state.charge() == 2,
				"Fall damage uses integer shield absorption");
		LivingHurtEvent overflow = new LivingHurtEvent(player, sources.m_269425_(), 5);
		// A charge of 2 against 5 lets 3 through and breaks the shield; emergency 1 refills to
		// min(20, 8) = 8, and healing 2 applies its effect.
		RunicShieldEvents.hurt(overflow);
		MobEffectInstance regeneration = player.m_21124_(MobEffects.f_19605_);
		test.m_246336_(overflow.getAmount() == 3 && state.charge() == 8,
				"Emergency restores eight points without erasing current overflow");
		test.m_246336_(regeneration != null && regeneration.m_19557_() == 240 && regeneration.m_19564_() == 2,
				"Healing upgrade applies the original duration and count-based amplifier");
		LivingHurtEvent repeated = new LivingHurtEvent(player, sources.m_269425_(), 9);
		// A charge of 8 against 9 lets 1 through, while the cooldowns started by the previous hit
		// are still running, so the charge stays 0.
		RunicShieldEvents.hurt(repeated);
		test.m_246336_(repeated.getAmount() == 1 && state.charge() == 0,
				"A second immediate break cannot reuse emergency reserve");
		VelleNix.LOGGER.info("PASS actualHurtCallbackHonorsBypassesOverflowAndEmergency");
		test.m_177412_();
	}

	@GameTest(template = "wand_test_empty")
	public static void rechargeRequiresPaymentAndStrictWallClockBoundary(GameTestHelper test) {
		RunicShieldState shield = new RunicShieldState();
		shield.equipment(new Equipment(3, 1, 0, 0, 0));
		// nextCycle starts at 0, so only the failed payment blocks this call, and nextCycle stays
		// 0.
		test.m_246336_(!shield.recharge(1000, 2000, () -> false) && shield.charge() == 0,
				"Failed vis payment must not grant charge or advance the timer");
		// nextCycle becomes 1000 + 2000 - 500 = 2500.
		test.m_246336_(shield.recharge(1000, 2000, () -> true) && shield.charge() == 1,
				"Successful payment restores exactly one point");
		// At 2500 the cycle check fails before consume is reached, so the throwing supplier never
		// runs.
		test.m_246336_(!shield.recharge(2500, 2000, () -> { throw new AssertionError("No payment at the exact deadline"); }),
				"Charged upgrade subtracts 500 ms, and deadline comparison remains strict");
		test.m_246336_(shield.recharge(2501, 2000, () -> true), "The next millisecond may recharge");
		// The call at 2501 set nextCycle to 4001, so 4002 passes and raises the charge from 2 to
		// 3.
		test.m_246336_(shield.recharge(4002, 2000, () -> true) && shield.charge() == 3,
				"One cycle never restores more than one point");
		// The charge equals the maximum of 3, so recharge returns before consume.
		test.m_246336_(!shield.recharge(9999, 2000, () -> { throw new AssertionError("Full shield must not consume vis"); }),
				"Full shields stop paying");
		VelleNix.LOGGER.info("PASS rechargeRequiresPaymentAndStrictWallClockBoundary");
		test.m_177412_();
	}

	@GameTest(template = "wand_test_empty")
	public static void fractionalHitsAndOverflowKeepLegacyIntegerCharge(GameTestHelper test) {
		RunicShieldState shield = new RunicShieldState();
		shield.equipment(new Equipment(3, 0, 0, 0, 0));
		for (int i = 1; i <= 3; i++) shield.recharge(i, 0, () -> true);
		// 3 - 0.25 = 2.75 is truncated to 2.
		Hit fractional = shield.hurt(.25F, 10);
		test.m_246336_(fractional.shielded() && fractional.remainder() == 0 && shield.charge() == 2,
				"A fractional hit consumes a whole point through the original integer truncation");
		// A charge of 2 against 3.5 lets 1.5 through and empties the shield.
		Hit overflow = shield.hurt(3.5F, 11);
		test.m_246336_(overflow.remainder() == 1.5F && overflow.broken() && shield.charge() == 0,
				"Damage exceeding remaining charge passes through unchanged");
		test.m_246336_(!shield.hurt(1, 12).shielded(), "An empty shield cannot suppress damage");
		VelleNix.LOGGER.info("PASS fractionalHitsAndOverflowKeepLegacyIntegerCharge");
		test.m_177412_();
	}

	@GameTest(template = "wand_test_empty")
	public static void breakUpgradesHaveIndependentCooldownsAndEmergencyDoesNotEraseOverflow(GameTestHelper test) {
		RunicShieldState shield = new RunicShieldState();
		shield.equipment(new Equipment(20, 0, 1, 2, 1));
		shield.recharge(1, 0, () -> true);
		// A charge of 1 against 5 lets 4 through; the kinetic and healing cooldowns become 21000
		// and emergency becomes 61000, and the refill to 8 keeps broken false.
		Hit first = shield.hurt(5, 1000);
		test.m_246336_(first.kinetic() == 1 && first.healing() == 2 && first.emergency() == 1 && shield.charge() == 8
				&& !first.broken(), "All three break effects run before emergency reserve prevents the shared pause");
		test.m_246336_(first.remainder() == 4, "Emergency reserve does not retroactively absorb this hit's overflow");
		// At 1001 every cooldown is still ahead, so no effects fire and the charge stays 0.
		Hit second = shield.hurt(9, 1001);
		test.m_246336_(second.kinetic() == 0 && second.healing() == 0 && second.emergency() == 0 && second.broken(),
				"Cooldowns suppress repeated break effects");
		// nextCycle is still 1 from the first recharge, so one point is added; 21001 is past 21000
		// but before 61000.
		shield.recharge(21001, 0, () -> true);
		Hit third = shield.hurt(2, 21001);
		test.m_246336_(third.kinetic() == 1 && third.healing() == 2 && third.emergency() == 0,
				"Kinetic and healing recover after 20 s, emergency needs 60 s");
		// 61001 is past 61000, so emergency refills to 8 again.
		shield.recharge(61001, 0, () -> true);
		Hit fourth = shield.hurt(2, 61001);
		test.m_246336_(fourth.emergency() == 1 && shield.charge() == 8,
				"Emergency reserve becomes available after its separate cooldown");
		VelleNix.LOGGER.info("PASS breakUpgradesHaveIndependentCooldownsAndEmergencyDoesNotEraseOverflow");
		test.m_177412_();
	}

	@GameTest(template = "wand_test_empty")
	public static void equipmentChangesClampExistingChargeWithoutGrantingFreePoints(GameTestHelper test) {
		RunicShieldState shield = new RunicShieldState();
		shield.equipment(new Equipment(4, 0, 0, 0, 0));
		for (int i = 1; i <= 4; i++) shield.recharge(i, 0, () -> true);
		// min(4, 1) clamps the charge to 1.
		shield.equipment(new Equipment(1, 0, 0, 0, 0));
		test.m_246336_(shield.charge() == 1, "Removing equipment clamps charge to the reduced maximum");
		shield.equipment(new Equipment(10, 0, 0, 0, 0));
		test.m_246336_(shield.charge() == 1, "Equipping larger capacity does not refill it");
		// min(1, -1) is -1, which is raised to 0, and recharge refuses any nonpositive maximum.
		shield.equipment(new Equipment(-1, 0, 0, 0, 0));
		test.m_246336_(shield.charge() == 0 && !shield.recharge(100, 0, () -> true),
				"Nonpositive legacy totals disable the shield");
		VelleNix.LOGGER.info("PASS equipmentChangesClampExistingChargeWithoutGrantingFreePoints");
		test.m_177412_();
	}
}
