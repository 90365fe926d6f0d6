/*
 * Sets up one GameTest with two cows on the owner's facing line, one at the owner's position and
 * one 3 blocks along +z, which a yaw of 0 faces. After a 20-tick delay it checks that
 * FocusTargeting.pointed selects the farther cow when the eye starts inside the first, still
 * honours a filter, and enforces a minimum distance and the 20-block ray length. The chunk is
 * force-loaded for the run and released, and the cows removed, in the finally block.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FocusTargetBoundaryServerTests {

    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void focusTargetingPreservesLegacyZeroDistanceSentinel(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos base = helper.m_177449_(new BlockPos(3, 12, 3));
        FakePlayer owner = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "TargetBounds"));
        owner.m_20219_(Vec3.m_82539_(base));
        owner.m_146922_(0.0F);
        owner.m_146926_(0.0F);

        // Shifting a block coordinate right by 4 gives its chunk coordinate, e.g. x = 35 gives
        // chunk 2.
        int cx = base.m_123341_() >> 4;
        int cz = base.m_123343_() >> 4;
        // Only a chunk this call reported forcing is unforced later, so a chunk that was already
        // forced stays as it was.
        boolean forced = level.m_8602_(cx, cz, true);
        helper.m_177306_(20L, () -> {
            ArrayList<Entity> entities = new ArrayList<>();
            try {
                Cow overlap = EntityType.f_20557_.m_20615_(level);
                overlap.m_20219_(owner.m_20182_());
                level.m_7967_(overlap);
                entities.add(overlap);
                Cow farther = EntityType.f_20557_.m_20615_(level);
                farther.m_20219_(owner.m_20182_().m_82520_(0.0D, 0.0D, 3.0D));
                level.m_7967_(farther);
                entities.add(farther);

                // Unfiltered query confirming the order in which the scan
                // sees the overlapping and the farther target.
                List<Entity> query = level.m_45933_(owner, owner.m_20191_()
                        .m_82363_(0.0D, 0.0D, 20.0D).m_82400_(1.1D));
                helper.m_246336_(query.indexOf(overlap) >= 0
                                && query.indexOf(overlap) < query.indexOf(farther),
                        "Fixture supplies overlap then farther target in actual query order");
                // The owner's eye must start inside the overlapping cow's box padded by 0.8 for
                // the zero-distance case to arise.
                helper.m_246336_(overlap.m_20191_().m_82400_(0.8D).m_82390_(owner.m_146892_()),
                        "Eye starts inside first padded target");

                // With a minimum of 0.0, a hit at distance zero does not stop the scan, so the
                // later farther cow replaces it.
                helper.m_246336_(FocusTargeting.pointed(owner, 0.0D, 20.0D, 1.1D) == farther,
                        "Old zero sentinel permits later hit to replace overlapping target");
                helper.m_246336_(FocusTargeting.pointed(owner, 0.0D, 20.0D, 1.1D,
                                entity -> entity != farther) == overlap,
                        "Filter still returns overlap when later target excluded");

                // With the overlap removed, the remaining cow at 3 blocks falls below the 4-block
                // minimum, so nothing is selected.
                overlap.m_146870_();
                helper.m_246336_(FocusTargeting.pointed(owner, 4.0D, 20.0D, 1.1D) == null,
                        "Minimum range rejects nearer target");

                // At 22 blocks the cow's box padded by 1.1 still lies beyond the 20-block ray; at
                // 19 blocks it is inside and selectable again.
                farther.m_20219_(owner.m_20182_().m_82520_(0.0D, 0.0D, 22.0D));
                helper.m_246336_(FocusTargeting.pointed(owner, 0.0D, 20.0D, 1.1D) == null,
                        "Padded target beyond twenty-block ray is excluded");
                farther.m_20219_(owner.m_20182_().m_82520_(0.0D, 0.0D, 19.0D));
                helper.m_246336_(FocusTargeting.pointed(owner, 0.0D, 20.0D, 1.1D) == farther,
                        "Target within twenty-block ray remains selectable");

                VelleNix.LOGGER.info("PASS focusTargetingPreservesLegacyZeroDistanceSentinel: overlapping replacement, filter, minimum and ray-range boundaries");
                helper.m_177412_();
            } finally {
                // Cleanup runs even when an assertion fails, so the spawned cows never outlive the
                // test.
                entities.forEach(Entity::m_146870_);
                if (forced) {
                    level.m_8602_(cx, cz, false);
                }
            }
        });
    }
}
