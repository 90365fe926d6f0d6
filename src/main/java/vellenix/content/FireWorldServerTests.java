/*
 * Server game tests for how fire projectiles change the world: ember impacts that may set fire
 * beside the struck block, and orb explosions that hurt entities and may spread fire without
 * breaking blocks. Outcomes that depend on chance are made repeatable. The ember's own random
 * source is reseeded through reflection, and the same first float is drawn from an identically
 * seeded source. Both tests rebuild their blocks for every case and clear the area in finally
 * blocks. The orb test also force-loads its chunk and releases it only if its own call loaded it.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FireWorldServerTests {

    // Reads the entity's private random source, found by its field type.
    private static RandomSource random(Entity entity) {
        // Takes the first declared field of that type in Entity. A reflection error and a missing
        // field both end as AssertionError, so the calling test fails.
        try {
            for (Field field : Entity.class.getDeclaredFields()) {
                if (field.getType() == RandomSource.class) {
                    field.setAccessible(true);
                    return (RandomSource) field.get(entity);
                }
            }
        } catch (ReflectiveOperationException exception) {
            throw new AssertionError(exception);
        }
        throw new AssertionError("Entity RandomSource field missing");
    }

    /**
     * Covers all six hit faces, ranks 0 to 2, 64 seeds and an empty or occupied target cell: 6 * 3
     * * 64 * 2 = 2304 impacts, each on a fresh setup.
     */
    @GameTest(template = "wand_test_empty")
    public static void emberIgnitionSixFacesAndOccupiedTargets(GameTestHelper test) {
        var level = test.m_177100_();
        BlockPos origin = test.m_177449_(new BlockPos(3, 10, 3));
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "EmberFaces"));
        player.m_20219_(Vec3.m_82512_(origin));

        int cases = 0;
        int ignitions = 0;
        try {
            for (Direction hitFace : Direction.values()) {
                for (int rank = 0; rank <= 2; rank++) {
                    for (int sample = 0; sample < 64; sample++) {
                        for (boolean occupied : new boolean[] {false, true}) {
                            // The target cell is origin's neighbour on the hit face, so fire is
                            // expected on the side that was struck. A support block sits under
                            // that cell.
                            BlockPos selected = origin.m_121945_(hitFace);
                            level.m_7731_(origin, Blocks.f_50069_.m_49966_(), 2);
                            level.m_7731_(selected.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
                            level.m_7731_(selected, occupied ? Blocks.f_50058_.m_49966_()
                                    : Blocks.f_50016_.m_49966_(), 2);

                            // The same seed drives this fresh source and the ember's own source,
                            // so draw is taken to equal the ember's first float roll.
                            long seed = sample * 104729L;
                            float draw = RandomSource.m_216335_(seed).m_188501_();
                            var ember = new EmberEntity(level, player, 0.0F, 1.0F, rank, 20);
                            random(ember).m_188584_(seed);
                            ember.m_6532_(new BlockHitResult(
                                    Vec3.m_82512_(origin),
                                    hitFace,
                                    origin,
                                    false));

                            // The chance is 0.025 per rank: rank 0 never ignites, rank 1 needs a
                            // draw below 0.025 and rank 2 a draw below 0.05. An occupied cell
                            // never ignites.
                            boolean expected = !occupied && draw < 0.025F * rank;
                            test.m_246336_(level.m_8055_(selected).m_60713_(Blocks.f_50083_) == expected,
                                    "Legacy .025 per rank and hit-face offset: "
                                            + hitFace + " rank=" + rank + " sample=" + sample);
                            test.m_246336_(!occupied || level.m_8055_(selected).m_60713_(Blocks.f_50058_),
                                    "Non-air is never replaced");
                            test.m_246336_(ember.m_213877_(), "Every collision consumes ember");
                            if (expected) {
                                ignitions++;
                            }
                            cases++;
                            // The target cell and its support are reset to the empty-cell state,
                            // so the next case starts from a clear neighbourhood.
                            level.m_7731_(selected, Blocks.f_50016_.m_49966_(), 2);
                            level.m_7731_(selected.m_7495_(), Blocks.f_50016_.m_49966_(), 2);
                        }
                    }
                }
            }
            // With fixed seeds the ignitions are the same on every run, so this check guards
            // against a seed set in which no draw falls below the threshold.
            test.m_246336_(ignitions > 0, "Deterministic sample includes successful ignition");
            VelleNix.LOGGER.info("PASS emberIgnitionSixFacesAndOccupiedTargets: {} cases, {} ignitions", cases, ignitions);
            test.m_177412_();
        } finally {
            // Resets every position within 2 of origin on each axis, a 5x5x5 cube, even after a
            // failed check.
            for (BlockPos position : BlockPos.m_121940_(origin.m_7918_(-2, -2, -2), origin.m_7918_(2, 2, 2))) {
                level.m_7731_(position, Blocks.f_50016_.m_49966_(), 2);
            }
        }
    }

    /**
     * Detonates 16 orbs, eight without and eight with the fiery flag, against the block below a
     * prepared centre. It checks entity damage, surviving blocks, fire only when fiery, and that a
     * removed orb cannot explode twice.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 200)
    public static void orbExplosionHurtsNearbyEntitiesWithoutBreakingBlocks(GameTestHelper test) {
        var level = test.m_177100_();
        BlockPos center = test.m_177449_(new BlockPos(4, 10, 4));
        ChunkPos chunk = new ChunkPos(center);
        boolean keepLoaded = level.m_8602_(chunk.f_45578_, chunk.f_45579_, true);
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "OrbWorld"));
        // The owner stands 8 blocks above the centre.
        player.m_20219_(Vec3.m_82512_(center.m_6630_(8)));
        int fireBlocks = 0;
        try {
            for (boolean fiery : new boolean[] {false, true}) {
                for (int sample = 0; sample < 8; sample++) {
                    // Each sample rebuilds a 9x4x9 box: the layer one below centre holds the
                    // support block, and the three layers from centre upward hold the empty-cell
                    // state.
                    for (BlockPos position : BlockPos.m_121940_(center.m_7918_(-4, -1, -4), center.m_7918_(4, 2, 4))) {
                        level.m_7731_(position, position.m_123342_() == center.m_123342_() - 1
                                ? Blocks.f_50069_.m_49966_()
                                : Blocks.f_50016_.m_49966_(), 2);
                    }
                    // This block, two east of centre, must still be in place after every
                    // explosion.
                    BlockPos fragile = center.m_7918_(2, 0, 0);
                    level.m_7731_(fragile, Blocks.f_50058_.m_49966_(), 2);
                    // A fresh target is made for each sample, and the inner finally removes it
                    // even when a check fails.
                    var target = EntityType.f_20460_.m_20615_(level);
                    target.m_20219_(Vec3.m_82539_(center.m_122019_()));
                    target.m_21557_(true);
                    level.m_7967_(target);
                    try {
                        var orb = new ExplosiveOrbEntity(level, player, 1.8F, fiery);
                        orb.m_146884_(Vec3.m_82512_(center));
                        orb.m_6532_(new BlockHitResult(Vec3.m_82512_(center), Direction.UP, center.m_7495_(), false));

                        test.m_246336_(orb.m_213877_() && target.m_21223_() < target.m_21233_(),
                                "Actual world explosion hurts nearby entity on block impact");
                        test.m_246336_(level.m_8055_(fragile).m_60713_(Blocks.f_50058_),
                                "Fragile block survives explosion");
                        // Fire is counted only in the three layers above the support layer. Across
                        // all sixteen explosions, the fiery ones must produce at least one fire
                        // block.
                        int fires = 0;
                        for (BlockPos position : BlockPos.m_121940_(
                                center.m_7918_(-4, 0, -4), center.m_7918_(4, 2, 4))) {
                            if (level.m_8055_(position).m_60713_(Blocks.f_50083_)) {
                                fires++;
                            }
                        }
                        test.m_246336_(fiery || fires == 0, "Unupgraded explosion never creates fire");
                        fireBlocks += fires;
                        // Every support block under the box must survive.
                        for (BlockPos ground : BlockPos.m_121940_(center.m_7918_(-4, -1, -4), center.m_7918_(4, -1, 4))) {
                            test.m_246336_(level.m_8055_(ground).m_60713_(Blocks.f_50069_),
                                    "Explosion preserves support blocks");
                        }
                        // A second impact on the already removed orb must leave the target's
                        // health exactly as it was after the first.
                        float afterFirst = target.m_21223_();
                        orb.m_6532_(new BlockHitResult(Vec3.m_82512_(center), Direction.UP, center.m_7495_(), false));
                        test.m_246336_(target.m_21223_() == afterFirst, "Removed orb cannot explode again");
                    } finally {
                        target.m_146870_();
                    }
                }
            }
            test.m_246336_(fireBlocks > 0, "Fiery upgrade creates actual world fire without block destruction");
            VelleNix.LOGGER.info("PASS orbExplosionHurtsNearbyEntitiesWithoutBreakingBlocks: 16 explosions, {} fire blocks",
                    fireBlocks);
            test.m_177412_();
        } finally {
            // Clears the whole box, support layer included, then releases the chunk only when the
            // loading call at the start returned true.
            for (BlockPos position : BlockPos.m_121940_(center.m_7918_(-4, -1, -4), center.m_7918_(4, 2, 4))) {
                level.m_7731_(position, Blocks.f_50016_.m_49966_(), 2);
            }
            if (keepLoaded) level.m_8602_(chunk.f_45578_, chunk.f_45579_, false);
        }
    }
}
