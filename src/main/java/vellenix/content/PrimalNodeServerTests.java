/*
 * Game tests that place an aura node, configure it, and run rejuvenate with a scripted random
 * source. They then check the node's base capacity, current charge, modifier and type afterwards.
 * Rolls replays a fixed list of bound and value pairs and fails the test as soon as rejuvenate
 * asks for a different bound or leaves rolls unused. The first test also checks that a copy loaded
 * from the node's saved data keeps the same values.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class PrimalNodeServerTests {
    /**
     * Only holds static test methods, so it is never instantiated.
     */
    private PrimalNodeServerTests() {
    }

    /**
     * PrefixGameTestTemplate(false) makes the test use the template name as written, without the
     * class name in front.
     */
    @GameTest(template = "wand_test_empty")
    public static void capacityChangesPreserveChargeAndRejectNegativeBase(GameTestHelper test) {
        BlockPos pos = new BlockPos(2, 2, 2);
        test.m_177245_(pos, TCArcane.AURA_NODE.get());
        AuraNodeBlockEntity node = (AuraNodeBlockEntity) test.m_177347_(pos);
        AspectCatalog catalog = TCAspects.catalog();
        Aspect air = catalog.require("aer");
        Aspect earth = catalog.require("terra");
        Aspect light = catalog.require("lux");
        // Earth starts with capacity 10; taking 8 leaves a charge of 2, so the later check of base
        // 13 with charge 2 shows that added capacity left the charge unchanged.
        node.configure(new AspectAmounts().add(air, 1).add(earth, 10).add(light, 1),
                AuraNodeType.NORMAL, AuraNodeModifier.FADING, "pearl-test", false);
        node.take(earth, 8);

        // Each entry pairs the bound that rejuvenate must pass with the value it receives: the
        // first call must ask for bound 6 and gets 0. Ten entries mean exactly ten rolls in this
        // order.
        Rolls random = new Rolls(
                new int[]{6, 6, 2, 3, 3, 3, 3, 3, 3, 2},
                new int[]{0, 5, 1, 0, 0, 1, 0, 0, 0, 1});
        node.rejuvenate(false, random);
        // Fails if rejuvenate made fewer than the ten scripted rolls, so an extra or a missing
        // roll both fail the test.
        random.exhausted();

        test.m_246336_(node.base().amount(air) == 1,
                "The attempted negative base reduction fails instead of creating -1");
        test.m_246336_(node.base().amount(earth) == 13 && node.aspects().amount(earth) == 2,
                "More capacity does not refill existing vis");
        test.m_246336_(node.base().amount(light) == 0 && node.aspects().amount(light) == 1,
                "Compound capacity can reach zero while its current charge remains");
        // Ignis was not in the configured amounts, so both capacity and charge start from zero
        // here.
        test.m_246336_(node.base().amount(catalog.require("ignis")) == 1
                        && node.aspects().amount(catalog.require("ignis")) == 1,
                "A missing primal gets capacity and one charge");
        test.m_246336_(node.nodeModifier() == AuraNodeModifier.PALE,
                "Fading improves by one modifier step");

        // Builds a fresh block entity at the same position and state and loads it from the
        // original node's saved data, so the checks below read only what survived that round trip.
        AuraNodeBlockEntity reloaded = new AuraNodeBlockEntity(test.m_177449_(pos), node.m_58900_());
        reloaded.m_142466_(node.m_187482_());
        test.m_246336_(reloaded.base().amount(earth) == 13 && reloaded.aspects().amount(earth) == 2
                        && reloaded.nodeModifier() == AuraNodeModifier.PALE,
                "Capacity, charge and modifier survive serialization independently");
        // Reached only if no check above threw.
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void researchedPearlSeedsAllPrimalsWithoutFillingThem(GameTestHelper test) {
        BlockPos pos = new BlockPos(2, 2, 2);
        test.m_177245_(pos, TCArcane.AURA_NODE.get());
        AuraNodeBlockEntity node = (AuraNodeBlockEntity) test.m_177347_(pos);
        // Starts from no aspects at all and a null modifier.
        node.configure(new AspectAmounts(), AuraNodeType.PURE, null, "empty-pearl-test", false);
        // Six rolls with bound 4 that each return 3, then one roll with bound 5 that returns 0.
        Rolls random = new Rolls(new int[]{4, 4, 4, 4, 4, 4, 5},
                new int[]{3, 3, 3, 3, 3, 3, 0});
        // The first argument is true here, which the checks below tie to a capacity of three for
        // each primal.
        node.rejuvenate(true, random);
        random.exhausted();
        for (Aspect aspect : TCAspects.catalog().primals()) {
            test.m_246336_(node.base().amount(aspect) == 3 && node.aspects().amount(aspect) == 1,
                    "Research allows capacity three while adding only one current vis");
        }
        test.m_246336_(node.nodeType() == AuraNodeType.PURE
                        && node.nodeModifier() == AuraNodeModifier.BRIGHT,
                "The pearl preserves node type and can improve a normal modifier");
        test.m_177412_();
    }

    /**
     * Scripted random source; it is seeded with 0, so any roll method not overridden here still
     * works as a plain seeded source.
     */
    private static class Rolls extends LegacyRandomSource {
        private final int[] bounds;
        private final int[] values;
        private int index;

        Rolls(int[] bounds, int[] values) {
            super(0);
            this.bounds = bounds;
            this.values = values;
        }

        @Override
        public int m_188503_(int bound) {
            // Fails on the first roll past the end of the script or whose bound differs from the
            // scripted one, and reports the position. For example, a call with bound 5 at index 0
            // of the first test fails because 6 was scripted.
            if (index >= values.length || bounds[index] != bound) {
                throw new AssertionError("Unexpected random bound at " + index + ": " + bound);
            }
            return values[index++];
        }

        @Override
        public boolean m_188499_() {
            // Boolean rolls go through the scripted int roll with bound 2, so they appear in the
            // script as bound-2 entries; any nonzero value means true.
            return m_188503_(2) != 0;
        }

        void exhausted() {
            if (index != values.length) {
                throw new AssertionError("Missing random calls");
            }
        }
    }
}
