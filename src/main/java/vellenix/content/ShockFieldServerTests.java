/*
 * Runs a server game test that checks the shock field block's static properties, its effect on an
 * entity that touches it, and each way it is removed. For each of 256 seeds, a separately seeded
 * random source predicts the field's two draws, damage first and removal second. The level's own
 * random is reseeded to that seed just before contact, so the block's draws line up with the
 * prediction. A cow subclass records the damage call and refuses it, which lets velocity drag be
 * checked apart from damage. Random and scheduled ticks are then checked to remove the field, and
 * the block is reset to air at the end whatever happens.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ShockFieldServerTests {

    @GameTest(template = "wand_test_empty")
    public static void shockFieldContactAndRemovalFollowLegacyRandomOrder(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos relative = new BlockPos(3, 10, 3);
        BlockPos absolute = helper.m_177449_(relative);
        ShockFieldBlock field = TCArcane.SHOCK_FIELD.get();
        // Every placement uses this default state, so the property checks and all contact samples
        // see the same state.
        BlockState state = field.m_49966_();
        int expirations = 0;
        try {
            helper.m_246336_(state.m_60795_() && state.m_247087_()
                    && state.m_60812_(level, absolute).m_83281_()
                    && state.m_60808_(level, absolute).m_83281_()
                    && state.getLightEmission(level, absolute) == 8,
                "Legacy air-like, replaceable, empty shapes and light eight");

            for (int sample = 0; sample < 256; sample++) {
                // Seeds step by a fixed multiplier: sample 0 uses seed 0 and sample 3 uses 314187.
                // The run is therefore deterministic and yields the same expiration count every
                // time.
                long seed = 104_729L * sample;
                RandomSource oracle = RandomSource.m_216335_(seed);
                // A draw bounded by 2 gives 0 or 1, so the expected damage is 1 or 2. The next
                // draw is 0 for one value in 100, and that is the predicted removal.
                int expectedDamage = 1 + oracle.m_188503_(2);
                boolean expiresAfterDamage = oracle.m_188503_(100) == 0;
                // The field is placed again on every sample because the previous sample may have
                // removed it.
                level.m_7731_(absolute, state, 2);

                class Target extends Cow {
                    float amount;
                    DamageSource source;
                    int calls;

                    Target() {
                        super(EntityType.f_20557_, level);
                    }

                    @Override
                    public boolean m_6469_(DamageSource source, float amount) {
                        calls++;
                        this.source = source;
                        this.amount = amount;
                        // Exercise the legacy rule that rejected damage does not prevent entity drag.
                        return false;
                    }
                }
                Target target = new Target();
                target.m_20334_(2.0, -3.0, 4.0);
                // Reseeding the level random right before contact makes the block consume the same
                // sequence as oracle. If the block drew for removal before damage, the damage and
                // removal assertions would disagree with the prediction.
                level.f_46441_.m_188584_(seed);
                field.m_7892_(state, level, absolute, target);
                helper.m_246336_(target.calls == 1 && target.amount == expectedDamage
                        && target.source.m_276093_(DamageTypes.f_268515_),
                    "One magic damage call, one or two points");
                // The starting velocity (2, -3, 4) with both horizontal parts scaled by 0.8 gives
                // (1.6, -3.0, 3.2); Y stays -3.0.
                Vec3 expected = new Vec3(1.6, -3.0, 3.2);
                // A small distance tolerance is used instead of equality to absorb floating-point
                // rounding in the scaling.
                helper.m_246336_(target.m_20184_().m_82554_(expected) < 0.000_001,
                    "Horizontal drag applies despite rejected damage, vertical velocity preserved");
                boolean removed = level.m_8055_(absolute).m_60713_(Blocks.f_50016_);
                helper.m_246336_(removed == expiresAfterDamage, "One-percent removal uses random draw after damage");
                if (removed) expirations++;
                target.m_146870_();
            }
            // Both bounds matter: zero removals would mean the removal branch was never exercised,
            // and 256 would mean persistence never was.
            helper.m_246336_(expirations > 0 && expirations < 256, "Samples cover persistence and disappearance");

            level.m_7731_(absolute, state, 2);
            field.m_213898_(state, level, absolute, RandomSource.m_216335_(1L));
            helper.m_246336_(level.m_8055_(absolute).m_60713_(Blocks.f_50016_), "Random tick unconditionally removes field");

            level.m_7731_(absolute, state, 2);
            field.m_213897_(state, level, absolute, RandomSource.m_216335_(1L));
            helper.m_246336_(level.m_8055_(absolute).m_60713_(Blocks.f_50016_), "Scheduled tick unconditionally removes field");
            VelleNix.LOGGER.info(
                "PASS shockFieldContactAndRemovalFollowLegacyRandomOrder: 256 contacts, {} removals, two expiration callbacks and block properties",
                expirations);
            helper.m_177412_();
        } finally {
            level.m_7731_(absolute, Blocks.f_50016_.m_49966_(), 2);
        }
    }
}
