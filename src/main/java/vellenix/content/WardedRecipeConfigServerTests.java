/*
 * Game test that places an arcane workbench, fills it with each warded recipe's pattern and checks
 * crafting under both values of the warded-stone config. Each recipe is checked three ways: as
 * loaded, as a copy round-tripped through the network serializer, and through the workbench menu's
 * result slot. With the config off, the first two outputs must stop matching while the other three
 * keep working. Every successful craft must empty the grid and spend wand vis. The touched block,
 * config value and player menu are restored in a finally block whatever the outcome.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.config.TCConfig;
import vellenix.research.KnowledgeSavedData;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
/**
 * Checks that the warded-stone config gates the warded arcane recipes in the loaded, synchronised
 * and workbench paths, keeps the old exceptions craftable, and that crafting consumes ingredients and vis.
 */
public class WardedRecipeConfigServerTests {
    @GameTest(template = "wand_test_empty")
    public static void wardedRecipeConfigurationPreservesLegacyExceptions(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        BlockState previousBlock = level.m_8055_(pos);
        // Saved so the finally block can restore the server config that this test flips.
        boolean previousConfig = TCConfig.SERVER.wardedStone.get();
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "WardedRecipeTest"));
        player.m_143403_(GameType.SURVIVAL);
        player.m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        KnowledgeSavedData.get(player.f_8924_).update(player.m_20148_(), bound -> 0,
                knowledge -> { knowledge.rememberResearch("WARDEDARCANA"); return null; });
        // Parallel arrays: patterns[i] gives the three grid rows for outputs[i], one character per
        // cell, decoded by ingredient. Indices 0 and 1 are the recipes the config switches off;
        // indices 2 to 4 stay craftable either way.
        String[] outputs = {"gold_key", "arcane_pressure_plate", "iron_key", "arcane_door", "warded_glass"};
        String[][] patterns = {{"ggG", "g  ", "   "}, {" B ", "TDT", "   "}, {"iiI", "i  ", "   "},
                {"TDT", "DBD", "TDT"}, {"XXX", "DBD", "XXX"}};
        try {
            level.m_7731_(pos, TCArcane.BLOCK.get().m_49966_(), 3);
            ArcaneWorkbenchBlockEntity table = (ArcaneWorkbenchBlockEntity) level.m_7702_(pos);
            ArcaneWorkbenchMenu menu = new ArcaneWorkbenchMenu(1, player.m_150109_(), table);
            // Installed as the player's open container, so the slot clicks below go through this
            // menu.
            player.f_36096_ = menu;
            for (int recipeIndex = 0; recipeIndex < outputs.length; recipeIndex++) {
                ResourceLocation recipeId = ResourceLocation.parse("thaumcraft:arcane/" + outputs[recipeIndex]);
                ArcaneRecipe recipe = (ArcaneRecipe) level.m_7465_().m_44043_(recipeId).orElseThrow();
                // Writing then reading the recipe repeats what the server sends clients. Zero
                // readable bytes afterwards shows the reader consumed exactly what the writer
                // produced. The buffer is released even if the round trip throws.
                FriendlyByteBuf syncPayload = new FriendlyByteBuf(Unpooled.buffer());
                ArcaneRecipe synchronised;
                try {
                    ArcaneRecipe.Serializer serializer = new ArcaneRecipe.Serializer();
                    serializer.m_6178_(syncPayload, recipe);
                    synchronised = serializer.m_8005_(recipeId, syncPayload);
                    test.m_246336_(syncPayload.readableBytes() == 0, "Recipe synchronization consumes full definition");
                } finally {
                    syncPayload.release();
                }
                TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
                for (int slot = 0; slot < 9; slot++) {
                    // slot / 3 picks the row and slot % 3 the column; slot 5, for example, reads
                    // row 1, column 2. Grid and table each get their own copy, so consuming the
                    // table's items leaves the grid used for direct matches intact.
                    ItemStack ingredient = ingredient(patterns[recipeIndex][slot / 3].charAt(slot % 3));
                    grid.m_6836_(slot, ingredient.m_41777_());
                    table.m_6836_(slot, ingredient.m_41777_());
                }
                ItemStack configuredWand = TCItems.CASTING_WAND.get()
                        .create(WandParts.Rod.SILVERWOOD, WandParts.Cap.THAUMIUM, false, true);
                // Slot 10 holds the wand that pays vis. The reference is kept so it can be
                // compared with a freshly built wand after crafting.
                table.m_6836_(10, configuredWand);
                // Clears anything carried from the previous recipe, so the carried-stack checks
                // see only this craft.
                menu.m_142503_(ItemStack.f_41583_);
                // refresh follows each config change so the menu's result slot reflects the new
                // setting.
                TCConfig.SERVER.wardedStone.set(true);
                menu.refresh();
                test.m_246336_(recipe.m_5818_(grid, level) && synchronised.m_5818_(grid, level)
                                && !menu.m_38853_(0).m_7993_().m_41619_(),
                        "Enabled recipe works in loaded, synchronized and menu paths: " + recipeId);
                TCConfig.SERVER.wardedStone.set(false);
                // Example: recipeIndex 1 gives retained false, so both direct matches must fail;
                // recipeIndex 3 gives true, so both must still succeed.
                boolean retained = recipeIndex >= 2;
                test.m_246336_(recipe.m_5818_(grid, level) == retained && synchronised.m_5818_(grid, level) == retained,
                        "Disabled config preserves exact old conditional-registration boundary: " + recipeId);
                // Snapshot of the table's data taken before the click, so a blocked craft can be
                // shown to change nothing.
                CompoundTag beforeBlocked = table.m_187482_();
                menu.m_150399_(0, 0, ClickType.PICKUP, player);
                if (!retained) {
                    test.m_246336_(menu.m_142621_().m_41619_()
                                    && menu.m_38853_(0).m_7993_().m_41619_()
                                    && beforeBlocked.equals(table.m_187482_()),
                            "Blocked craft consumes no materials or vis: " + recipeId);
                    // The blocked recipe is re-enabled and clicked again, so the output,
                    // consumption and vis checks below also run for it.
                    TCConfig.SERVER.wardedStone.set(true);
                    menu.refresh();
                    menu.m_150399_(0, 0, ClickType.PICKUP, player);
                }
                Item expected = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse("thaumcraft:" + outputs[recipeIndex]));
                // Expected counts: warded_glass (index 4) gives 8, the gold and iron keys (indices
                // 0 and 2) give 2, and everything else gives 1.
                int expectedCount = recipeIndex == 4 ? 8 : recipeIndex == 0 || recipeIndex == 2 ? 2 : 1;
                test.m_246336_(menu.m_142621_().m_150930_(expected) && menu.m_142621_().m_41613_() == expectedCount,
                        "Retained research crafts exact output when recipe is available: " + recipeId);
                for (int slot = 0; slot < 9; slot++) {
                    test.m_246336_(table.m_8020_(slot).m_41619_(), "Craft consumes ingredient once");
                }
                // The stored wand no longer matches a freshly built identical one, which shows the
                // craft spent vis from it.
                test.m_246336_(!ItemStack.m_41728_(configuredWand, TCItems.CASTING_WAND.get()
                                .create(WandParts.Rod.SILVERWOOD, WandParts.Cap.THAUMIUM, false, true)),
                        "Survival craft charges vis");
            }
            menu.m_142503_(ItemStack.f_41583_);
            VelleNix.LOGGER.info("PASS wardedRecipeConfigurationPreservesLegacyExceptions");
            test.m_177412_();
        } finally {
            // Restores the player's own inventory menu, the saved config and the replaced block,
            // even when an assertion fails.
            player.f_36096_ = player.f_36095_;
            TCConfig.SERVER.wardedStone.set(previousConfig);
            level.m_7731_(pos, previousBlock, 3);
        }
    }

    private static ItemStack ingredient(char code) {
        String item = switch (code) {
            case 'G' -> "minecraft:gold_ingot";
            case 'g' -> "minecraft:gold_nugget";
            case 'T' -> "thaumcraft:thaumium_ingot";
            case 'B' -> "thaumcraft:zombie_brain";
            case 'I' -> "minecraft:iron_ingot";
            case 'i' -> "minecraft:iron_nugget";
            case 'D' -> "thaumcraft:greatwood_planks";
            case 'X' -> "minecraft:glass";
            default -> null;
        };
        // Any unmapped character, including a space, gives an empty stack.
        return item == null ? ItemStack.f_41583_ : new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(item)));
    }
}
