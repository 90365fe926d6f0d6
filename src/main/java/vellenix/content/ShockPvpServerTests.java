/*
 * Casts a shock focus from a wand held by a fake player under each combination of the server PVP
 * setting and a chain upgrade, and checks that a player target is hurt only when PVP is on. A
 * local FakePlayer subclass records hurt calls instead of taking damage, and AI-less cows mark the
 * chain path. The wand's stored vis checks the cast cost. Chunks are force-loaded for the run; the
 * PVP flag, entities, cooldowns and forced chunks are restored in a finally block after the
 * delayed body.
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ShockPvpServerTests {
    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void shockPvpProtectsFirstTargetAndSkipsProtectedChainPlayers(
            GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos base = test.m_177449_(new BlockPos(2, 12, 2));
        ArrayList<ChunkPos> forced = new ArrayList<>();
        // Shifting by 4 turns block coordinates into chunk coordinates, covering base to base+11
        // on x and base to base+5 on z. Only chunks for which the force call returns true are
        // kept, so cleanup releases just those.
        for (int x = base.m_123341_() >> 4; x <= (base.m_123341_() + 11) >> 4; x++) {
            for (int z = base.m_123343_() >> 4; z <= (base.m_123343_() + 5) >> 4; z++) {
                if (level.m_8602_(x, z, true)) {
                    forced.add(new ChunkPos(x, z));
                }
            }
        }
        FakePlayer caster = new FakePlayer(level, new GameProfile(
                UUID.randomUUID(), "ShockPvpCaster"));
        // With yaw and pitch zero the caster looks along +z, the line on which the targets sit
        // four blocks ahead.
        caster.m_20219_(Vec3.m_82539_(base));
        caster.m_146922_(0.0f);
        caster.m_146926_(0.0f);

        // The body runs twenty ticks after start, well inside the 100-tick timeout.
        test.m_177306_(20, () -> {
            // The original PVP setting is saved before the loop changes it and is restored in
            // finally.
            boolean previous = level.m_7654_().m_129799_();
            ArrayList<Entity> targets = new ArrayList<>();
            try {
                // Four cases: PVP off and on, each without and with the chain upgrade.
                for (boolean pvp : new boolean[] {false, true}) {
                    for (boolean chain : new boolean[] {false, true}) {
                        level.m_7654_().m_129997_(pvp);
                        // Declared inside the loop so it can capture level. Its hurt override
                        // counts calls and keeps the last amount, returning true without applying
                        // damage, so each case can read the hits.
                        class TargetPlayer extends FakePlayer {
                            int hits;
                            float damage;

                            TargetPlayer() {
                                super(level, new GameProfile(UUID.randomUUID(),
                                        "ShockPvpTarget"));
                            }

                            @Override
                            public boolean m_6469_(DamageSource source, float amount) {
                                hits++;
                                damage = amount;
                                return true;
                            }
                        }

                        TargetPlayer player = new TargetPlayer();
                        // Unchained, the player stands directly ahead at +4 z; chained, it moves
                        // three blocks sideways, between the first cow at x+0 and the near cow at
                        // x+6.
                        player.m_20219_(Vec3.m_82539_(base.m_7918_(chain ? 3 : 0, 0, 4)));
                        // A fake player is not in the level until added, and the assertion
                        // requires addFreshEntity to succeed so world queries can find it.
                        test.m_246336_(level.m_7967_(player),
                                "Player fixture added to world query");
                        targets.add(player);

                        Cow first = EntityType.f_20557_.m_20615_(level);
                        Cow near = EntityType.f_20557_.m_20615_(level);
                        Cow far = EntityType.f_20557_.m_20615_(level);
                        if (chain) {
                            // Cows sit on one row at x offsets 0, 6 and 9, with AI turned off so
                            // they stay where the distances were set.
                            first.m_20219_(Vec3.m_82539_(base.m_122020_(4)));
                            near.m_20219_(Vec3.m_82539_(base.m_7918_(6, 0, 4)));
                            far.m_20219_(Vec3.m_82539_(base.m_7918_(9, 0, 4)));
                            for (Cow cow : List.of(first, near, far)) {
                                cow.m_21557_(true);
                                level.m_7967_(cow);
                                targets.add(cow);
                            }
                        }
                        // Uses the real aiming query: in chain cases the first cow lies straight
                        // ahead while the player is three blocks off that line.
                        test.m_246336_(FocusTargeting.pointed(caster, 0.0D, 20.0D, 1.1D)
                                        == (chain ? first : player),
                                "Actual aiming chooses intended first target");

                        ItemStack core = new ItemStack(TCItems.SHOCK_FOCUS.get());
                        if (chain) {
                            TCItems.SHOCK_FOCUS.get()
                                    .applyUpgrade(core, FocusUpgrade.CHAIN_LIGHTNING, 3);
                        }
                        ItemStack wand = TCItems.CASTING_WAND.get()
                                .create(WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, true);
                        WandFocusItem.attach(wand, core);
                        caster.m_21008_(InteractionHand.MAIN_HAND, wand);
                        // Cooldowns are cleared before each cast so an earlier case cannot block
                        // this one.
                        WandCooldowns.clear(caster);
                        // Starts using the wand, then drives one use tick with 100 ticks
                        // remaining; all the assertions below read the state right after that
                        // tick.
                        wand.m_41682_(level, caster, InteractionHand.MAIN_HAND);
                        TCItems.CASTING_WAND.get()
                                .m_5929_(level, caster, wand, 100);

                        // With PVP on, the player takes exactly one hit of 4. With PVP off, it
                        // must get no hurt call at all, whether it was aimed at directly or
                        // reached by the chain.
                        test.m_246336_((player.hits == (pvp ? 1 : 0))
                                        && (!pvp || player.damage == 4.0f),
                                "PVP switch gates both direct and chained player hurt calls");
                        if (chain) {
                            // Cow health starts at 10, so 4 and 6 mean the first cow took 6 and
                            // the near cow took 4.
                            test.m_246336_(first.m_21223_() == 4.0f
                                            && near.m_21223_() == 6.0f,
                                    "Initial six damage and next mob four damage");
                            // With PVP on, the player takes a hop and the far cow stays at 10.
                            // With PVP off, the player is skipped and the hop reaches the far cow,
                            // leaving it at 6.
                            test.m_246336_(far.m_21223_() == (pvp ? 10 : 6),
                                    "Protected player does not consume a chain hop");
                        }
                        // Each case builds a fresh wand, so the same stored aer value of 2475 must
                        // hold in all four cases, including those where the player hit was denied.
                        test.m_246336_(wand.m_41783_().m_128451_("aer") == 2475,
                                "Denied player hit still spends old base vis");
                        // Use is stopped, and this case's player and cows are discarded, before
                        // the next case adds new ones.
                        caster.m_5810_();
                        targets.forEach(Entity::m_146870_);
                        targets.clear();
                    }
                }
                VelleNix.LOGGER.info("PASS shockPvpProtectsFirstTargetAndSkipsProtectedChainPlayers: four direct/chain/PVP cases, protected target skipping and cost");
                test.m_177412_();
            } finally {
                // Runs even if an assertion or the cast throws.
                level.m_7654_().m_129997_(previous);
                targets.forEach(Entity::m_146870_);
                caster.m_5810_();
                WandCooldowns.clear(caster);
                forced.forEach(c -> level.m_8602_(c.f_45578_, c.f_45579_, false));
            }
        });
    }
}
