/*
 * Server game tests for the alchemy furnace and its alembics. Each test places blocks in an empty
 * template and seeds state by loading NBT into an entity, writing slots directly or calling
 * alembic methods. The furnace is then driven by calling tick itself a set number of times,
 * without waiting on world ticks. Results are read from the furnace's data slots, inventory and
 * aspect pool, and from alembic amount, filter and revealed aspects. Each test ends with
 * m_177412_, reached only after all of its assertions.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

/**
 * Registered under the thaumcraft namespace with template prefixing off, so the template name
 * wand_test_empty is used exactly as written.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class DistillationServerTests {
    /**
     * Only static test methods live here, so the class is never instantiated.
     */
    private DistillationServerTests() {}

    @GameTest(template = "wand_test_empty")
    public static void alumentumChangesFuelAndDistributionCadence(GameTestHelper test) {
        BlockPos furnacePos = new BlockPos(2, 1, 2);
        test.m_177245_(furnacePos, TCArcane.ALCHEMY_FURNACE.get());
        test.m_177245_(furnacePos.m_7494_(), TCArcane.ALEMBIC.get());
        AlchemyFurnaceBlockEntity furnace = (AlchemyFurnaceBlockEntity) test.m_177347_(furnacePos);
        AlembicBlockEntity alembic = (AlembicBlockEntity) test.m_177347_(furnacePos.m_7494_());
        Aspect air = TCAspects.catalog().require("aer");
        // Seeds the furnace pool with 4 air by loading a tag written by AspectNbt, while the
        // alembic already holds 1 air so air counts as an existing type there.
        var seed = new CompoundTag();
        AspectNbt.write(seed, new AspectAmounts().add(air, 4));
        furnace.m_142466_(seed);
        alembic.addToContainer(air, 1);
        // Slot 0 takes the input item and slot 1 the alumentum fuel; slot 1 is the one checked for
        // a remainder below.
        furnace.m_6836_(0, new ItemStack(Items.f_42329_));
        furnace.m_6836_(1, new ItemStack(TCItems.ALUMENTUM.get()));

        // Nineteen ticks must leave the alembic at its seeded 1, since transfer waits for the
        // 20-tick boundary even with the faster fuel.
        for (int i = 0; i < 19; i++) furnace.tick();
        test.m_246336_(alembic.amount() == 1,
                "Accelerated distillation must still wait for its 20-tick boundary");
        // The twentieth tick moves one air across, giving 2.
        furnace.tick();
        test.m_246336_(alembic.amount() == 2,
                "Alumentum supplies an existing type at tick 20 rather than tick 40");
        // 6381 is 6400 minus 19: the burn starts on the first tick and counts down on each of the
        // remaining 19 of the 20 ticks.
        test.m_246336_(furnace.data.m_6413_(2) == 6400 && furnace.data.m_6413_(1) == 6381,
                "Alumentum starts a 6400-tick burn and consumes one item");
        test.m_246336_(furnace.m_8020_(1).m_41619_(),
                "Consumed alumentum must not leave a fake fuel remainder");

        // Bellows and greatwood slab are each expected to burn for 300 ticks and be used up on a
        // single tick. An empty tag is loaded before each pass so that every pass starts from a
        // blank saved state.
        for (Item legacyFuel : new Item[] {
                TCItems.BELLOWS.get(),
                TCItems.woodwork("greatwood_slab")
        }) {
            furnace.m_142466_(new CompoundTag());
            furnace.m_6836_(0, new ItemStack(Items.f_42329_));
            furnace.m_6836_(1, new ItemStack(legacyFuel));
            furnace.tick();
            test.m_246336_(furnace.data.m_6413_(2) == 300 && furnace.m_8020_(1).m_41619_(),
                    "Old wooden items actually ignite the alchemy furnace for 300 ticks");
        }
        // fuelTime is static, so these fuel values are checked on bare stacks without any furnace
        // tick.
        test.m_246336_(AlchemyFurnaceBlockEntity.fuelTime(new ItemStack(TCItems.GREATWOOD_LOG.get())) == 300,
                "Vanilla wood rule wins over old unused 400-tick handler");
        // The greatwood sapling must give 0 while the item f_42799_ keeps its 100, so the
        // exclusion reaches only the mod's own plant.
        test.m_246336_(AlchemyFurnaceBlockEntity.fuelTime(new ItemStack(TCItems.GREATWOOD_SAPLING.get())) == 0
                && AlchemyFurnaceBlockEntity.fuelTime(new ItemStack(Items.f_42799_)) == 100,
                "TC plant fuel exclusion preserves the vanilla sapling special case");

        // The trunk carries an owner string so the final equality check also covers its tag, not
        // just the item.
        ItemStack trunk = new ItemStack(TCItems.TRAVELING_TRUNK.get());
        trunk.m_41784_().m_128359_("owner", "fuel audit");
        furnace.m_142466_(new CompoundTag());
        furnace.m_6836_(0, new ItemStack(Items.f_42329_));
        // A copy is written straight into slot 1, skipping the m_7013_ check, while the original
        // trunk stays behind for the comparison.
        furnace.m_6836_(1, trunk.m_41777_());
        test.m_246336_(AlchemyFurnaceBlockEntity.fuelTime(trunk) == 0
                        && !furnace.m_7013_(1, trunk),
                "Traveling trunk is not fuel or accepted by the fuel slot");
        // Forty ticks span two transfer boundaries; both burn values must stay 0 and the slot must
        // still equal the original trunk, tag included.
        for (int i = 0; i < 40; i++) furnace.tick();
        test.m_246336_(furnace.data.m_6413_(1) == 0
                        && furnace.data.m_6413_(2) == 0
                        && ItemStack.m_41728_(trunk, furnace.m_8020_(1)),
                "A forcibly inserted portable trunk remains intact and cannot ignite");
        VelleNix.LOGGER.info("PASS alumentumChangesFuelAndDistributionCadence: alumentum, wooden blocks, saplings and non-fuel traveling trunk");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void distributionPrioritizesExistingTypesThenOneEmptyAlembic(GameTestHelper test) {
        Aspect air = TCAspects.catalog().require("aer");
        Aspect fire = TCAspects.catalog().require("ignis");
        BlockPos furnacePos = new BlockPos(2, 1, 2);
        test.m_177245_(furnacePos, TCArcane.ALCHEMY_FURNACE.get());
        // Three alembics are stacked at heights 1, 2 and 3 above the furnace: active, labelled and
        // spare in that order.
        for (int y = 1; y <= 3; y++)
            test.m_177245_(furnacePos.m_6630_(y), TCArcane.ALEMBIC.get());
        AlchemyFurnaceBlockEntity furnace = (AlchemyFurnaceBlockEntity) test.m_177347_(furnacePos);
        AlembicBlockEntity active = (AlembicBlockEntity) test.m_177347_(furnacePos.m_7494_());
        AlembicBlockEntity labelled = (AlembicBlockEntity) test.m_177347_(furnacePos.m_6630_(2));
        AlembicBlockEntity spare = (AlembicBlockEntity) test.m_177347_(furnacePos.m_6630_(3));
        // Active holds 3 air, labelled is empty but filtered to fire, and spare is empty and
        // unlabelled; the furnace pool holds 3 air plus 3 fire, 6 in all.
        active.addToContainer(air, 3);
        labelled.label(fire);
        var tag = new CompoundTag();
        AspectNbt.write(tag, new AspectAmounts().add(air, 3).add(fire, 3));
        furnace.m_142466_(tag);

        // Over forty ticks one air goes to active (3 to 4) and one fire to labelled (0 to 1),
        // spare gets nothing, and the pool drops from 6 to 4.
        for (int i = 0; i < 40; i++) furnace.tick();
        test.m_246336_(active.amount() == 4 && labelled.amount() == 1 && spare.amount() == 0,
                "Existing and pre-labelled types are filled before an eligible empty receiver");
        test.m_246336_(furnace.vis() == 4, "Exactly two units must leave the furnace");
        // Clearing both contents and labels leaves three empty, untyped receivers while the pool
        // holds 2 air and 2 fire.
        active.empty(); active.removeLabel();
        labelled.empty(); labelled.removeLabel();
        for (int i = 0; i < 40; i++) furnace.tick();
        // With no typed receiver left, only one unit leaves (4 to 3) and it lands in active, so a
        // single empty alembic is seeded in those forty ticks.
        test.m_246336_(active.amount() == 1
                        && labelled.amount() == 0
                        && spare.amount() == 0
                        && furnace.vis() == 3,
                "Only one untyped receiver is seeded per transfer cycle");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void alembicTransportAndLabelsRemainSeparateFromRemoteSources(GameTestHelper test) {
        Aspect air = TCAspects.catalog().require("aer");
        BlockPos pos = new BlockPos(2, 2, 2);
        test.m_177245_(pos, TCArcane.ALEMBIC.get());
        AlembicBlockEntity alembic = (AlembicBlockEntity) test.m_177347_(pos);
        // The alembic faces east, is filtered to air and holds 16 air.
        alembic.face(Direction.EAST);
        alembic.label(air);
        alembic.addToContainer(air, 16);
        // The alembic must not be an EssentiaSource, so it stays apart from remote essentia pulls.
        test.m_246336_(!(alembic instanceof EssentiaSource),
                "The original alembic was not IAspectSource");
        // takeEssentia returns how much it took: 0 through the east side the alembic faces and 0
        // through the bottom.
        test.m_246336_(alembic.takeEssentia(air, 1, Direction.EAST) == 0
                        && alembic.takeEssentia(air, 1, Direction.DOWN) == 0,
                "Front and bottom must not export");
        // Taking 8 from the top succeeds and leaves 8, while acceptsPhials must be false.
        test.m_246336_(alembic.takeEssentia(air, 8, Direction.UP) == 8
                        && !alembic.acceptsPhials(),
                "Output pipes and empty phials may extract, but filled phials cannot pour into an alembic");
        // Round-trips the alembic through its own saved tag, then checks that count, facing and
        // filter all come back.
        alembic.m_142466_(alembic.m_187482_());
        test.m_246336_(alembic.amount() == 8
                        && alembic.facing() == Direction.EAST
                        && alembic.filter().equals(air),
                "Orientation, contents and label survive save/load");
        // Emptying clears the contained aspect to null but must keep the air filter, so label and
        // contents are tracked apart.
        alembic.empty();
        test.m_246336_(alembic.filter().equals(air) && alembic.aspect() == null,
                "Emptying keeps the distinct filter");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void furnaceConsumesOneInputAndConservesDistilledAspects(GameTestHelper test) {
        BlockPos furnacePos = new BlockPos(2, 1, 2);
        test.m_177245_(furnacePos, TCArcane.ALCHEMY_FURNACE.get());
        test.m_177245_(furnacePos.m_7494_(), TCArcane.ALEMBIC.get());
        AlchemyFurnaceBlockEntity furnace = (AlchemyFurnaceBlockEntity) test.m_177347_(furnacePos);
        AlembicBlockEntity alembic = (AlembicBlockEntity) test.m_177347_(furnacePos.m_7494_());
        ItemStack dirt = new ItemStack(Items.f_42329_);
        // inputAspects gives the aspects the input item should yield; the fixture must produce a
        // nonempty set whose total lies between 1 and 32.
        AspectAmounts expected = AlchemyFurnaceBlockEntity.inputAspects(dirt);
        test.m_246336_(!expected.isEmpty()
                        && expected.total() > 0 && expected.total() <= 32,
                "Legacy dirt aspect fixture must be loaded");
        furnace.m_6836_(0, dirt);
        furnace.m_6836_(1, new ItemStack(Items.f_42413_));
        // Five ticks leave the furnace mid-smelt; burn (data slot 1) and cook (data slot 0) are
        // captured before a save/load round trip.
        for (int i = 0; i < 5; i++) furnace.tick();
        int burn = furnace.data.m_6413_(1), cook = furnace.data.m_6413_(0);
        var saved = furnace.m_187482_();
        furnace.m_142466_(saved);
        // A stack size of 1 in slot 0 confirms the input is still unconsumed after five ticks.
        test.m_246336_(furnace.data.m_6413_(1) == burn
                        && furnace.data.m_6413_(0) == cook
                        && furnace.m_8020_(0).m_41613_() == 1,
                "Mid-smelt save/load preserves fuel, progress and the unconsumed input");
        // Continues to 600 ticks in total, after which the input and one fuel item must both be
        // gone.
        for (int i = 5; i < 600; i++) furnace.tick();

        test.m_246336_(furnace.m_8020_(0).m_41619_() && furnace.m_8020_(1).m_41619_(),
                "One input and one fuel item must be consumed");
        // The furnace pool is summed with the alembic's revealed aspects, and that sum must match
        // the expected view exactly, so nothing is duplicated or lost.
        AspectAmounts actual = furnace.aspects();
        actual.add(alembic.revealedAspects());
        test.m_246336_(actual.view().equals(expected.view()),
                "Every input aspect must remain in the furnace or alembic without duplication or loss");
        // m_7071_ gives the slot indices per side: none from the top, and slot 1 first from below.
        test.m_246336_(furnace.m_7071_(Direction.UP).length == 0
                        && furnace.m_7071_(Direction.DOWN)[0] == 1,
                "Automation uses the legacy side layout");
        // Extraction from slot 1 downward must refuse the fuel item f_42413_ but allow f_42446_.
        test.m_246336_(!furnace.m_7157_(1, new ItemStack(Items.f_42413_), Direction.DOWN)
                        && furnace.m_7157_(1, new ItemStack(Items.f_42446_), Direction.DOWN),
                "Only empty fuel buckets leave from below");
        test.m_177412_();
    }
}
