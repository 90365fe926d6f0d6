/*
 * Checks the crucible's entity callback and its two removal paths against real world state. Two
 * crucibles sit inside a stone shell, and the level's flux spill data is swapped for an empty
 * queue so that spill debt can be summed. A cow is then pushed through the callback m_7892_. Scald
 * timing is checked first, because the later heat and water batches depend on where the ten-call
 * cycle stands. After that, an explicit empty and an actual block replacement are measured against
 * the queued attempt totals. The finally block puts back the original spill data and clears the
 * cow, both block entities and the shell.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class CrucibleInteractionServerTests {

    @GameTest(template = "wand_test_empty")
    public static void crucibleScaldAndRemovalPreserveLegacyBoundaries(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        BlockPos otherPos = pos.m_122030_(2);
        CrucibleBlock block = TCArcane.CRUCIBLE.get();
        BlockState state = block.m_49966_();
        DimensionDataStorage storage = level.m_8895_();
        String key = "thaumcraft_flux_spills";
        // Holds the level's existing spill data under this key so the finally block can restore
        // it. The empty queue registered next means that debt() counts only spills caused here.
        FluxSpills original = storage.m_164861_(FluxSpills::load, FluxSpills::new, key);
        FluxSpills queue = new FluxSpills();
        storage.m_164855_(key, queue);
        Cow cow = EntityType.f_20557_.m_20615_(level);
        test.m_246336_(cow != null, "Cow fixture created");

        try {
            // Stone fills the box that spans both crucibles plus one block beyond on every side,
            // before the crucibles are placed inside it.
            for (BlockPos fill : BlockPos.m_121940_(pos.m_7918_(-1, -1, -1), otherPos.m_7918_(1, 1, 1)))
                level.m_7731_(fill, Blocks.f_50069_.m_49966_(), 2);
            level.m_7731_(pos, state, 2);
            level.m_7731_(otherPos, state, 2);
            CrucibleBlockEntity tile = (CrucibleBlockEntity) level.m_7702_(pos);
            CrucibleBlockEntity other = (CrucibleBlockEntity) level.m_7702_(otherPos);

            // Both crucibles start at heat 151 with one water and no aspects, just past the scald
            // thresholds tested below.
            seed(tile, 151, 1, 0);
            seed(other, 151, 1, 0);
            float initial = cow.m_21223_();
            int attempts = 0;
            // The position in the ten-call cycle is unknown here, so calls repeat until the first
            // hit. attempts++ < 10 passes for attempts 0 to 9, which allows at most ten calls.
            while (cow.m_21223_() == initial && attempts++ < 10)
                block.m_7892_(state, level, pos, cow);
            test.m_246336_(cow.m_21223_() == initial - 1, "One point of in-fire damage within ten callbacks");

            // After a scald, nine calls at pos must do nothing. The tenth call, made at the other
            // crucible, must hurt, which shows the delay is counted across crucibles and not per
            // block entity.
            cow.f_19802_ = 0; float beforeShared = cow.m_21223_();
            for (int call = 0; call < 9; call++) block.m_7892_(state, level, pos, cow);
            test.m_246336_(cow.m_21223_() == beforeShared, "First nine callbacks do not scald");
            block.m_7892_(state, level, otherPos, cow);
            test.m_246336_(cow.m_21223_() == beforeShared - 1, "Tenth callback at another crucible shares legacy singleton delay");

            // Each batch is exactly ten calls, so each one contains a single tenth callback of the
            // shared cycle. Only heat 151 with water 1 costs a point. Heat 150 or zero water
            // leaves health unchanged, so heat must be strictly above 150 and water must be
            // positive.
            for (int heat : new int[]{150, 151}) for (int water : new int[]{0, 1}) {
                seed(tile, heat, water, 0); cow.f_19802_ = 0; float before = cow.m_21223_();
                for (int call = 0; call < 10; call++) block.m_7892_(state, level, pos, cow);
                test.m_246336_(cow.m_21223_() == before - (heat == 151 && water == 1 ? 1 : 0),
                    "Scald requires heat above 150 and positive water");
            }

            // The test expects 1000 water plus 2001 aer, an odd total of 3001, to floor to 1000
            // spill attempts. Of these, 256 happen at once and 1000 - 256 = 744 stay queued.
            seed(tile, 200, 1000, 2001);
            tile.empty();
            test.m_246336_(tile.contents().water() == 0 && tile.contents().aspects().isEmpty(), "Explicit empty clears water and all aspects");
            test.m_246336_(debt(queue) == 744, "Odd total floors to 1000 attempts, 256 immediate");
            tile.empty();
            test.m_246336_(debt(queue) == 744, "Repeated empty cannot replay spills");
            // A second seed of one water and 2001 aer is followed by replacing the block with
            // stone. Removal must empty the crucible exactly once, adding another 744 for 1488 in
            // total, and the queue must keep that debt after the block entity is gone.
            seed(tile, 200, 1, 2001);
            level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
            test.m_246336_(level.m_7702_(pos) == null && debt(queue) == 1488, "Actual block replacement empties once and retains queued debt after BE removal");
        } finally {
            // The original spill data goes back under the same key, so later tests see the level's
            // real queue.
            cow.m_146870_(); storage.m_164855_(key, original); level.m_46747_(pos); level.m_46747_(otherPos);
            for (BlockPos fill : BlockPos.m_121940_(pos.m_7918_(-1, -1, -1), otherPos.m_7918_(1, 1, 1)))
                level.m_7731_(fill, Blocks.f_50016_.m_49966_(), 2);
        }
        VelleNix.LOGGER.info("PASS crucibleScaldAndRemovalPreserveLegacyBoundaries: shared ten-callback scald, heat/water, odd empty, replay and actual removal debt");
        test.m_177412_();
    }

    /**
     * Serialises the queue into a fresh tag and sums Attempts over every entry of its Pending
     * list. An empty list gives 0.
     */
    private static long debt(FluxSpills queue) {
        long attempts = 0;
        // 10 is the compound tag type id
        for (Tag tag : queue.m_7176_(new CompoundTag()).m_128437_("Pending", 10)) attempts += ((CompoundTag) tag).m_128454_("Attempts");
        return attempts;
    }

    /**
     * Replaces the crucible's state by loading a built tag: heat as a short, water as the Amount
     * of fluid "water", and aer only when aspectAmount is positive, so 0 leaves the aspect set
     * empty.
     */
    private static void seed(CrucibleBlockEntity tile, int heat, int water, int aspectAmount) {
        CompoundTag tag = new CompoundTag(); tag.m_128376_("Heat", (short) heat); tag.m_128359_("FluidName", "water"); tag.m_128405_("Amount", water);
        AspectAmounts aspects = new AspectAmounts(); if (aspectAmount > 0) aspects.add(TCAspects.catalog().require("aer"), aspectAmount);
        AspectNbt.write(tag, aspects); tile.m_142466_(tag);
    }
}
