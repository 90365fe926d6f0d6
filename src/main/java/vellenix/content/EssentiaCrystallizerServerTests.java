/*
 * Server game tests for the essentia crystallizer block entity. They call its tick method
 * directly, so each expected progress value follows exactly from the tick count. Each test places
 * the machine through the machine helper and builds neighbours such as a tube, chest, powering
 * block or energized node. It then asserts on suction, transfer, timing, output and saving, and
 * ends with pass, which a failed assertion never reaches.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class EssentiaCrystallizerServerTests {
    /**
     * Places the crystallizer at structure-relative (4, 4, 4), converted to an absolute position,
     * with FACING set to the given face, then casts the block entity the level created there.
     */
    private static EssentiaCrystallizerBlockEntity machine(GameTestHelper test, Direction face) {
        BlockPos pos = test.m_177449_(new BlockPos(4, 4, 4));
        test.m_177100_().m_46597_(pos, TCArcane.ESSENTIA_CRYSTALLIZER.get().m_49966_().m_61124_(EssentiaCrystallizerBlock.FACING, face));
        return (EssentiaCrystallizerBlockEntity) test.m_177100_().m_7702_(pos);
    }

    /**
     * Calls tick count times in a row, so timing assertions depend only on count and not on game
     * time.
     */
    private static void ticks(EssentiaCrystallizerBlockEntity tile, int count) {
        for (int i = 0; i < count; i++) tile.tick();
    }

    @GameTest(template = "wand_test_empty")
    public static void crystallizerTransportAndPause(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        var tile = machine(test, Direction.WEST);
        BlockPos pos = tile.m_58899_();
        var air = TCAspects.catalog().require("aer");
        // With FACING WEST the west face is the input: it accepts connections and draws at 128
        // while the machine is empty, while the east face refuses connections and reports 64.
        test.m_246336_(tile.suction(Direction.WEST) == 128 && tile.suction(Direction.EAST) == 64
                && tile.connectable(Direction.WEST) && !tile.connectable(Direction.EAST),
                "Empty input face draws at 128, other queried faces retain legacy 64");

        // The tube sits on the west neighbour, the input face, and its unit of air is added as
        // coming from its east side, the side touching the machine.
        level.m_46597_(pos.m_122024_(), TCArcane.ESSENTIA_TUBE.get().m_49966_());
        var tube = (EssentiaTubeBlockEntity) level.m_7702_(pos.m_122024_());
        tube.addEssentia(air, 1, Direction.EAST);
        // The first five ticks only move the unit out of the tube; progress stays 0 until the
        // machine already holds essentia.
        ticks(tile, 5);
        test.m_246336_(tile.amount() == 1 && tube.essentiaAmount(Direction.EAST) == 0 && tile.progress() == 0,
                "Pulls one unit before starting processing");
        // Five more ticks with the unit held give one step, and input suction falls from 128 to 64
        // once the machine is no longer empty.
        ticks(tile, 5);
        test.m_246336_(tile.progress() == 1 && tile.suction(Direction.WEST) == 64,
                "Unpowered processing advances once per five ticks");

        level.m_46597_(pos.m_122012_(), Blocks.f_50330_.m_49966_());
        // Unpaused, twenty ticks would add four steps; progress staying 1 and suction 0 show that
        // both are halted.
        ticks(tile, 20);
        test.m_246336_(tile.progress() == 1 && tile.suction(Direction.WEST) == 0,
                "Redstone pauses processing and suppresses suction");

        level.m_46597_(pos.m_122012_(), Blocks.f_50016_.m_49966_());
        // Loads a fresh entity from the running one's saved tag: the copy keeps the aspect but
        // starts progress at 0, although the original had reached 1.
        var restored = new EssentiaCrystallizerBlockEntity(pos, tile.m_58900_());
        restored.m_142466_(tile.m_187482_());
        test.m_246336_(restored.aspect().equals(air) && restored.progress() == 0,
                "Aspect persists while unfinished progress resets on load");

        // Asking for ignis still removes the held air unit, which leaves the machine empty for the
        // transport checks below.
        test.m_246336_(tile.takeFromContainer(TCAspects.catalog().require("ignis"), 1) && tile.amount() == 0,
                "Legacy direct withdrawal ignores aspect argument");
        // The east face accepts nothing, the west face takes only 1 of 2 offered units, and
        // extracting through the west face yields 0.
        test.m_246336_(tile.addEssentia(air, 1, Direction.EAST) == 0
                && tile.addEssentia(air, 2, Direction.WEST) == 1
                && tile.takeEssentia(air, 1, Direction.WEST) == 0,
                "Only the input accepts a single unit; transport cannot extract");
        pass(test, "transport-redstone-save");
    }

    @GameTest(template = "wand_test_empty")
    public static void crystallizerOutputConservation(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        var tile = machine(test, Direction.WEST);
        BlockPos pos = tile.m_58899_();
        var air = TCAspects.catalog().require("aer");
        level.m_46597_(pos.m_122029_(), Blocks.f_50087_.m_49966_());
        var chest = (ChestBlockEntity) level.m_7702_(pos.m_122029_());
        tile.addToContainer(air, 1);
        // One step per five ticks: 995 / 5 = 199 steps, one short of the 200 that finish a
        // crystal, so the unit is still held and the chest empty; five more ticks reach step 200.
        ticks(tile, 995);
        test.m_246336_(tile.amount() == 1 && chest.m_7983_() && tile.progress() == 199,
                "Crystal is not emitted before the 200th processing step");
        ticks(tile, 5);
        test.m_246336_(tile.amount() == 0
                        && chest.m_8020_(0).m_150930_(TCItems.ESSENCE_CRYSTAL.get())
                        && TCItems.ESSENCE_CRYSTAL.get().storedAspects(chest.m_8020_(0)).amount(air) == 1,
                "Completion inserts exactly one correctly tagged crystal into output inventory");

        // Full stacks in every slot leave the chest no room, which pushes output toward the world
        // drop that the listener below cancels.
        for (int slot = 0; slot < chest.m_6643_(); slot++) chest.m_6836_(slot, new ItemStack(Items.f_42594_, 64));
        // Cancel item entities joining this level so the world fallback output is rejected
        Consumer<EntityJoinLevelEvent> reject = event -> {
            if (event.getLevel() == level && event.getEntity() instanceof ItemEntity) event.setCanceled(true);
        };
        MinecraftForge.EVENT_BUS.addListener(reject);
        try {
            tile.addToContainer(air, 1);
            // With both outputs refused, progress passes 200 but the unit is kept rather than
            // consumed.
            ticks(tile, 1000);
            test.m_246336_(tile.amount() == 1 && tile.progress() >= 200,
                    "Rejected world output preserves the pending unit");
        } finally {
            // Unregistering in finally stops the cancelling listener from affecting later tests
            // even when the assertion throws.
            MinecraftForge.EVENT_BUS.unregister(reject);
        }
        tile.tick();
        // Once the listener is gone, one tick spawns the pending crystal; the box grown by 2
        // blocks must hold exactly one single-item entity moving along positive x at 0.04, toward
        // the east side.
        List<ItemEntity> drops = level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2.0));
        test.m_246336_(tile.amount() == 0
                        && drops.size() == 1
                        && drops.get(0).m_32055_().m_41613_() == 1
                        && Math.abs(drops.get(0).m_20184_().f_82479_ - 0.04) < 1.0E-6,
                "A full output container falls back to one directed world item without loss or duplication");
        drops.forEach(Entity::m_146870_);
        pass(test, "output-time-conservation");
    }

    @GameTest(template = "wand_test_empty")
    public static void crystallizerEarthVisAndRecipe(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        var tile = machine(test, Direction.DOWN);
        BlockPos nodePos = tile.m_58899_().m_122030_(3);
        var earth = TCAspects.catalog().require("terra");
        level.m_46597_(nodePos, TCArcane.ENERGIZED_NODE.get().m_49966_());
        var node = (EnergizedNodeBlockEntity) level.m_7702_(nodePos);
        node.configure(new AspectAmounts().add(earth, 400), AuraNodeType.NORMAL, null, "crystallizer-earth");
        node.tick();
        tile.addToContainer(TCAspects.catalog().require("aer"), 1);
        // The node was configured with 400 earth and ticked once; five ticks then give one base
        // step plus forty more, for 41.
        ticks(tile, 5);
        test.m_246336_(tile.progress() == 41, "Twenty earth CV add forty steps alongside base progress");

        level.m_46597_(nodePos, Blocks.f_50016_.m_49966_());
        // Minimal menu that only backs the crafting grid: shift-click moves nothing and it always
        // stays valid.
        var menu = new AbstractContainerMenu(null, 0) {
            public ItemStack m_7648_(Player player, int slot) { return ItemStack.f_41583_; }
            public boolean m_6875_(Player player) { return true; }
        };
        var grid = new TransientCraftingContainer(menu, 3, 3);
        Item[] items = {Items.f_42416_, Items.f_41855_, Items.f_42416_,
                TCItems.shard(ShardType.BALANCED), TCItems.ALCHEMICAL_CONSTRUCT.get(),
                TCItems.shard(ShardType.BALANCED), Items.f_42647_,
                TCArcane.ESSENTIA_TUBE.get().m_5456_(), Items.f_42753_};
        for (int i = 0; i < 9; i++) grid.m_6836_(i, new ItemStack(items[i]));
        // Finds the recipe by id path suffix; orElseThrow fails the test if none matches.
        var recipe = level.m_7465_().m_44013_(TCArcane.RECIPE_TYPE.get()).stream()
                .filter(value -> value.m_6423_().m_135815_().endsWith("essentia_crystallizer")).findFirst().orElseThrow();
        test.m_246336_(recipe.m_5818_(grid, level)
                        && recipe.m_5874_(grid, level.m_9598_()).m_150930_(TCItems.ESSENTIA_CRYSTALLIZER.get())
                        && recipe.visCost(grid).get(earth) == 15
                        && recipe.visCost(grid).values().stream().mapToInt(Integer::intValue).sum() == 25,
                "Actual arcane recipe accepts mixed planks and uses 5 water, 15 earth, 5 order vis");
        pass(test, "earth-vis-and-recipe");
    }

    /**
     * Logs the test name, then marks the game test as succeeded.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Crystallizer test passed: {}", name);
        test.m_177412_();
    }
}
