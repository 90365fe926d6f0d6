/*
 * Runs two game tests that put a fake player two blocks short of a test position on z, with both
 * rotation values zeroed, and check what the scan selection path picks. The first test walks every
 * state of three hidden-outline blocks. For each state it checks that the outline shape is empty,
 * that the direct resolver and ScanTargetSelector.select agree on the legacy scan hash, that runes
 * sit on the block, and that only the third block lets an item entity just past it be seen. The
 * second test sets three finite fluids to quanta 1 through 9. It checks that only the exact
 * capacity stops the block ray and that no quanta hides the entity.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.research.ScanTargetResolver;
import vellenix.research.ScanTargetSelector;

/// Real-server audit for old internal block scan IDs and finite fluids through the full raycast,
/// rune, and entity-collision target selection path.
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class InternalBlockScanServerTests {
    @GameTest(template = "wand_test_empty")
    public static void hiddenOutlineBlocksRetainLegacyScanRaysAndEntityOcclusion(
            GameTestHelper test
    ) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 3, 3));
        var player = new FakePlayer(level, new GameProfile(
                UUID.randomUUID(), "InternalScanAudit"
        ));
        // The fake player is centred on the block's x, two blocks short of it on z, with y lowered
        // by player.m_20192_() from the block's mid height. Every ray assertion below depends on
        // this exact line of sight.
        player.m_6034_(pos.m_123341_() + 0.5D,
                pos.m_123342_() + 0.5D - player.m_20192_(),
                pos.m_123343_() - 2.0D
        );
        // Both rotation values are zeroed so that every select and pointedEntity call below aims
        // along the same fixed line through pos to the block behind it.
        player.m_146922_(0.0F);
        player.m_146926_(0.0F);

        // blocks and oldIds are parallel arrays, so index i of one must match index i of the
        // other. Index 2 is singled out below as the portal entry, so reordering either list
        // breaks the assertions.
        List<Block> blocks = List.of(
                TCArcane.PORTABLE_HOLE.get(),
                TCEldritch.VOID.get(),
                TCEldritch.PORTAL.get()
        );
        String[] oldIds = {"blockHole", "blockEldritchNothing", "blockPortalEldritch"};
        var cleared = Blocks.f_50090_.m_49966_();
        int tested = 0;
        // The cell two blocks past pos on z is set once; this is the block behind that, per the
        // rune assertion, must not receive the runes.
        level.m_7731_(pos.m_122020_(2), cleared,
                18
        );
        for (int blockIndex = 0; blockIndex < blocks.size(); blockIndex++) {
            // Iterates every state the block's state container yields, so tested ends as the sum
            // of state counts over all three blocks.
            for (var state : blocks.get(blockIndex).m_49965_().m_61056_()) {
                // Writing Blocks.f_50016_ first and then the state gives each iteration the same
                // starting point. It also refills the cell that the previous iteration cleared.
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(),
                        18
                );
                level.m_7731_(pos, state,
                        18
                );
                // m_83281_() on the placed state's shape must be true for every state, which the
                // message reads as no visible selection outline.
                test.m_246336_(
                        level.m_8055_(pos)
                                .m_60808_(level, pos)
                                .m_83281_(),
                        "Restoring scan rays does not create a visible selection outline"
                );
                // The expected ID is the decimal string of scanHash for the key "Thaumcraft:" plus
                // the old ID, with 0; for index 0 that key is Thaumcraft:blockHole.
                String expectedId = Integer.toString(
                        LegacyItemMappings.identity()
                                .scanHash(new RecipeAspectData.Key(
                                        "Thaumcraft:" + oldIds[blockIndex], 0
                                ))
                );

                // Both the direct resolver at pos and the full select path from the player must
                // yield this identity. orElseThrow fails the test if either finds no target or no
                // identity.
                var direct = ScanTargetResolver.block(level, pos).orElseThrow();
                var selected = ScanTargetSelector.select(player).orElseThrow();
                test.m_246336_(
                        direct.identity().orElseThrow().equals(expectedId)
                                && selected.target().identity()
                                .orElseThrow()
                                .equals(expectedId),
                        "Real player block ray stops at hidden outline block with old fallback identity"
                );
                // The rune origin must be pos as a vector raised 0.25 on y; a ray that passed
                // through would put it on the block behind, as the fluid test shows.
                test.m_246336_(
                        selected.runeOrigin().equals(
                                Vec3.m_82528_(pos).m_82520_(0.0D, 0.25D, 0.0D)
                        ),
                        "Runes belong to the internal block, not the diamond block behind it"
                );

                // The entity sits at the x centre and z plus 1.5, between pos and the block
                // behind, so the tested block lies between the player and the entity.
                var item = new ItemEntity(
                        level,
                        pos.m_123341_() + 0.5D,
                        player.m_20188_(),
                        pos.m_123343_() + 1.5D,
                        new ItemStack(Items.f_42415_)
                );
                // Re-positioned so that the entity's y plus its m_20192_() equals the player's
                // m_20188_(), which keeps it on the player's sight line.
                item.m_6034_(
                        item.m_20185_(),
                        player.m_20188_() - item.m_20192_(),
                        item.m_20189_()
                );
                // Velocity is zeroed so the entity stays at the position set above while the
                // checks run.
                item.m_20256_(Vec3.f_82478_);
                item.m_20242_(true);
                level.m_7967_(item);
                // The finally block calls item.m_146870_() even when an assertion throws, so each
                // iteration ends with its own entity gone.
                try {
                    // Confirms that an entity query in a box 3 blocks around pos finds the entity,
                    // so a failed sight check cannot simply mean the entity was not loaded.
                    test.m_246336_(
                            level.m_45976_(
                                    ItemEntity.class,
                                    new AABB(pos).m_82400_(3.0D)
                            ).contains(item),
                            "Fixture entity is queryable in loaded chunks"
                    );
                    // With index 2, the portal, pointedEntity must return exactly this entity;
                    // every hole and void state must hide it and give empty.
                    var pointed = ScanTargetSelector.pointedEntity(player);
                    test.m_246336_(
                            blockIndex == 2
                                    ? pointed.orElse(null) == item
                                    : pointed.isEmpty(),
                            "Legacy entity LOS: portal has null ray collision box; hole and void obstruct"
                    );
                    // Clearing pos, with nothing else changed, must expose the same entity, which
                    // shows the block rather than the layout hid it above.
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(),
                            18
                    );
                    test.m_246336_(
                            ScanTargetSelector.pointedEntity(player).orElse(null) == item,
                            "Removing the obstruction exposes the same entity"
                    );
                } finally {
                    item.m_146870_();
                }
                tested++;
            }
        }
        // Logs how many states passed, then calls test.m_177412_(); this is reached only if no
        // assertion threw.
        VelleNix.LOGGER.info(
                "PASS hiddenOutlineBlocksRetainLegacyScanRaysAndEntityOcclusion: {} states",
                tested
        );
        test.m_177412_();
    }

    /**
     * Finite fluids stop the block ray only at the exact capacity in maximum and otherwise fall
     * through to the block behind. They must never hide the entity.
     */
    @GameTest(template = "wand_test_empty")
    public static void finiteFluidsScanOnlyAtExactCapacityAndNeverOccludeEntities(
            GameTestHelper test
    ) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 3, 3));
        var behind = pos.m_122020_(2);
        var player = new FakePlayer(level, new GameProfile(
                UUID.randomUUID(), "FluidScanAudit"
        ));
        player.m_6034_(pos.m_123341_() + 0.5D,
                pos.m_123342_() + 0.5D - player.m_20192_(),
                pos.m_123343_() - 2.0D
        );
        player.m_146922_(0.0F);
        player.m_146926_(0.0F);
        // The background is placed before the loop and its identity resolved once; every quanta
        // other than the capacity expects this identity and the behind rune origin.
        level.m_7731_(behind, Blocks.f_50090_.m_49966_(),
                18
        );
        var background = ScanTargetResolver.block(level, behind).orElseThrow();

        List<FiniteFluidBlock> blocks = List.of(
                TCArcane.FLUX_GAS.get(),
                TCArcane.FLUX_GOO.get(),
                TCArcane.LIQUID_DEATH.get()
        );
        String[] oldIds = {"blockFluxGas", "blockFluxGoo", "blockFluidDeath"};
        // maximum is parallel to blocks and oldIds: capacity 8 for the first two fluids and 4 for
        // the third.
        int[] maximum = {8, 8, 4};
        int tested = 0;
        for (int fluidIndex = 0; fluidIndex < blocks.size(); fluidIndex++) {
            // Quanta runs to 9 so both sides of each capacity are covered, including values above
            // it, which the message calls overflow.
            for (int quanta = 1; quanta <= 9; quanta++) {
                var state = blocks.get(fluidIndex).m_49966_().m_61124_(
                        FiniteFluidBlock.QUANTA, quanta
                );
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(),
                        18
                );
                level.m_7731_(pos, state,
                        18
                );
                var selected = ScanTargetSelector.select(player).orElseThrow();
                // For example, the third fluid at quanta 4 expects its own legacy hash and runes
                // at pos. At quanta 1 to 3 and 5 to 9 it expects the background identity and runes
                // at behind.
                String expected = quanta == maximum[fluidIndex]
                        ? Integer.toString(
                        LegacyItemMappings.identity()
                                .scanHash(new RecipeAspectData.Key(
                                        "Thaumcraft:" + oldIds[fluidIndex], 0
                                ))
                )
                        : background.identity().orElseThrow();
                test.m_246336_(
                        selected.target().identity()
                                .orElseThrow()
                                .equals(expected),
                        "Only exact old capacity stops the block ray, including overflow: "
                                + state
                );
                var expectedOrigin = Vec3.m_82528_(
                        quanta == maximum[fluidIndex] ? pos : behind
                ).m_82520_(0.0D, 0.25D, 0.0D);
                test.m_246336_(
                        selected.runeOrigin().equals(expectedOrigin),
                        "Fluid/source versus background rune position"
                );

                // The entity goes between the fluid cell and the background, as in the first test,
                // so a blocking fluid would sit in the line of sight.
                var item = new ItemEntity(
                        level,
                        pos.m_123341_() + 0.5D,
                        player.m_20188_(),
                        pos.m_123343_() + 1.5D,
                        new ItemStack(Items.f_42415_)
                );
                item.m_6034_(
                        item.m_20185_(),
                        player.m_20188_() - item.m_20192_(),
                        item.m_20189_()
                );
                item.m_20256_(Vec3.f_82478_);
                item.m_20242_(true);
                level.m_7967_(item);
                try {
                    // Unlike the first test, there is no occluding case here: every quanta, at
                    // capacity or not, must let pointedEntity return this entity.
                    test.m_246336_(
                            ScanTargetSelector.pointedEntity(player).orElse(null) == item,
                            "Finite fluid never blocks legacy entity LOS: " + state
                    );
                } finally {
                    item.m_146870_();
                }
                tested++;
            }
        }
        VelleNix.LOGGER.info(
                "PASS finiteFluidsScanOnlyAtExactCapacityAndNeverOccludeEntities: {} states",
                tested
        );
        test.m_177412_();
    }
}
