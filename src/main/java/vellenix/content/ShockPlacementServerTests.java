/*
 * Checks that a shock orb hitting a ground pad places shock-field blocks exactly where twenty
 * seeded offset draws predict. For each of three area sizes and sixteen seeds, it clears the layer
 * above the pad and replays the draws on a separate RandomSource with the same seed to build the
 * expected cells. It then seeds the orb's own random by reflection, calls the orb's hit handler
 * directly, and compares the field cells found on that layer. It also checks that the orb is
 * removed and the pad is unchanged, and it clears both layers afterwards.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ShockPlacementServerTests {
    // Looks up the entity's private random source by type so the test can seed it.
    private static RandomSource random(Entity entity) {
        // Takes the first field declared on Entity whose type is exactly RandomSource; an
        // inaccessible field, or no such field, fails the test with an AssertionError instead of
        // returning null.
        try {
            for (Field field : Entity.class.getDeclaredFields()) {
                if (field.getType() == RandomSource.class) {
                    field.setAccessible(true);
                    return (RandomSource) field.get(entity);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("Missing entity random source");
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void earthShockTwentyPlacementAttemptsMatchSeededLegacyFootprint(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos base = test.m_177449_(new BlockPos(10, 14, 10));
        FakePlayer owner = new FakePlayer(level, new GameProfile(
                UUID.randomUUID(), "ShockPlacement"));
        owner.m_20219_(Vec3.m_82512_(base.m_6630_(12)));
        int cases = 0;

        try {
            // Lays a 17x17 ground layer at offsets -8..8 around base; every sample relies on it,
            // and it is checked as unchanged after each hit.
            for (BlockPos pos : BlockPos.m_121940_(
                    base.m_7918_(-8, 0, -8), base.m_7918_(8, 0, 8))) {
                level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);
            }
            for (int area : new int[] {4, 6, 8}) {
                for (int sample = 0; sample < 16; sample++) {
                    // Clears the field layer before every sample so cells left by the previous orb
                    // are not counted in this sample's actual set.
                    for (BlockPos pos : BlockPos.m_121940_(
                            base.m_7918_(-8, 1, -8), base.m_7918_(8, 1, 8))) {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                    }

                    // Seeds differ only by sample, e.g. sample 2 gives 209458; the same seed feeds
                    // both the oracle and the orb.
                    long seed = sample * 104729L;
                    RandomSource oracle = RandomSource.m_216335_(seed);
                    HashSet<BlockPos> expected = new HashSet<>();
                    // Each attempt takes four draws in Java's left-to-right argument order, x = a
                    // - b and z = c - d, each from nextInt(area). This gives offsets from
                    // -(area-1) to area-1 that peak at zero, so area 4 spans -3..3. The HashSet
                    // drops repeated cells, so expected can hold fewer than twenty.
                    for (int attempt = 0; attempt < 20; attempt++) {
                        expected.add(base.m_7918_(
                                oracle.m_188503_(area) - oracle.m_188503_(area),
                                1,
                                oracle.m_188503_(area) - oracle.m_188503_(area)));
                    }

                    ShockOrbEntity orb = new ShockOrbEntity(level, owner, area, 5);
                    orb.m_146884_(Vec3.m_82512_(base.m_7494_()));
                    // Reseeding after construction and just before the hit lets the orb's
                    // placement draws follow the oracle's sequence; any draw the orb took first
                    // would shift every cell.
                    random(orb).m_188584_(seed);
                    orb.m_6532_(new BlockHitResult(
                            orb.m_20182_(), Direction.UP, base, false));

                    HashSet<BlockPos> actual = new HashSet<>();
                    for (BlockPos pos : BlockPos.m_121940_(
                            base.m_7918_(-8, 1, -8), base.m_7918_(8, 1, 8))) {
                        if (level.m_8055_(pos).m_60713_(TCArcane.SHOCK_FIELD.get())) {
                            // betweenClosed yields one mutable position that it moves at each
                            // step, so each match is copied with immutable() before being stored.
                            actual.add(pos.m_7949_());
                        }
                    }
                    // Set equality demands the same cells with none missing or extra; the message
                    // reports both sizes along with the area and seed needed to reproduce a
                    // failure.
                    test.m_246336_(actual.equals(expected),
                            "Twenty legacy triangular draws produce unique ground cells: area="
                            + area + " seed=" + seed + " expected=" + expected.size()
                            + " actual=" + actual.size());
                    test.m_246336_(orb.m_213877_(), "Placement impact consumes orb");
                    for (BlockPos pos : BlockPos.m_121940_(
                            base.m_7918_(-8, 0, -8), base.m_7918_(8, 0, 8))) {
                        test.m_246336_(level.m_8055_(pos).m_60713_(Blocks.f_50069_),
                                "Field placement preserves ground");
                    }
                    // Three areas times sixteen samples gives 48 cases when all pass.
                    cases++;
                }
            }
            VelleNix.LOGGER.info("PASS earthShockTwentyPlacementAttemptsMatchSeededLegacyFootprint: {} area/seed footprints, twenty draws each", cases);
            test.m_177412_();
        } finally {
            // Runs even when an assertion throws, clearing both the ground and field layers so the
            // template area is left empty.
            for (BlockPos pos : BlockPos.m_121940_(
                    base.m_7918_(-8, 0, -8), base.m_7918_(8, 1, 8))) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            }
        }
    }
}
