/*
 * Game tests for the obsidian totem blocks and their world-generation feature, run on the server
 * against the shared empty template. The first test places plain and node totems to check the FORM
 * values their neighbours produce. It then saves the embedded aura node to a tag and loads it
 * back, checks that a neighbour change keeps the same node block entity, sweeps the glyph index
 * over signed offsets and checks the loot. The second test drives the feature's generate method
 * over three prepared columns with rigged random sources, then checks that it refuses unsupported
 * ground. Each test ends through pass, which marks success only after every assertion has held.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

/**
 * Tests register under the thaumcraft namespace, and with prefixing turned off the template name
 * is used as written rather than prefixed with the class name.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ObsidianTotemServerTests {
    @GameTest(template = "wand_test_empty")
    public static void totemAdjacencyAndNodeStorage(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(4, 3, 4));
        var totem = TCArcane.OBSIDIAN_TOTEM.get();
        var nodeTotem = TCArcane.OBSIDIAN_NODE_TOTEM.get();
        level.m_46597_(pos, totem.m_49966_());
        // A totem with no totem neighbour must show FORM 0.
        test.m_246336_(level.m_8055_(pos).m_61143_(ObsidianTotemBlock.FORM) == 0,
            "Isolated totem shows base faces");
        level.m_46597_(pos.m_7494_(), nodeTotem.m_49966_());
        // With the node totem placed above, the lower block must switch to FORM 1 and the upper
        // one must show FORM 2.
        test.m_246336_(level.m_8055_(pos).m_61143_(ObsidianTotemBlock.FORM) == 1
                && level.m_8055_(pos.m_7494_()).m_61143_(ObsidianTotemBlock.FORM) == 2,
            "Mixed node and plain totem form shaded column and glyph head");
        // The cast relies on the node totem creating an AuraNodeBlockEntity; configure sets its
        // aspects, type, modifier, id and a final flag.
        var node = (AuraNodeBlockEntity) level.m_7702_(pos.m_7494_());
        var aspects = new AspectAmounts().add(TCAspects.catalog().require("aer"), 20);
        node.configure(aspects, AuraNodeType.DARK, AuraNodeModifier.BRIGHT, "totem-test", false);
        // Loading into a fresh entity built from the same position and state shows that type,
        // aspect total (20 aer) and id all survive the saved tag, not just the live fields.
        var tag = node.m_187482_();
        var restored = new AuraNodeBlockEntity(pos.m_7494_(), level.m_8055_(pos.m_7494_()));
        restored.m_142466_(tag);
        test.m_246336_(restored.nodeType() == AuraNodeType.DARK && restored.aspects().total() == 20
                && restored.nodeId().equals("totem-test"), "Embedded node uses complete persistent node storage");
        // Removing the lower totem drops the upper one's FORM to 0, and the identity check shows
        // that the state refresh keeps the same block entity instance with its 20 aspects.
        level.m_7471_(pos, false);
        test.m_246336_(level.m_8055_(pos.m_7494_()).m_61143_(ObsidianTotemBlock.FORM) == 0
                && level.m_7702_(pos.m_7494_()) == node && node.aspects().total() == 20,
            "Neighbor texture refresh preserves existing node");
        // Covers 7 x 7 x 7 offsets times four horizontal faces, 1372 checks. Java's % keeps the
        // sign, so -3 % 4 is -3, and the first argument is the signed sum shifted by 9 into 0..18.
        // For dx = -3, dy = dz = 0 and face value 2, the index must be abs((2 - 3) % 4) = 1.
        for (int dx = -3; dx <= 3; dx++)
            for (int dy = -3; dy <= 3; dy++)
                for (int dz = -3; dz <= 3; dz++)
                    for (Direction face : Direction.Plane.HORIZONTAL) {
                        test.m_246336_(ObsidianTotemBlock.faceIndex(
                                dx % 4 + dy % 4 + dz % 4 + 9, face.m_122411_())
                                == Math.abs((face.m_122411_() + dx % 4 + dy % 4 + dz % 4) % 4),
                            "Signed coordinate glyph selection follows old remainder arithmetic");
                    }
        // Drops are computed with the node entity passed in, and exactly one stack, the obsidian
        // tile item, is expected.
        var drops = Block.m_49869_(level.m_8055_(pos.m_7494_()), level, pos.m_7494_(), node);
        test.m_246336_(drops.size() == 1 && drops.get(0).m_150930_(TCEldritch.OBSIDIAN_TILE.get().m_5456_()),
            "Embedded node drops obsidian tile instead of node item");
        pass(test, "adjacency-storage-loot");
    }

    @GameTest(template = "wand_test_empty")
    public static void totemColumnGenerationBranches(GameTestHelper test) {
        var level = test.m_177100_();
        var base = test.m_177449_(new BlockPos(4, 2, 4));
        // Each run first clears heights 0 to 6 to air so blocks from the previous run cannot leak
        // in. It then sets the ground block and one run-specific block: at height 1 for run 0,
        // height 2 for run 1 and height 5 for run 2.
        for (int run = 0; run < 3; run++) {
            for (int height = 0; height <= 6; height++)
                level.m_46597_(base.m_6630_(height), Blocks.f_50016_.m_49966_());
            level.m_46597_(base, Blocks.f_50069_.m_49966_());
            if (run == 0) level.m_46597_(base.m_7494_(), Blocks.f_50035_.m_49966_());
            if (run == 1) level.m_46597_(base.m_6630_(2), Blocks.f_50752_.m_49966_());
            if (run == 2) level.m_46597_(base.m_6630_(5), Blocks.f_50069_.m_49966_());

            // Draws with bound 4 return 0 on the first run and 3 on the later runs.
            var early = new LegacyRandomSource(7) { @Override public int m_188503_(int bound) {
                    return bound == 4 ? 0 : super.m_188503_(bound); } };
            // Only bound-4 draws are forced; every other bound falls through to the seeded
            // generator, so the rest of each run repeats exactly.
            RandomSource values = run == 0 ? early : new LegacyRandomSource(9) { @Override public int m_188503_(int bound) {
                    return bound == 4 ? 3 : super.m_188503_(bound); } };
            test.m_246336_(ObsidianTotemFeature.generate(level, base, values)
                    && level.m_8055_(base).m_60713_(TCEldritch.OBSIDIAN_TILE.get()),
                "Valid ground becomes obsidian base");
            // Run 1's block at height 2 must survive, leaving one plain totem at height 1 and no
            // node.
            if (run == 1) {
                test.m_246336_(level.m_8055_(base.m_7494_()).m_60713_(TCArcane.OBSIDIAN_TOTEM.get())
                        && level.m_8055_(base.m_6630_(2)).m_60713_(Blocks.f_50752_),
                    "Early obstruction preserves short nodeless column");
            } else {
                // Runs 0 and 2 expect the node totem at heights 2 and 5, holding a dark node with
                // at least one aspect.
                var nodePos = base.m_6630_(run == 0 ? 2 : 5);
                test.m_246336_(level.m_8055_(nodePos).m_60713_(TCArcane.OBSIDIAN_NODE_TOTEM.get())
                        && level.m_7702_(nodePos) instanceof AuraNodeBlockEntity generated
                        && generated.nodeType() == AuraNodeType.DARK
                        && generated.aspects().total() > 0,
                    "Early or forced fifth segment carries real dark node");
            }
        }
        // The base still holds obsidian tile from run 2; replacing it with another block must make
        // generate return false.
        level.m_46597_(base, Blocks.f_50058_.m_49966_());
        test.m_246336_(!ObsidianTotemFeature.generate(level, base, RandomSource.m_216335_(1)),
            "Unsupported ground rejects generation");
        pass(test, "generation-branches");
    }

    /**
     * assertTrue throws on a failed check, so reaching succeed here means every assertion in the
     * calling test held.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Obsidian totem test passed: {}", name);
        test.m_177412_();
    }
}
