/*
 * Runs a server game test that drives the entity-hit path of FrostShardEntity.onHit against an
 * instrumented cow. It covers 96 cases: 8 target offset patterns, fragile or not, hurt accepted or
 * refused, and frost levels 0, 1 and 3. Each case builds a fresh target and shard and calls onHit
 * directly, without adding either to the level. It then checks the shard's reflected velocity, the
 * single attributed damage call, Slowness, the target's velocity, shard removal and cleared
 * immunity. The case count is logged before the test succeeds.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

/**
 * With prefixing turned off, the template is looked up as wand_test_empty alone, not with the
 * class name in front.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FrostImpactServerTests {
    /** Preserves old entity impact: coordinate reflection, exactly one thrower-attributed damage call, Slowness duration/amplitude that survives a false hurt result, Scattershot impulse scaling with response-dependent preserved velocity, and fragile removal/immunity clear/no secondary impact. */
    @GameTest(template = "wand_test_empty")
    public static void frostEntityReflectionSlowAndKnockbackPreserveLegacyBranches(GameTestHelper test) {
        ServerLevel level = test.getLevel();
        Vec3 impact = Vec3.atCenterOf(test.absolutePos(new BlockPos(3, 12, 3)));
        FakePlayer owner = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "FrostBranches"));
        // The owner matters as the damage source's attributed entity. setPos below moves the shard
        // to the impact point after the constructor launches it from the owner.
        owner.moveTo(impact.add(0.0D, 5.0D, 0.0D));
        int cases = 0;
        // Bit 1 of axes moves the target one block along X, bit 2 along Y and bit 4 along Z,
        // giving every combination of same-block and different-block axes.
        for (int axes = 0; axes < 8; ++axes) {
            for (boolean fragile : new boolean[]{false, true}) {
                for (boolean accepts : new boolean[]{false, true}) {
                    for (int frost : new int[]{0, 1, 3}) {
                        // hurt never calls super, so the cow takes no real damage or vanilla
                        // knockback. When accepting, it adds a known (1, 2, 3) to its velocity so
                        // the fragile scaling can be measured.
                        class Target extends Cow {
                            int calls;
                            DamageSource received;
                            float amount;

                            Target() {
                                super(EntityType.COW, level);
                            }

                            @Override
                            public boolean hurt(DamageSource source, float damage) {
                                ++calls;
                                received = source;
                                amount = damage;
                                if (accepts) {
                                    setDeltaMovement(getDeltaMovement().add(1.0D, 2.0D, 3.0D));
                                }
                                return accepts;
                            }
                        }
                        Target target = new Target();
                        // impact is a block centre, so an offset of 1 always puts the target in a
                        // different block on that axis, while 0 keeps it in the same block.
                        target.moveTo(impact.add((axes & 1) == 0 ? 0.0D : 1.0D,
                                (axes & 2) == 0 ? 0.0D : 1.0D, (axes & 4) == 0 ? 0.0D : 1.0D));
                        Vec3 before = new Vec3(0.4D, 0.5D, 0.6D);
                        target.setDeltaMovement(before);
                        // A nonzero immunity value shows whether onHit clears it; this hurt
                        // override ignores it.
                        target.invulnerableTime = 17;
                        // boulder is false, so the shard keeps the default bounce factor of 0.5
                        // and three bounces.
                        FrostShardEntity shard = new FrostShardEntity(level, owner, 1.0F,
                                6.0F, frost, fragile, false);
                        shard.setPos(impact);
                        shard.setDeltaMovement(1.0D, 2.0D, 3.0D);
                        shard.onHit(new EntityHitResult(target));
                        // Each axis where the blocks differ is flipped by −1, −0.9 or −1, then
                        // onHit scales by 0.66 and by the bounce 0.5, giving 0.33 overall. When Y
                        // differs, for example, 2 × −0.9 × 0.33 gives −0.594.
                        Vec3 expectedDirection = new Vec3((axes & 1) == 0 ? 1.0D : -1.0D,
                                (axes & 2) == 0 ? 2.0D : -1.8D,
                                (axes & 4) == 0 ? 3.0D : -3.0D).scale(0.33D);
                        test.assertTrue(shard.getDeltaMovement().distanceTo(expectedDirection) < 1.0e-6D,
                                "Entity block-coordinate reflection axes=" + axes);
                        // The shard must be the direct entity, the owner the attributed one, and
                        // the source must be projectile-tagged. A calls count of 1 shows exactly
                        // one hurt per hit.
                        test.assertTrue(target.calls == 1 && target.amount == 6.0F
                                        && target.received.getDirectEntity() == shard
                                        && target.received.getEntity() == owner
                                        && target.received.is(DamageTypeTags.IS_PROJECTILE),
                                "One attributed thrown-damage call");
                        MobEffectInstance slow = target.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
                        // Slowness lasts 200 ticks with amplifier frost − 1, so frost 3 gives
                        // amplifier 2. It is expected even when hurt returns false.
                        test.assertTrue(frost == 0 ? slow == null
                                        : slow != null && slow.getDuration() == 200
                                        && slow.getAmplifier() == frost - 1,
                                "Old slowness applies even when hurt returns false");
                        // A fragile shard keeps only 10% of what hurt added, so (0.4, 0.5, 0.6)
                        // becomes (0.5, 0.7, 0.9). A non-fragile shard leaves (1.4, 2.5, 3.6). A
                        // refused hit leaves the velocity unchanged.
                        Vec3 impulse = accepts ? new Vec3(1.0D, 2.0D, 3.0D).scale(
                                fragile ? 0.1D : 1.0D) : Vec3.ZERO;
                        test.assertTrue(target.getDeltaMovement().distanceTo(before.add(impulse)) < 1.0e-6D,
                                "Scatter scales only newly caused knockback, preserving previous velocity");
                        // A non-fragile shard survives its first hit because bounces only drops
                        // from 3 to 2.
                        test.assertTrue(shard.isRemoved() == fragile
                                        && target.invulnerableTime == (fragile ? 0 : 17),
                                "Fragile consumes projectile and clears immunity even for refused damage");
                        if (fragile) {
                            // A second hit on the discarded shard must stop at onHit's removed
                            // check.
                            shard.onHit(new EntityHitResult(target));
                            test.assertTrue(target.calls == 1,
                                    "Removed shard cannot damage twice");
                        }
                        shard.discard();
                        target.discard();
                        ++cases;
                    }
                }
            }
        }
        // Logs the number of cases run, 96 when every loop completes.
        VelleNix.LOGGER.info("PASS frostEntityReflectionSlowAndKnockbackPreserveLegacyBranches: {} axis/fragility/damage-acceptance/frost cases", cases);
        test.succeed();
    }
}
