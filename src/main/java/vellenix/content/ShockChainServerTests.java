/*
 * Casts a shock-focused wand from a fake player at a row of eight fixed cows separated by stone
 * walls. It runs four chain settings and two potency settings, then checks the damage each cow
 * takes and the vis the wand spends. Walls are built once on tick 20 and cows are respawned for
 * each cast. The finally block removes cows and walls, resets the player and unforces chunks.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

/** Shared-zone shock chaining with the migrated legacy casting cost. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ShockChainServerTests {
	/**
	 * Cows stand at x offsets 0, 6 … 42 with z offset 4. Walls at x offsets 3, 9 … 39 separate
	 * each neighbouring pair, so every hop crosses a wall.
	 */
	@GameTest(template = "wand_test_empty", timeoutTicks = 100)
	public static void shockChainUsesNearestUnvisitedTargetsAndLegacyPayment(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		BlockPos anchor = test.m_177449_(new BlockPos(3, 12, 3));
		List<ChunkPos> forced = new ArrayList<>();
		for (int chunkX = anchor.m_123341_() >> 4;
				chunkX <= (anchor.m_123341_() + 46) >> 4; ++chunkX) {
			for (int chunkZ = anchor.m_123343_() >> 4;
					chunkZ <= (anchor.m_123343_() + 6) >> 4; ++chunkZ) {
				if (level.m_8602_(chunkX, chunkZ, true)) {
					forced.add(new ChunkPos(chunkX, chunkZ));
				}
			}
		}
		FakePlayer player = new FakePlayer(level,
				new GameProfile(UUID.randomUUID(), "ShockChain"));
		player.m_20219_(Vec3.m_82539_(anchor));
		player.m_146922_(0.0f);
		player.m_146926_(0.0f);
		List<LivingEntity> targets = new ArrayList<>();
		// One-block-wide, four-high walls stand between every pair of
		// neighbouring targets.
		List<BlockPos> obstructions = new ArrayList<>();
		ShockFocusItem focusItem = TCItems.SHOCK_FOCUS.get();
		CastingWandItem wandItem = TCItems.CASTING_WAND.get();

		// Each enlarge level adds two chain hops; potency adds two damage to
		// every struck target.
		test.m_177306_(20L, () -> {
			int cases = 0;
			try {
				for (int sx = 0; sx < 7; ++sx) {
					for (int sy = 0; sy < 4; ++sy) {
						BlockPos obstruction = anchor.m_7918_(6 * sx + 3, sy, 4);
						obstructions.add(obstruction);
						level.m_7731_(obstruction, Blocks.f_50069_.m_49966_(),
								2);
					}
				}
				// An enlarge value of -1 means no chain upgrade, 0 adds chain lightning, and 1 and
				// 2 add one and two enlarge levels. With the two potencies this gives 8 casts.
				for (int enlarge = -1; enlarge <= 2; ++enlarge) {
					for (int potency : new int[] {0, 2}) {
					for (int index = 0; index < 8; ++index) {
						Cow cow = EntityType.f_20557_.m_20615_(level);
						cow.m_20219_(Vec3.m_82539_(anchor.m_7918_(6 * index, 0, 4)));
						// Keep the fixture fixed.
						cow.m_21557_(true);
						cow.m_20242_(true);
						level.m_7967_(cow);
						targets.add(cow);
					}
					test.m_246336_(level.m_45976_(LivingEntity.class,
									new AABB(anchor).m_82400_(50.0)).containsAll(targets),
							"All eight fixture targets must be visible to world entity queries before casting");

					ItemStack focus = new ItemStack(focusItem);
					if (potency > 0) {
						focusItem.applyUpgrade(focus, FocusUpgrade.POTENCY, 1);
						focusItem.applyUpgrade(focus, FocusUpgrade.POTENCY, 2);
					}
					if (enlarge >= 0) {
						focusItem.applyUpgrade(focus,
								FocusUpgrade.CHAIN_LIGHTNING, 3);
					}
					if (enlarge > 0) {
						focusItem.applyUpgrade(focus, FocusUpgrade.ENLARGE, 4);
					}
					if (enlarge > 1) {
						focusItem.applyUpgrade(focus, FocusUpgrade.ENLARGE, 5);
					}
					ItemStack wand = wandItem.create(WandParts.Rod.WOOD,
							WandParts.Cap.GOLD, false, true);
					WandFocusItem.attach(wand, focus);
					player.m_21008_(InteractionHand.MAIN_HAND, wand);
					// The copy is taken before casting so vis spent can be read as before minus
					// after.
					ItemStack before = wand.m_41777_();
					WandCooldowns.clear(player);
					wand.m_41682_(level, player, InteractionHand.MAIN_HAND);
					wandItem.m_5929_(level, player, wand, 100);
					// Traced: enlarge -1 gives 0 hops, 0 gives 2, 1 gives 4 and 2 gives 6.
					int hops = enlarge < 0 ? 0 : 2 + enlarge * 2;
					if (enlarge == 2) {
						VelleNix.LOGGER.info("Shock diagnostic: health={}, neighbors={}",
								targets.stream().map(LivingEntity::m_21223_).toList(),
								level.m_45976_(LivingEntity.class,
										new AABB(anchor).m_82400_(50.0)).stream()
										.map(entity -> entity.m_6095_() + ":"
												+ entity.m_20183_()).toList());
					}
					for (int index = 0; index < 8; ++index) {
						// With enlarge 1 and potency 2, cow 0 loses 8, cows 1 to 4 lose 6 and cows
						// 5 to 7 lose 0. Without a chain upgrade, the first cow takes 4 rather
						// than 6.
						float expected = index == 0
								? (enlarge < 0 ? 4 : 6) + potency
								: index <= hops ? 4 + potency : 0.0f;
						float actual = targets.get(index).m_21233_()
								- targets.get(index).m_21223_();
						test.m_246336_(actual == expected,
								"Chain damage and unvisited nearest order index="
								+ index + " enlarge=" + enlarge
								+ " potency=" + potency);
					}
					for (Aspect aspect : TCAspects.catalog().primals()) {
						// Only aer drops, by 25 per cast whatever the hop count; every other
						// primal stays unchanged.
						int expectedCost = aspect.tag().equals("aer") ? 25 : 0;
						test.m_246336_(wandItem.vis(before, aspect)
										- wandItem.vis(wand, aspect) == expectedCost,
								"One legacy base cost per callback, no extra chain charge");
					}
					// Discards the cows and clears the list so the next cast's indices match its
					// new row.
					player.m_5810_();
					targets.forEach(Entity::m_146870_);
					targets.clear();
					++cases;
				}
				}
				VelleNix.LOGGER.info("PASS shockChainUsesNearestUnvisitedTargetsAndLegacyPayment: {} ordinary/chain/enlarge/potency casts, walls between hops",
						cases);
				test.m_177412_();
			} finally {
				// Repeats the discard in case an assertion threw mid-cast.
				targets.forEach(Entity::m_146870_);
				obstructions.forEach(pos -> level.m_7731_(pos,
						Blocks.f_50016_.m_49966_(), 2));
				player.m_5810_();
				WandCooldowns.clear(player);
				forced.forEach(chunk -> level.m_8602_(chunk.f_45578_, chunk.f_45579_, false));
			}
		});
	}
}
