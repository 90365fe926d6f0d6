/*
 * Tests the shock orb inside the live world. The first test drops an orb straight down onto a
 * ground pad beside an AI-less cow. Eight ticks later it checks that normal flight and collision
 * removed the orb, hurt the cow and left the ground in place. The second test calls the hit
 * handler directly against ground placed at, or one block below, the depth given by each area
 * size, and checks that shock fields appear only in the first case. Both tests clear the blocks
 * they placed, and the first also releases the chunks it forced.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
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
public class ShockWorldServerTests {
    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void shockOrbNaturallyHitsGroundAndDamagesNearbyMob(
            GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos base = test.m_177449_(new BlockPos(5, 12, 5));
        ArrayList<ChunkPos> forced = new ArrayList<>();
        // Forces every chunk touching the 9x9 pad around base, keeping only those for which the
        // call returns true so cleanup unforces just those.
        for (int x = (base.m_123341_() - 4) >> 4; x <= (base.m_123341_() + 4) >> 4; x++) {
            for (int z = (base.m_123343_() - 4) >> 4; z <= (base.m_123343_() + 4) >> 4; z++) {
                if (level.m_8602_(x, z, true)) {
                    forced.add(new ChunkPos(x, z));
                }
            }
        }
        for (BlockPos pos : BlockPos.m_121940_(
                base.m_7918_(-4, 0, -4), base.m_7918_(4, 0, 4))) {
            level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);
        }
        FakePlayer owner = new FakePlayer(level, new GameProfile(
                UUID.randomUUID(), "ShockWorld"));
        owner.m_20219_(Vec3.m_82512_(base.m_6630_(10)));
        // The cow and orb are created before scheduling so the cleanup lambda and both delayed
        // steps share the same instances.
        Cow cow = EntityType.f_20557_.m_20615_(level);
        ShockOrbEntity orb = new ShockOrbEntity(level, owner, 4, 5);
        // Discards both entities, clears the floor and the layer above it, and unforces chunks; it
        // runs from the finally of the checking step, so it runs even when a check fails.
        Runnable cleanup = () -> {
            cow.m_146870_();
            orb.m_146870_();
            for (BlockPos pos : BlockPos.m_121940_(
                    base.m_7918_(-4, 0, -4), base.m_7918_(4, 1, 4))) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            }
            forced.forEach(c -> level.m_8602_(c.f_45578_, c.f_45579_, false));
        };
        test.m_177306_(20, () -> {
            // The cow stands on the pad, two blocks along +x from the orb's fall column.
            cow.m_20219_(Vec3.m_82539_(base.m_7918_(2, 1, 0)));
            cow.m_21557_(true);
            level.m_7967_(cow);
            // The orb starts four blocks above the pad with a velocity of one block per tick
            // straight down.
            orb.m_146884_(Vec3.m_82512_(base.m_6630_(4)));
            orb.m_20334_(0.0D, -1.0D, 0.0D);
            level.m_7967_(orb);
        });
        // Runs at tick 28, eight ticks after launch. The orb must already be removed with an age
        // under 20 ticks, showing it ended on impact rather than by expiry.
        test.m_177306_(28, () -> {
            try {
                test.m_246336_(orb.m_213877_() && orb.f_19797_ < 20,
                        "Natural flight ends at ground well before expiry");
                test.m_246336_(cow.m_21223_() < cow.m_21233_(),
                        "Real nearby mob damaged by natural ground impact");
                // Only base itself, the block directly under the fall column, is checked.
                test.m_246336_(level.m_8055_(base).m_60713_(Blocks.f_50069_),
                        "Impact preserves ground");
                VelleNix.LOGGER.info("PASS shockOrbNaturallyHitsGroundAndDamagesNearbyMob: world-only flight and collision callbacks");
                test.m_177412_();
            } finally {
                cleanup.run();
            }
        });
    }

    @GameTest(template = "wand_test_empty")
    public static void shockFieldGroundSearchIncludesExactLowerBoundary(
            GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos origin = test.m_177449_(new BlockPos(10, 24, 10));
        FakePlayer owner = new FakePlayer(level, new GameProfile(
                UUID.randomUUID(), "ShockDepth"));
        owner.m_20219_(Vec3.m_82512_(origin.m_6630_(12)));
        int cases = 0;
        for (int area : new int[] {4, 6, 8}) {
            for (boolean inside : new boolean[] {false, true}) {
                // The floor sits area blocks below origin when inside and area+1 when not, so for
                // area 6 it is 6 or 7 blocks down.
                BlockPos floor = origin.m_6625_(area + (inside ? 0 : 1));
                try {
                    // A 17x17 ground layer gives room wherever the placement draws fall.
                    for (BlockPos pos : BlockPos.m_121940_(
                            floor.m_7918_(-8, 0, -8), floor.m_7918_(8, 0, 8))) {
                        level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);
                    }
                    ShockOrbEntity orb = new ShockOrbEntity(level, owner, area, 5);
                    orb.m_146884_(Vec3.m_82512_(origin));
                    // The hit result names the floor block, so the field count alone shows whether
                    // ground at this depth was eligible: at least one field inside, none outside.
                    orb.m_6532_(new BlockHitResult(
                            orb.m_20182_(), Direction.UP, floor, false));
                    int fields = 0;
                    for (BlockPos pos : BlockPos.m_121940_(
                            floor.m_7918_(-8, 1, -8), floor.m_7918_(8, 1, 8))) {
                        if (level.m_8055_(pos).m_60713_(TCArcane.SHOCK_FIELD.get())) {
                            fields++;
                        }
                    }
                    test.m_246336_(inside ? fields > 0 : fields == 0,
                            "Ground at exact lower limit is eligible; one block deeper is excluded, area=" + area);
                    cases++;
                } finally {
                    // Clears the floor and field layer after every case, even on failure, so the
                    // next depth starts from empty.
                    for (BlockPos pos : BlockPos.m_121940_(
                            floor.m_7918_(-8, 0, -8), floor.m_7918_(8, 1, 8))) {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }
        // Three areas times two depths gives six cases.
        VelleNix.LOGGER.info("PASS shockFieldGroundSearchIncludesExactLowerBoundary: {} area/depth boundary cases", cases);
        test.m_177412_();
    }
}
