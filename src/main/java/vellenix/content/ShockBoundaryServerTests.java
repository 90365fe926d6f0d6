/*
 * Runs three server game tests of the shock focus content in a live level. The first puts a cow in
 * a shock field block. The second checks that a chain hop reaches a second cow by box overlap
 * rather than by distance. The third fires shock orb impacts at the build limits and under
 * ceilings. Each test saves or forces only what it touches and restores it in finally blocks, so a
 * failed assertion still leaves the world as it found it. Work is scheduled at tick offsets so the
 * world ticks between setup and checks.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

/**
 * Real-world shock governance contacts, damage, shape, placement, and build
 * extremes.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ShockBoundaryServerTests {
    /**
     * Builds the floor, field and cow on tick 20 and inspects the cow on tick 23, so damage comes
     * from the field's contact handler during ordinary world ticks rather than from a direct call.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void shockFieldNaturallyDamagesLivingEntity(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos walkable = test.m_177449_(new BlockPos(3, 12, 3));
        ChunkPos chunk = new ChunkPos(walkable);
        // The call returns true only when it changed the forced state, so cleanup unforces the
        // chunk only if this test forced it.
        boolean forced = level.m_8602_(chunk.f_45578_, chunk.f_45579_, true);
        // Both blocks are saved before any edit so the finally block can put them back.
        BlockState oldFloor = level.m_8055_(walkable);
        BlockState oldField = level.m_8055_(walkable.m_7494_());
        // The cow is created now but added to the level only on tick 20, after its floor and field
        // exist.
        Cow cow = EntityType.f_20557_.m_20615_(level);
        test.m_177306_(20L, () -> {
            level.m_7731_(walkable, Blocks.f_50069_.m_49966_(), 2);
            level.m_7731_(walkable.m_7494_(), TCArcane.SHOCK_FIELD.get().m_49966_(), 2);
            cow.m_20219_(Vec3.m_82539_(walkable.m_7494_()));
            level.m_7967_(cow);
        });
        test.m_177306_(23L, () -> {
            try {
                VelleNix.LOGGER.info("Shock contact diagnostic: health={}, immunity={}, position={}, field={}, tick={}",
                        cow.m_21223_(), cow.f_19802_, cow.m_20182_(), level.m_8055_(walkable.m_7494_()),
                        cow.f_19797_);
                // Contact damage is 1 or 2, so health must lie in [max - 2, max). For a cow with
                // 10 health, 8 or 9 passes and 10 fails.
                test.m_246336_(cow.m_21223_() < cow.m_21233_() && cow.m_21223_() >= cow.m_21233_() - 2.0F,
                        "Natural field contact applies real magic damage with vanilla immunity frames");
                test.m_246336_(cow.f_19802_ > 0,
                        "Vanilla living hurt path established immunity timer");
                test.m_246336_(level.m_8055_(walkable).m_60713_(Blocks.f_50069_),
                        "Air-like field preserves support");
                VelleNix.LOGGER.info("PASS shockFieldNaturallyDamagesLivingEntity: world ticks, real cow damage and immunity");
                test.m_177412_();
            } finally {
                cow.m_146870_();
                level.m_7731_(walkable, oldFloor, 2);
                level.m_7731_(walkable.m_7494_(), oldField, 2);
                if (forced) {
                    level.m_8602_(chunk.f_45578_, chunk.f_45579_, false);
                }
            }
        });
    }

    /**
     * Checks chain reach from a primary cow to a second cow at three offsets. One is the diagonal
     * (7.9, 0, 7.9), about 11.2 blocks away in a straight line; the others are 8.1 and 8.5 along
     * x.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void shockChainRangeUsesIntersectingBoxesRatherThanSphere(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos walkable = test.m_177449_(new BlockPos(3, 12, 3));
        List<ChunkPos> forced = new ArrayList<>();
        // Covers the chunks from the player column out to +10 in x and +14 in z. That holds the
        // primary cow four blocks ahead plus the largest offset.
        for (int x = walkable.m_123341_() >> 4; x <= (walkable.m_123341_() + 10) >> 4; ++x) {
            for (int z = walkable.m_123343_() >> 4; z <= (walkable.m_123343_() + 14) >> 4; ++z) {
                if (level.m_8602_(x, z, true)) {
                    forced.add(new ChunkPos(x, z));
                }
            }
        }
        FakePlayer player = new FakePlayer(level,
                new GameProfile(UUID.randomUUID(), "ShockCube"));
        // Yaw and pitch of zero make the player look straight along +z, where the primary cow
        // stands.
        player.m_20219_(Vec3.m_82539_(walkable));
        player.m_146922_(0.0f);
        player.m_146926_(0.0f);

        test.m_177306_(20L, () -> {
            int cases = 0;
            try {
                for (Vec3 delta : List.of(new Vec3(7.9, 0, 7.9),
                                new Vec3(8.1, 0, 0), new Vec3(8.5, 0, 0))) {
                    Cow primary = EntityType.f_20557_.m_20615_(level);
                    Cow chained = EntityType.f_20557_.m_20615_(level);
                    try {
                        // The primary cow stands 4 blocks along +z from the player, well inside
                        // the 20-block pointing range used below.
                        primary.m_20219_(player.m_20182_().m_82520_(0.0, 0.0, 4.0));
                        chained.m_20219_(primary.m_20182_().m_82549_(delta));
                        level.m_7967_(primary);
                        level.m_7967_(chained);
                        // Ensures a missing damage result cannot come from entities the level
                        // query fails to see.
                        test.m_246336_(level.m_45976_(LivingEntity.class,
                                        new AABB(walkable).m_82400_(25.0))
                                        .containsAll(List.of(primary, chained)),
                                "Both fixture entities queryable");

                        ItemStack focus = new ItemStack(TCItems.SHOCK_FOCUS.get());
                        TCItems.SHOCK_FOCUS.get()
                                .applyUpgrade(focus, FocusUpgrade.CHAIN_LIGHTNING, 3);
                        ItemStack wand = TCItems.CASTING_WAND.get()
                                .create(WandParts.Rod.WOOD, WandParts.Cap.GOLD,
                                        false, true);
                        WandFocusItem.attach(wand, focus);
                        player.m_21008_(InteractionHand.MAIN_HAND, wand);
                        WandCooldowns.clear(player);
                        // Confirms that the cast's first target is the primary cow, not the
                        // chained one, before damage is measured.
                        test.m_246336_(FocusTargeting.pointed(player, 0.0, 20.0, 1.1)
                                        == primary,
                                "Primary target isolated from chain candidates");
                        // Starting use and then releasing after 100 ticks of use performs one full
                        // cast.
                        wand.m_41682_(level, player, InteractionHand.MAIN_HAND);
                        TCItems.CASTING_WAND.get()
                                .m_5929_(level, player, wand, 100);
                        test.m_246336_(primary.m_21223_() == primary.m_21233_() - 6.0f,
                                "Primary damage");
                        // Offsets of 7.9 and 8.1 expect 4 damage; 8.5 expects 0. The diagonal case
                        // is about 11.2 blocks away yet must still be hit, which a radius-8 sphere
                        // would miss.
                        test.m_246336_(chained.m_21223_() == chained.m_21233_()
                                        - (delta.f_82479_ < 8.5 ? 4 : 0),
                                "Eight-cube box intersection boundary " + delta);
                        cases++;
                    } finally {
                        // Discards both cows and resets the player for each offset, so every case
                        // starts with fresh targets and a castable wand.
                        primary.m_146870_();
                        chained.m_146870_();
                        player.m_5810_();
                        WandCooldowns.clear(player);
                    }
                }
                VelleNix.LOGGER.info("PASS shockChainRangeUsesIntersectingBoxesRatherThanSphere: {} diagonal/box edge cases",
                        cases);
                test.m_177412_();
            } finally {
                // Unforces only the chunks this test itself forced.
                forced.forEach(chunk -> level.m_8602_(chunk.f_45578_, chunk.f_45579_, false));
            }
        });
    }

    /**
     * Fires a shock orb with radius 4, 6 and 8 in each of four scenes, 12 impacts in all. Scenes 0
     * and 1 put the ground at the top and bottom build limits. In scene 2 the plane sits a radius
     * above the apex as a ceiling. Scene 3 is scene 2 with the layer above that plane already
     * filled.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void shockFieldBuildLimitsAndCeilingsRespectPlacement(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos empty = test.m_177449_(new BlockPos(10, 24, 10));
        FakePlayer owner = new FakePlayer(level,
                new GameProfile(UUID.randomUUID(), "ShockCeiling"));
        int cases = 0;
        for (int radius : new int[] {4, 6, 8}) {
            for (int scene = 0; scene < 4; ++scene) {
                // Scene 0 puts the apex on the highest buildable row with the ground one row below
                // it. Scene 1 puts the apex one row above the lowest. Scenes 2 and 3 keep the apex
                // at the fixture height.
                int apexY = scene == 0 ? level.m_151558_() - 1
                        : scene == 1 ? level.m_141937_() + 1
                        : empty.m_123342_();
                BlockPos apex = new BlockPos(empty.m_123341_(), apexY, empty.m_123343_());
                BlockPos ground = scene < 2 ? apex.m_7495_() : apex.m_6630_(radius);
                Map<BlockPos, BlockState> saved = new HashMap<>();
                try {
                    // Clear a margin around the movement column, then replace
                    // the candidate ground plane.
                    for (BlockPos pos : BlockPos.m_121940_(
                            new BlockPos(empty.m_123341_() - 8, Math.max(level.m_141937_(),
                                            apexY - radius), empty.m_123343_() - 8),
                            new BlockPos(empty.m_123341_() + 8, Math.min(
                                            level.m_151558_() - 1, apexY + radius + 1),
                                    empty.m_123343_() + 8))) {
                        // BlockPos.betweenClosed reuses one mutable position, so each key is made
                        // immutable, or every map entry would share one moving key. The y range is
                        // clamped to the build limits. With scene 2 and radius 4, it clears
                        // apexY-4 through apexY+5, covering the plane at apexY+4 and the layer
                        // above it.
                        saved.put(pos.m_7949_(), level.m_8055_(pos));
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                    }
                    for (BlockPos pos : BlockPos.m_121940_(
                            ground.m_7918_(-8, 0, -8), ground.m_7918_(8, 0, 8))) {
                        level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);
                    }
                    // Fills the layer directly above the plane, where fields would be placed.
                    if (scene == 3) {
                        for (BlockPos pos : BlockPos.m_121940_(
                                ground.m_7918_(-8, 1, -8), ground.m_7918_(8, 1, 8))) {
                            level.m_7731_(pos, Blocks.f_50058_.m_49966_(), 2);
                        }
                    }
                    ShockOrbEntity orb = new ShockOrbEntity(level, owner, radius, 5);
                    orb.m_146884_(Vec3.m_82512_(apex));
                    // Calls the impact directly with the plane as the struck block and UP as the
                    // face, so the orb needs no flight.
                    orb.m_6532_(new BlockHitResult(orb.m_20182_(), Direction.UP,
                            ground, false));
                    int fields = 0;
                    // Counts fields on the 17 by 17 layer one above the plane.
                    for (BlockPos pos : BlockPos.m_121940_(
                            ground.m_7918_(-8, 1, -8), ground.m_7918_(8, 1, 8))) {
                        if (level.m_8055_(pos).m_60713_(TCArcane.SHOCK_FIELD.get())) {
                            ++fields;
                        }
                        if (scene == 3) {
                            test.m_246336_(level.m_8055_(pos).m_60713_(Blocks.f_50058_),
                                    "Occupied placement space preserved");
                        }
                    }
                    // Build-limit scenes must place at least one field, while ceiling scenes must
                    // place none.
                    test.m_246336_(scene < 2 ? fields > 0 : fields == 0,
                            "Valid build extremes place fields; solid ceiling or occupied top rejects them: area="
                                    + radius + " scene=" + scene);
                    // The plane must survive the impact in every scene.
                    for (BlockPos pos : BlockPos.m_121940_(
                            ground.m_7918_(-8, 0, -8), ground.m_7918_(8, 0, 8))) {
                        test.m_246336_(level.m_8055_(pos).m_60713_(Blocks.f_50069_),
                                "Ground/ceiling preserved");
                    }
                    ++cases;
                } finally {
                    // Restores every cleared block, including any the orb changed, even when an
                    // assertion throws.
                    saved.forEach((pos, state) -> level.m_7731_(pos, state, 2));
                }
            }
        }
        VelleNix.LOGGER.info("PASS shockFieldBuildLimitsAndCeilingsRespectPlacement: {} area/build-limit/ceiling scenes",
                cases);
        test.m_177412_();
    }
}
