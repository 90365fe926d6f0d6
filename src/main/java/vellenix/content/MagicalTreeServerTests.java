/*
 * Server game tests that each build their own block layout in an empty template and call one
 * content generator or block hook directly on the live level. They then read blocks, block states
 * and block entities back to check the results described in each message string. The hooks covered
 * are the ore vein, the sediment disk, forest oak growth, spider greatwood growth, leaf support
 * and decay, and aura node ticking. Several tests replace the bounded-int roll of
 * LegacyRandomSource so that the generator's choices are fixed and the checked positions are
 * predictable. Every test ends by calling m_177412_ on the helper.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.AspectAmounts;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class MagicalTreeServerTests {
    private MagicalTreeServerTests() {}

    @GameTest(template = "tree_test_empty", timeoutTicks = 200)
    public static void forestOreVeinsKeepNonStoneAndDoNotCreateDeepVariants(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        // The box below spans offsets x 0..17, y -5..5 and z 0..17 from this absolute center,
        // which is 18 × 11 × 18 = 3564 positions.
        BlockPos center = test.m_177449_(new BlockPos(9, 12, 9));
        for (int x = 0; x < 18; x++) {
            for (int y = -5; y <= 5; y++) {
                for (int z = 0; z < 18; z++) {
                    // Even x columns get the first substrate block and odd x columns the second,
                    // so the vein sees an alternating pattern and has to tell the two apart.
                    level.m_7731_(center.m_7918_(x, y, z), (x % 2 == 0 ? Blocks.f_50069_ : Blocks.f_152550_).m_49966_(), 2);
                }
            }
        }

        // The fixed seed 17010 makes the vein's shape repeatable from run to run. It passes the
        // target ore block and a size of 32.
        boolean generated = ForestOresFeature.vein(level, new LegacyRandomSource(17010L), center, Blocks.f_49996_, 32);
        test.m_246336_(generated, "A large vein intersects the stone substrate");
        int ironOre = 0;
        for (int x = 0; x < 18; x++) {
            for (int y = -5; y <= 5; y++) {
                for (int z = 0; z < 18; z++) {
                    BlockState state = level.m_8055_(center.m_7918_(x, y, z));
                    // Every odd column must still hold the second substrate after generation,
                    // which shows the vein replaces only the first substrate.
                    if (x % 2 != 0) {
                        test.m_246336_(state.m_60713_(Blocks.f_152550_), "Legacy forest deposits leave new substrates unchanged");
                    }
                    if (state.m_60713_(Blocks.f_49996_)) ironOre++;
                    // The third block constant must not appear anywhere in the box, so the vein
                    // never swaps in a different ore variant.
                    test.m_246336_(!state.m_60713_(Blocks.f_152468_), "Old forest generation does not introduce a new ore variant");
                }
            }
        }
        test.m_246336_(ironOre > 0, "The generated deposit contains real vanilla iron ore");
        test.m_177412_();
    }

    @GameTest(template = "tree_test_empty", timeoutTicks = 200)
    public static void forestSedimentsUseRiverBedAndPreserveClayGrassBoundary(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos column = test.m_177449_(new BlockPos(17, 6, 17));

        // This builds a 15×15 floor one block below the column, with three layers of the fill
        // block at heights 0 to 2 above it.
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                level.m_7731_(column.m_7918_(x, -1, z), Blocks.f_50493_.m_49966_(), 2);
                for (int y = 0; y <= 2; y++) {
                    level.m_7731_(column.m_7918_(x, y, z), Blocks.f_49990_.m_49966_(), 2);
                }
            }
        }
        // bottom must return the column position itself, which is the lowest fill block directly
        // above the floor and not a higher point.
        test.m_246336_(column.equals(ForestSedimentsFeature.bottom(level, column.m_123341_(), column.m_123343_())),
                "Sediments select the water immediately above the bed, not the air above the river");

        // Floor probes sit at x+1, x-1 and x+3 from the center, so they can show both which blocks
        // disk replaces and how far it reaches.
        BlockPos grass = column.m_7918_(1, -1, 0);
        BlockPos dirt = column.m_7918_(-1, -1, 0);
        BlockPos outsideRadius = column.m_7918_(3, -1, 0);
        level.m_7731_(grass, Blocks.f_50440_.m_49966_(), 2);
        level.m_7731_(dirt, Blocks.f_50546_.m_49966_(), 2);

        // Every bounded roll is pinned to 0, so the radius that disk picks is fixed. The checks
        // show that radius covers one block out from the center but not three.
        LegacyRandomSource random = new LegacyRandomSource(1L) {
            @Override
            public int m_188503_(int bound) {
                return 0;
            }
        };
        test.m_246336_(ForestSedimentsFeature.disk(level, random, column, Blocks.f_50129_.m_49966_()),
                "A submerged dirt bed accepts clay");
        test.m_246336_(level.m_8055_(dirt).m_60713_(Blocks.f_50129_), "Old dirt metadata variants are also replaced");
        test.m_246336_(level.m_8055_(grass).m_60713_(Blocks.f_50440_), "Clay preserves grass even inside its radius");
        test.m_246336_(level.m_8055_(outsideRadius).m_60713_(Blocks.f_50493_),
                "The circular radius does not replace distant bed blocks");

        // A second disk with a different block runs over the same floor. Its return value is
        // ignored, because only its effect on the two probes is checked.
        ForestSedimentsFeature.disk(level, random, column, Blocks.f_49992_.m_49966_());
        test.m_246336_(level.m_8055_(grass).m_60713_(Blocks.f_49992_), "Sand replaces grass");
        test.m_246336_(level.m_8055_(dirt).m_60713_(Blocks.f_50129_), "Sand does not replace the preceding clay deposit");

        // Any bounded roll here throws, so a false result that arrives without an error proves
        // disk rejected the center before rolling a radius.
        LegacyRandomSource rejected = new LegacyRandomSource(1L) {
            @Override
            public int m_188503_(int bound) {
                throw new AssertionError("Dry centers must not consume a radius roll");
            }
        };
        // Raising the center by 4 puts it above the three fill layers, so the center is not
        // submerged.
        test.m_246336_(!ForestSedimentsFeature.disk(level, rejected, column.m_6630_(4), Blocks.f_49994_.m_49966_()),
                "A dry center is rejected before radius selection");
        test.m_177412_();
    }

    @GameTest(template = "tree_test_empty", timeoutTicks = 200)
    public static void forestOakRetainsShortenedHeightAndUsesVanillaMaterials(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos origin = new BlockPos(17, 3, 17);
        BlockPos absolute = test.m_177449_(origin);
        // The block below the origin supports the tree, and the block 8 above it caps the height
        // the tree can reach.
        test.m_177245_(origin.m_7495_(), Blocks.f_50440_);
        test.m_177245_(origin.m_6630_(8), Blocks.f_50069_);
        ForestOakGrowth growth = new ForestOakGrowth();
        test.m_246336_(growth.grow(level, absolute, new LegacyRandomSource(17010L)),
                "An obstruction at eight blocks shortens an otherwise valid forest oak");
        test.m_246336_(level.m_8055_(absolute).m_60713_(Blocks.f_49999_),
                "Forest oak uses vanilla oak, not greatwood");
        test.m_246336_(level.m_8055_(absolute.m_6630_(8)).m_60713_(Blocks.f_50069_),
                "The limiting obstacle is preserved");
        int leaves = 0;
        // The scan counts leaf blocks in a 25×24×25 box and overwrites each scanned position with
        // the default state of f_50016_. This clears the first tree and the obstacle but keeps the
        // support block at y-1, which the second grow still needs.
        for (int x = -12; x <= 12; x++) {
            for (int y = 0; y < 24; y++) {
                for (int z = -12; z <= 12; z++) {
                    BlockPos pos = absolute.m_7918_(x, y, z);
                    if (level.m_8055_(pos).m_60713_(Blocks.f_50050_)) leaves++;
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        test.m_246336_(leaves > 0, "The shortened tree still generates a leafy crown");
        // The second call reuses the same ForestOakGrowth instance with a new seed. That checks
        // whether the instance keeps state from its first grow.
        test.m_246336_(growth.grow(level, absolute, new LegacyRandomSource(901L)),
            "The same generator grows a second tree after the obstacle is removed");
        // A leaf at height 7 and nothing from height 8 upward mean the instance kept the height
        // limited by the first obstacle instead of rolling a new one.
        test.m_246336_(level.m_8055_(absolute.m_6630_(7)).m_60713_(Blocks.f_50050_),
            "The retained eight-block limit fixes the crown's top layer");
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                for (int y = 8; y < 24; y++) {
                    test.m_246336_(level.m_8055_(absolute.m_7918_(x, y, z)).m_60795_(),
                        "A reused generator must not roll a fresh taller tree");
                }
            }
        }
        test.m_177412_();
    }

    @GameTest(template = "tree_test_empty", timeoutTicks = 200)
    public static void spiderGreatwoodPlacesNestWebsAndFilledLegacyChest(GameTestHelper test) {
        // This lays a 35×35 two-layer ground, so the greatwood has a flat, valid site all around
        // the origin at (17, 3, 17).
        for (int x = 0; x < 35; x++) {
            for (int z = 0; z < 35; z++) {
                test.m_177245_(new BlockPos(x, 1, z), Blocks.f_50493_);
                test.m_177245_(new BlockPos(x, 2, z), Blocks.f_50440_);
            }
        }
        BlockPos origin = new BlockPos(17, 3, 17);
        // A roll with bound 10 always returns 0, and rolls with bound 14 alternate 8, 7, 8, 7 and
        // so on. Any other bound throws, so the test also fails if decoration asks for a roll it
        // does not expect.
        LegacyRandomSource random = new LegacyRandomSource(17010L) {
            private int horizontal;

            @Override
            public int m_188503_(int bound) {
                if (bound == 10) return 0;
                if (bound == 14) return (horizontal++ % 2) == 0 ? 8 : 7;
                throw new AssertionError("Unexpected decoration random bound " + bound);
            }
        };

        // The true flag is the case whose spawner, web and chest decorations are checked below.
        test.m_246336_(GreatwoodGrowth.grow(test.m_177100_(), test.m_177449_(origin), random, true),
                "The entire spider tree grows on a valid flat site");
        BlockEntity spawner = test.m_177347_(origin.m_7495_());
        test.m_246336_(spawner instanceof SpawnerBlockEntity, "A real spawner lies one block below the original origin");
        // This reads the spawner's saved data along the path SpawnData → entity → id and expects
        // the cave spider id string.
        test.m_246336_(spawner.m_187482_().m_128469_("SpawnData").m_128469_("entity").m_128461_("id")
                .equals("minecraft:cave_spider"), "The spawner targets cave spiders");
        // The neighbour checked is the one given by m_122029_ at trunk height, one block to the
        // side of the origin.
        test.m_246336_(test.m_177100_().m_8055_(test.m_177449_(origin.m_122029_())).m_60713_(Blocks.f_50033_),
                "A sampled empty block touching the trunk becomes a web");
        BlockEntity chest = test.m_177347_(origin.m_6625_(2));
        test.m_246336_(chest instanceof ChestBlockEntity
                && !((ChestBlockEntity) chest).m_7983_(), "The chest is immediately filled through the old dungeon pool");

        LegacyChestContents dungeon = LegacyChestTables.require(ResourceLocation.parse("thaumcraft:dungeon"));
        // The dungeon table must hold exactly 38 entries with a summed weight of 169, so a change
        // to the table fails this test.
        test.m_246336_(dungeon.entries().size() == 38 && dungeon.totalWeight() == 169,
                "The source pool includes all vanilla, Forge and TC4 dungeon entries");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void vanillaLogRemovalMarksFourEdgeLeavesAndPlacedLeavesPersist(GameTestHelper test) {
        BlockPos origin = new BlockPos(1, 2, 1);
        MagicalLeavesBlock leaves = TCArcane.GREATWOOD_LEAVES.get();
        // The log sits at x+4 and leaves fill x 0..3, so the leaf at the origin is exactly four
        // steps from the log.
        test.m_177245_(origin.m_7918_(4, 0, 0), Blocks.f_49999_);
        for (int x = 0; x < 4; x++) test.m_177252_(origin.m_7918_(x, 0, 0), leaves.m_49966_());
        ServerLevel level = test.m_177100_();
        BlockPos leaf = test.m_177449_(origin);
        test.m_246336_(MagicalLeavesBlock.supported(level, leaf), "A four-edge connected path reaches a vanilla log");
        // An extra leaf at x-1 is five steps from the log, one more than the supported limit.
        test.m_177252_(origin.m_7918_(-1, 0, 0), leaves.m_49966_());
        test.m_246336_(!MagicalLeavesBlock.supported(level, leaf.m_122024_()), "Five edges exceed TC4's support radius");

        BlockPos placed = origin.m_7918_(0, 1, 0);
        // This leaf is placed with PERSISTENT set to true, so later it can be checked against the
        // non-persistent leaves after the log is gone.
        test.m_177252_(placed, leaves.m_49966_().m_61124_(MagicalLeavesBlock.PERSISTENT, true));
        // Removing the log must flag the origin leaf with CHECK_DECAY even though it is four
        // blocks away.
        level.m_7471_(test.m_177449_(origin.m_7918_(4, 0, 0)), false);
        test.m_246336_(level.m_8055_(leaf).m_61143_(MagicalLeavesBlock.CHECK_DECAY),
                "The vanilla onRemove dispatch must notify custom leaves four blocks away");
        // The random tick is called directly on the flagged leaf. With the log gone it has no
        // support and is expected to become empty.
        leaves.m_213898_(level.m_8055_(leaf), level, leaf, level.f_46441_);
        test.m_246336_(level.m_8055_(leaf).m_60795_(), "An unsupported pending leaf decays");

        BlockPos placedPos = test.m_177449_(placed);
        leaves.m_213898_(level.m_8055_(placedPos), level, placedPos, level.f_46441_);
        test.m_246336_(level.m_8055_(placedPos).m_60713_(leaves),
                "Player-placed leaves keep their persistence bit even when marked");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void exhaustedSilverwoodCoreBecomesOrdinaryOrientedWood(GameTestHelper test) {
        BlockPos relative = new BlockPos(2, 2, 2);
        // The node log is placed on the X axis so the test can tell whether exhaustion preserves
        // the axis.
        BlockState core = TCArcane.SILVERWOOD_NODE_LOG.get().m_49966_()
                .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X);
        test.m_177252_(relative, core);
        AuraNodeBlockEntity node = (AuraNodeBlockEntity) test.m_177347_(relative);
        // With empty aspect amounts the node has nothing to give, so the 1200 manual ticks below
        // are expected to exhaust it.
        node.configure(new AspectAmounts(), AuraNodeType.PURE, null, "tree-test", false);
        for (int i = 0; i < 1200; i++) node.tick();

        BlockState exposed = test.m_177100_().m_8055_(test.m_177449_(relative));
        // The block must become plain silverwood log with the X axis kept, and no block entity may
        // remain.
        test.m_246336_(exposed.m_60713_(TCArcane.SILVERWOOD_LOG.get())
                && exposed.m_61143_(RotatedPillarBlock.f_55923_) == Direction.Axis.X,
                "Node exhaustion removes the knot without destroying or rotating the trunk");
        test.m_246336_(test.m_177100_().m_7702_(test.m_177449_(relative)) == null,
                "The ordinary log must not retain a ticking orphan node");
        test.m_177412_();
    }
}
