/*
 * Server game tests for the flux scrubber: each test places one machine in an empty template and
 * drives it through its tick, load/save and essentia methods, not through world ticking. The first
 * test checks the randomized scan queue, the power cost per quantum and what survives a save. The
 * second seeds the level random so charge conversion can be predicted, then checks the output-only
 * essentia face. The third checks drawing wind power from a nearby node, six-way placement, the
 * crafting recipe, collision and drops, and every test ends through pass.
 */
package vellenix.content;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FluxScrubberServerTests {
    /**
     * Places a scrubber at relative (4,4,4) with the block's default state and casts the block
     * entity there to FluxScrubberBlockEntity, so that state must create one.
     */
    private static FluxScrubberBlockEntity machine(GameTestHelper test) {
        BlockPos pos = test.m_177449_(new BlockPos(4, 4, 4));
        test.m_177100_().m_46597_(pos, TCArcane.FLUX_SCRUBBER.get().m_49966_());
        return (FluxScrubberBlockEntity) test.m_177100_().m_7702_(pos);
    }

    /**
     * Builds the three values the scrubber loads (power in CV, pending charges and output
     * essentia); the tests load it to put the machine into a known state between phases.
     */
    private static CompoundTag stored(int power, int charges, int essentia) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("power", power);
        tag.m_128405_("charges", charges);
        tag.m_128405_("essentia", essentia);
        return tag;
    }

    @GameTest(template = "wand_test_empty")
    public static void fluxScrubberScanQuantaAndRadius(GameTestHelper test) {
        final FluxScrubberBlockEntity tile = machine(test);
        final var level = test.m_177100_();
        final BlockPos pos = tile.m_58899_();
        // An empty search advances the queue without spending power.
        tile.m_142466_(stored(100, 0, 0));
        tile.tick();
        // 35921 is 33 cubed (35937) minus the sixteen cells examined by this first tick, which
        // fits a cube spanning offsets -16 to 16 on each axis. Power stays at 100 because nothing
        // was found.
        test.m_246336_(tile.uncheckedCount() == 35921 && tile.power() == 100,
                "Empty search checks sixteen cells of the shuffled cube without spending power");

        // Reset, then place three quanta within range and three just outside it.
        tile.m_142466_(stored(100, 0, 0));
        final BlockPos goo = pos.m_122029_();
        // Fifteen up is the last cell inside the radius and sixteen up is on the cube's edge but
        // outside the strict radius, so the boundary is tested from both sides.
        final BlockPos gas = pos.m_6630_(15);
        final BlockPos outside = pos.m_6630_(16);
        level.m_46597_(goo, TCArcane.FLUX_GOO.get().m_49966_()
                .m_61124_(FiniteFluidBlock.QUANTA, 2));
        level.m_46597_(gas, TCArcane.FLUX_GAS.get().m_49966_()
                .m_61124_(FiniteFluidBlock.QUANTA, 1));
        level.m_46597_(outside, TCArcane.FLUX_GOO.get().m_49966_()
                .m_61124_(FiniteFluidBlock.QUANTA, 3));
        // 7000 ticks at sixteen cells each examine 112000 cells, about three times the cube, so
        // every quantum in range is reached; a single tick may cost at most five CV, the price of
        // one quantum.
        for (int i = 0; i < 7000; i++) {
            int before = tile.power();
            tile.tick();
            test.m_246336_(before - tile.power() <= 5,
                    "At most one quantum is removed per tick");
        }
        // Goo with two quanta plus gas with one make three quanta; at five CV each that leaves 100
        // - 15 = 85 power, and one charge per quantum gives three charges.
        test.m_246336_(level.m_46859_(goo) && level.m_46859_(gas)
                        && tile.power() == 85 && tile.charges() == 3,
                "Three quanta of both flux forms cost fifteen CV and yield three charges");
        test.m_246336_(level.m_8055_(outside).m_61143_(FiniteFluidBlock.QUANTA) == 3,
                "Strict radius excludes exactly sixteen blocks");

        // Saves the scrubber and loads the tag into a new block entity at the same position to see
        // which fields are written and which are rebuilt empty.
        CompoundTag tag = tile.m_187482_();
        FluxScrubberBlockEntity restored = new FluxScrubberBlockEntity(pos, tile.m_58900_());
        restored.m_142466_(tag);
        test.m_246336_(restored.power() == 85 && restored.charges() == 3
                        && restored.uncheckedCount() == 0,
                "Energy and charges persist, randomized search queue does not");
        // Clear the goo left outside the radius.
        level.m_46597_(outside, Blocks.f_50016_.m_49966_());
        pass(test, "scan-quanta-radius-save");
    }

    @GameTest(template = "wand_test_empty")
    public static void fluxScrubberConversionAndTransport(GameTestHelper test) {
        final FluxScrubberBlockEntity tile = machine(test);
        final var level = test.m_177100_();
        boolean sawProduction = false;
        boolean sawNoProduction = false;
        for (int sample = 0; sample < 32; sample++) {
            tile.m_142466_(stored(0, 4, 3));
            final long seed = sample * 104_729L;
            final var replay = RandomSource.m_216335_(seed);
            // The discarded nextInt(1000) matches a draw the tick makes before its conversion
            // roll; without it the replay would read the wrong value. Seeding the level random
            // with the same seed makes the tick see the same sequence.
            replay.m_188503_(1000);
            boolean expectedSuccess = replay.m_188503_(4) == 0;
            level.f_46441_.m_188584_(seed);
            tile.tick();
            test.m_246336_(tile.charges() == 0
                            && tile.essentiaAmount(Direction.UP)
                            == (expectedSuccess ? 4 : 3),
                    "Each four charges independently roll one-quarter chance of one magic essentia");
            sawProduction |= expectedSuccess;
            sawNoProduction |= !expectedSuccess;
        }
        // 32 independent one-in-four rolls make it very likely that both a success and a failure
        // occur among the fixed seeds.
        test.m_246336_(sawProduction && sawNoProduction, "Fixed seeds cover both outcomes");
        // 1000 charges at four per tick reach zero after exactly 250 ticks, while essentia
        // starting at 4 must stay 4, so output beyond four is dropped even though charges are
        // spent.
        tile.m_142466_(stored(0, 1000, 4));
        for (int i = 0; i < 250; i++) tile.tick();
        test.m_246336_(tile.charges() == 0
                        && tile.essentiaAmount(Direction.NORTH) == 4,
                "Full output still consumes charges and discards overflow");
        Aspect magic = TCAspects.catalog().require("praecantatio");
        // The default state faces DOWN, so only that face connects and outputs, yet essentiaType
        // reports magic on every face.
        for (Direction face : Direction.values()) {
            test.m_246336_(tile.connectable(face) == (face == Direction.DOWN)
                            && tile.canOutput(face) == (face == Direction.DOWN)
                            && !tile.canInput(face) && tile.suction(face) == 0
                            && tile.essentiaType(face).equals(magic),
                    "Only the placement face is connected, output-only, without suction");
        }
        test.m_246336_(tile.takeEssentia(magic, -5, Direction.DOWN) == 0
                        && tile.essentiaAmount(Direction.DOWN) == 4,
                "Negative withdrawal cannot create essentia");
        test.m_246336_(tile.takeEssentia(TCAspects.catalog().require("aer"), 30, Direction.UP) == 4
                        && tile.essentiaAmount(Direction.DOWN) == 0,
                "Legacy direct withdrawal ignores face/type and returns actual amount");
        test.m_246336_(tile.addEssentia(magic, 1, Direction.DOWN) == 0,
                "Direct insertion is rejected");
        pass(test, "conversion-capacity-transport");
    }

    @GameTest(template = "wand_test_empty")
    public static void fluxScrubberVisRecipeAndPlacement(GameTestHelper test) {
        final FluxScrubberBlockEntity tile = machine(test);
        final var level = test.m_177100_();
        final BlockPos pos = tile.m_58899_();
        // With zero power and no node nearby the scrubber neither draws power nor fills its search
        // queue.
        tile.tick();
        test.m_246336_(tile.power() == 0 && tile.uncheckedCount() == 0,
                "No wind CV means no scanning");

        Aspect air = TCAspects.catalog().require("aer");
        BlockPos nodePos = pos.m_122030_(3);
        level.m_46597_(nodePos, TCArcane.ENERGIZED_NODE.get().m_49966_());
        var node = (EnergizedNodeBlockEntity) level.m_7702_(nodePos);
        node.configure(new AspectAmounts().add(air, 100), AuraNodeType.NORMAL, null,
                "scrubber-air");
        // Ticks the node once after configuring it with 100 air, before the scrubber asks it for
        // power.
        node.tick();
        tile.m_142466_(stored(4, 0, 0));
        tile.tick();
        // A below-five reserve may request the full ten-CV block, leaving
        // exactly fourteen CV in storage.
        test.m_246336_(tile.power() == 14 && tile.uncheckedCount() > 0,
                "Below-five reserve draws up to ten CV, retaining a fourteen-point reserve");
        // 14 is at least five, so no further request is made and power stays 14.
        tile.tick();
        test.m_246336_(tile.power() == 14,
                "Reserve at least five prevents further CV requests");
        level.m_46597_(nodePos, Blocks.f_50016_.m_49966_());

        var profile = new com.mojang.authlib.GameProfile(UUID.randomUUID(), "ScrubberTest");
        var player = net.minecraftforge.common.util.FakePlayerFactory.get(level, profile);
        // Clicking any face must give FACING opposite to that face, so the output points into the
        // block that was clicked.
        for (Direction face : Direction.values()) {
            var placeContext = new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND,
                    new ItemStack(TCItems.FLUX_SCRUBBER.get()),
                    new BlockHitResult(pos.m_252807_(), face, pos, false));
            test.m_246336_(TCArcane.FLUX_SCRUBBER.get().m_5573_(placeContext)
                            .m_61143_(FluxScrubberBlock.FACING) == face.m_122424_(),
                    "Six-way placement output faces the supporting block");
        }

        // Minimal menu that only owns the crafting grid; it stays valid for every player and
        // quick-move returns an empty stack.
        var menu = new AbstractContainerMenu(null, 0) {
            @Override public boolean m_6875_(Player player) { return true; }
            @Override public ItemStack m_7648_(Player player, int slot) { return ItemStack.f_41583_; }
        };
        // Slots run row by row from 0 to 8: bellows top middle, filter in the center between two
        // equal items, bricks, tube and bricks on the bottom row, with slots 0 and 2 left empty.
        var grid = new TransientCraftingContainer(menu, 3, 3);
        grid.m_6836_(1, new ItemStack(TCItems.BELLOWS.get()));
        grid.m_6836_(3, new ItemStack(Items.f_42025_));
        grid.m_6836_(4, new ItemStack(ForgeRegistries.ITEMS.getValue(
                ResourceLocation.parse("thaumcraft:vis_filter"))));
        grid.m_6836_(5, new ItemStack(Items.f_42025_));
        grid.m_6836_(6, new ItemStack(TCItems.ARCANE_STONE_BRICKS.get()));
        grid.m_6836_(7, new ItemStack(TCArcane.ESSENTIA_TUBE.get()));
        grid.m_6836_(8, new ItemStack(TCItems.ARCANE_STONE_BRICKS.get()));
        // Takes the first arcane recipe whose id path ends with flux_scrubber; orElseThrow fails
        // the test if none is registered.
        var recipe = level.m_7465_().m_44013_(
                TCArcane.RECIPE_TYPE.get()).stream()
                .filter(r -> r.m_6423_().m_135815_().endsWith("flux_scrubber"))
                .findFirst().orElseThrow();
        // Besides matching and producing the scrubber, air must cost 8 of the 40 total vis, and
        // unlocking needs FLUXSCRUB: a predicate accepting that key unlocks, one rejecting every
        // key does not.
        test.m_246336_(recipe.m_5818_(grid, level)
                        && recipe.m_5874_(grid, level.m_9598_())
                        .m_150930_(TCItems.FLUX_SCRUBBER.get())
                        && recipe.visCost(grid).get(air) == 8
                        && recipe.visCost(grid).values().stream()
                        .mapToInt(Integer::intValue).sum() == 40
                        && recipe.unlocked(grid, key -> key.equals("FLUXSCRUB"))
                        && !recipe.unlocked(grid, key -> false),
                "Actual recipe has forty total vis and FLUXSCRUB research gate");
        test.m_246336_(tile.m_58900_().m_60812_(level, pos).m_83215_().m_82362_() == 1.0,
                "Legacy full-block collision is retained");
        // Loot is computed with the block entity attached while it still holds 14 power, yet the
        // dropped scrubber must carry no NBT tag.
        var drops = net.minecraft.world.level.block.Block.m_49869_(tile.m_58900_(), level,
                pos, tile);
        test.m_246336_(drops.stream().anyMatch(stack -> stack.m_150930_(TCItems.FLUX_SCRUBBER.get())
                        && !stack.m_41782_()),
                "Drop is the uncharged device");
        pass(test, "vis-placement-recipe-drop");
    }

    /**
     * Logs the case name and then marks the test as succeeded, so it has to be the last call in
     * each test.
     */
    private static void pass(GameTestHelper test, String name) {
        com.mojang.logging.LogUtils.getLogger().info("Flux scrubber test passed: {}", name);
        test.m_177412_();
    }
}
