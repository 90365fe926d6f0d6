/*
 * Server game tests that build an infusion altar around a matrix, have a fake player run
 * InfusionQuickPlacement.place for the elemental sword infusion recipe, and then check which item
 * sits on each pedestal and what is left in the inventory. altarPlayer lays out the altar and
 * returns the player, and pedestal reads each pedestal's slot 0 back. Each infusion test seeds the
 * pedestals and the inventory before the call and inspects them after it. The remaining tests
 * cover the arcane workbench menu's collect-all click and the random tick of the walking eldritch
 * field. The ordered-infusion test changes a shared server config option and restores it in a
 * finally block.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.config.TCConfig;
import vellenix.research.KnowledgeSavedData;

import thaumcraft.api.config.RevivalConfig;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class AltarWorkbenchAndFieldServerTests {
    /**
     * Looks the item up in the Forge item registry by its id string, so the string must parse as a
     * resource location.
     */
    private static ItemStack item(String id, int count) { return new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id)), count); }

    /**
     * Builds the altar layout that InfusionLayout.scan is expected to find. The centre pedestal
     * sits two blocks below the matrix, and the player stands centred on that pedestal's column at
     * its height, facing yaw 270 unless a test turns them.
     */
    private static FakePlayer altarPlayer(GameTestHelper test, BlockPos matrix) {
        ServerLevel level = test.m_177100_();
        level.m_46597_(matrix, TCArcane.INFUSION_MATRIX.get().m_49966_());
        level.m_46597_(matrix.m_6625_(2), TCArcane.ARCANE_PEDESTAL.get().m_49966_());
        // The four pillars sit at the diagonal corners (±1, -2, ±1), level with the centre
        // pedestal.
        for (int x : new int[]{-1, 1}) for (int z : new int[]{-1, 1})
            level.m_46597_(matrix.m_7918_(x, -2, z), TCArcane.INFUSION_PILLAR.get().m_49966_());
        // The component pedestals sit three blocks out in each horizontal direction and two blocks
        // down. For a matrix at (5, 4, 5), the one three blocks toward negative z is at (5, 2, 2).
        for (Direction dir : Direction.Plane.HORIZONTAL)
            level.m_46597_(matrix.m_5484_(dir, 3).m_6625_(2), TCArcane.ARCANE_PEDESTAL.get().m_49966_());
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "PlaceInfusion"));
        player.m_143403_(GameType.SURVIVAL);
        player.m_6034_(matrix.m_123341_() + 0.5D, matrix.m_123342_() - 2, matrix.m_123343_() + 0.5D);
        player.m_146922_(270.0F);
        return player;
    }

    /**
     * The cast is unchecked, so calling this on a position without a pedestal block entity fails
     * the test with an exception.
     */
    private static ArcanePedestalBlockEntity pedestal(GameTestHelper test, BlockPos pos) { return (ArcanePedestalBlockEntity) test.m_177100_().m_7702_(pos); }

    /**
     * Repeats the placement once for each of the four horizontal facings, with ordered infusion
     * forced on. This checks that the clockwise component order is derived from the player's
     * facing.
     */
    @GameTest(template = "wand_test_empty") public static void jeiPlacementStartsOrderedInfusionInEveryFacing(GameTestHelper test) {
        RevivalConfig.Option config = TCConfig.SERVER.orderedInfusion;
        // Kept so the finally block can put the shared option back even if an assertion throws.
        boolean previous = config.get();
        try {
            config.set(true);
            BlockPos matrix = test.m_177449_(new BlockPos(5, 4, 5));
            ResourceLocation recipeId = ResourceLocation.parse("thaumcraft:infusion/elemental_sword");
            InfusionRecipe recipe = (InfusionRecipe) test.m_177100_().m_7465_().m_44043_(recipeId).orElseThrow();
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                FakePlayer p = altarPlayer(test, matrix);
                p.m_146922_(facing.m_122435_());
                // altarPlayer re-places the same blocks on every pass, so items left on the ring
                // and centre pedestals by the previous facing are cleared first.
                for (BlockPos pos : InfusionLayout.scan(test.m_177100_(), matrix).pedestals()) pedestal(test, pos).m_6211_();
                pedestal(test, matrix.m_6625_(2)).m_6211_();
                ItemStack center = item("thaumcraft:thaumium_sword", 1);
                // The inventory holds exactly the recipe materials: the sword for the centre, two
                // air shards, a log and one more item, so the placement has no spare stacks to
                // choose from.
                p.m_150109_().m_6836_(0, center.m_41777_()); p.m_150109_().m_6836_(1, item("thaumcraft:air_shard", 2));
                p.m_150109_().m_6836_(2, item("thaumcraft:greatwood_log", 1)); p.m_150109_().m_6836_(3, new ItemStack(Items.f_42415_));
                // A pedestal above the matrix, outside the ring layout, holds an unrelated item
                // that the placement must not use or move.
                BlockPos vertical = matrix.m_6630_(2); test.m_177100_().m_46597_(vertical, TCArcane.ARCANE_PEDESTAL.get().m_49966_());
                pedestal(test, vertical).m_6836_(0, new ItemStack(Items.f_42616_));

                InfusionQuickPlacement.place(p, recipeId, center);

                // Collects the non-empty slot-0 stacks of the ring pedestals in scan order, then
                // matches them against the recipe together with the centre stack.
                List<ItemStack> components = InfusionLayout.scan(test.m_177100_(), matrix).pedestals().stream().map(pos -> pedestal(test, pos).m_8020_(0)).filter(s -> !s.m_41619_()).toList();
                test.m_246336_(recipe.m_5818_(new InfusionRecipe.Input(center, components, key -> true, true), test.m_177100_()), "JEI materials match clockwise recipe from " + facing);
                test.m_246336_(p.m_150109_().m_7983_() && pedestal(test, vertical).m_8020_(0).m_150930_(Items.f_42616_), "Consumes only inventory materials and leaves vertical pedestal alone");
                // Records ELEMENTALSWORD in the player's saved knowledge before the altar is
                // activated and started, so the start runs with the research present.
                KnowledgeSavedData.get(p.m_20194_()).update(p.m_20148_(), p.m_217043_()::m_188503_, k -> k.rememberResearch("ELEMENTALSWORD"));
                InfusionMatrixBlockEntity altar = (InfusionMatrixBlockEntity) test.m_177100_().m_7702_(matrix);
                altar.activate(); altar.start(p);
                test.m_246336_(altar.crafting(), "Real ordered altar starts after JEI placement from " + facing);
                // Loading a tag whose Process entry is a freshly saved InfusionProcess returns the
                // altar to an idle process before the next facing.
                CompoundTag reset = new CompoundTag(); reset.m_128365_("Process", new InfusionProcess().save());
                altar.m_142466_(reset);
            }
        } finally { config.set(previous); }
        // Succeeds only after every facing has passed and the config has been restored.
        test.m_177412_();
    }

    /**
     * One of the recipe's components is already on the third pedestal in the expected order. The
     * inventory holds only the sword, the shards and the log, so an empty inventory afterwards
     * shows that the pre-placed item was reused in place rather than duplicated.
     */
    @GameTest(template = "wand_test_empty") public static void infusionPlacementReusesReturnedItemsAndKeepsCounterclockwiseOrder(GameTestHelper test) {
        BlockPos matrix = test.m_177449_(new BlockPos(5, 4, 5));
        FakePlayer p = altarPlayer(test, matrix);
        ItemStack center = item("thaumcraft:thaumium_sword", 1);
        p.m_150109_().m_6836_(0, center.m_41777_()); p.m_150109_().m_6836_(1, item("thaumcraft:air_shard", 2)); p.m_150109_().m_6836_(2, item("thaumcraft:greatwood_log", 1));
        pedestal(test, matrix.m_122025_(3).m_6625_(2)).m_6836_(0, new ItemStack(Items.f_42415_));
        InfusionQuickPlacement.place(p, ResourceLocation.parse("thaumcraft:infusion/elemental_sword"), center);
        test.m_246336_(pedestal(test, matrix.m_6625_(2)).m_8020_(0).m_150930_(center.m_41720_()), "Owned sword moves to center");
        List<BlockPos> positions = List.of(matrix.m_122030_(3), matrix.m_122013_(3), matrix.m_122025_(3), matrix.m_122020_(3));
        List<String> expected = List.of("thaumcraft:air_shard", "thaumcraft:greatwood_log", "minecraft:diamond", "thaumcraft:air_shard");
        for (int i = 0; i < 4; i++) test.m_246336_(pedestal(test, positions.get(i).m_6625_(2)).m_8020_(0).m_150930_(item(expected.get(i), 1).m_41720_()), "Top then counterclockwise ingredient " + i);
        test.m_246336_(p.m_150109_().m_7983_(), "No duplication: returned diamond was reused");
        test.m_177412_();
    }

    /**
     * The inventory starts empty, so the new placement cannot be completed. The item already on
     * the centre pedestal must still come back to the player, and a count of exactly 1 rules out a
     * double return.
     */
    @GameTest(template = "wand_test_empty") public static void infusionPlacementInsufficientMaterialsReturnsOldContents(GameTestHelper test) {
        BlockPos matrix = test.m_177449_(new BlockPos(5, 4, 5));
        FakePlayer p = altarPlayer(test, matrix);
        pedestal(test, matrix.m_6625_(2)).m_6836_(0, new ItemStack(Items.f_42415_));
        InfusionQuickPlacement.place(p, ResourceLocation.parse("thaumcraft:infusion/elemental_sword"), item("thaumcraft:thaumium_sword", 1));
        test.m_246336_(pedestal(test, matrix.m_6625_(2)).m_7983_() && p.m_150109_().m_18947_(Items.f_42415_) == 1, "Failed new placement still returns previous contents exactly once");
        test.m_177412_();
    }

    /**
     * A second matrix directly above the first makes the altar ambiguous, so the placement has to
     * stop before touching either the centre pedestal or the inventory.
     */
    @GameTest(template = "wand_test_empty") public static void infusionPlacementAmbiguousMatrixDoesNotTouchInventory(GameTestHelper test) {
        BlockPos matrix = test.m_177449_(new BlockPos(5, 4, 5));
        FakePlayer p = altarPlayer(test, matrix);
        test.m_177100_().m_46597_(matrix.m_7494_(), TCArcane.INFUSION_MATRIX.get().m_49966_());
        pedestal(test, matrix.m_6625_(2)).m_6836_(0, new ItemStack(Items.f_42415_));
        InfusionQuickPlacement.place(p, ResourceLocation.parse("thaumcraft:infusion/elemental_sword"), item("thaumcraft:thaumium_sword", 1));
        test.m_246336_(pedestal(test, matrix.m_6625_(2)).m_8020_(0).m_150930_(Items.f_42415_) && p.m_150109_().m_7983_(), "Ambiguous altar leaves all items untouched");
        test.m_177412_();
    }

    /**
     * The grid holds 12 and 7, inventory slot 9 holds 5, and the cursor carries 1. Gathering
     * everything gives 12 + 7 + 5 + 1 = 25, and the result slot 0 must not contribute its
     * previewed output.
     */
    @GameTest(template = "wand_test_empty") public static void workbenchDoubleClickCollectsGridButNeverVirtualOutput(GameTestHelper test) {
        BlockPos p = test.m_177449_(new BlockPos(2, 2, 2));
        ServerLevel level = test.m_177100_();
        level.m_46597_(p, TCArcane.BLOCK.get().m_49966_());
        ArcaneWorkbenchBlockEntity table = (ArcaneWorkbenchBlockEntity) level.m_7702_(p);
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "Issue3"));
        player.m_143403_(GameType.SURVIVAL); player.m_6034_(p.m_123341_(), p.m_123342_(), p.m_123343_());
        ArcaneWorkbenchMenu menu = new ArcaneWorkbenchMenu(1, player.m_150109_(), table);
        player.f_36096_ = menu;
        table.m_6836_(0, new ItemStack(Items.f_42415_, 12));
        table.m_6836_(1, new ItemStack(Items.f_42415_, 7));
        player.m_150109_().m_6836_(9, new ItemStack(Items.f_42415_, 5));
        menu.m_142503_(new ItemStack(Items.f_42415_, 1));

        menu.m_150399_(4, 0, ClickType.PICKUP_ALL, player);

        test.m_246336_(menu.m_142621_().m_41613_() == 25 && table.m_8020_(0).m_41619_() && table.m_8020_(1).m_41619_(), "Double-click gathers real grid and inventory contents without loss");
        test.m_246336_(!menu.m_5882_(new ItemStack(Items.f_42415_), menu.m_38853_(0)), "Recipe preview is excluded");
        // Clears the cursor and points the player back at its own inventory menu, so the temporary
        // workbench menu is no longer attached to it.
        menu.m_142503_(ItemStack.f_41583_); player.f_36096_ = player.f_36095_;
        test.m_177412_();
    }

    /**
     * First checks that the field's state takes part in random ticking, then invokes one random
     * tick directly and expects the position to be air.
     */
    @GameTest(template = "wand_test_empty") public static void walkingEldritchFieldReceivesRandomTicksAndExpires(GameTestHelper test) {
        BlockPos p = test.m_177449_(new BlockPos(2, 2, 2));
        ServerLevel level = test.m_177100_(); EldritchFieldBlock field = TCEldritch.FIELD.get();
        level.m_46597_(p, field.m_49966_());
        test.m_246336_(level.m_8055_(p).m_60823_(), "Walking trail must participate in random tick scheduling");
        field.m_213898_(level.m_8055_(p), level, p, level.f_46441_);
        test.m_246336_(level.m_46859_(p), "Random tick clears walking trail without explicit scheduled tick");
        test.m_177412_();
    }
}
