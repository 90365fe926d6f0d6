/*
 * Game test that crafts two arcane workbench recipes, one for research VISPOWER and one for
 * VISCHARGERELAY, and checks research gating, output item and count, ingredient use and wand vis
 * debit. Each round places a fixed 3x3 grid and a wand, confirms the output is empty, records the
 * research for a fresh fake player, and takes the output. It then compares each primal's vis
 * against a copy kept from before crafting. A finally block empties the table and replaces the
 * block with Blocks.f_50016_ whether the test passes or throws.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class VisRecipeServerTests {
    @GameTest(template = "wand_test_empty")
    public static void relayAndChargerAcquisitionUseLegacyMaterialsAndVis(GameTestHelper test) {
        ServerLevel world = test.m_177100_();
        BlockPos corner = test.m_177449_(new BlockPos(2, 2, 2));
        world.m_7731_(corner, TCArcane.BLOCK.get().m_49966_(), 2);
        ArcaneWorkbenchBlockEntity table = (ArcaneWorkbenchBlockEntity) world.m_7702_(corner);
        // Each row lists the nine grid cells; an empty string leaves that cell empty.
        String[][] recipes = {
                {"", "minecraft:iron_ingot", "", "minecraft:iron_ingot", "thaumcraft:balanced_shard", "minecraft:iron_ingot", "", "minecraft:iron_ingot", ""},
                {"", "thaumcraft:vis_relay", "", "thaumcraft:wand_rod_greatwood", "", "thaumcraft:wand_rod_greatwood", "minecraft:iron_ingot", "", "minecraft:iron_ingot"}
        };
        try {
            for (int recipe = 0; recipe < 2; recipe++) {
                String research = recipe == 0 ? "VISPOWER" : "VISCHARGERELAY";
                // A new random profile per round keeps the first round's research, stored under
                // that player's m_20148_ id, from applying to the second round.
                FakePlayer player = new FakePlayer(world, new GameProfile(UUID.randomUUID(), "VisRecipe"));
                player.m_143403_(GameType.SURVIVAL);
                player.m_7678_(corner.m_123341_() + 0.5D, corner.m_123342_() + 0.5D, corner.m_123343_() + 0.5D, 0.0F, 0.0F);
                for (int slot = 0; slot < 9; slot++) {
                    String itemId = recipes[recipe][slot];
                    table.m_6836_(slot, itemId.isEmpty() ? ItemStack.f_41583_ : new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(itemId))));
                }
                ItemStack wand = TCItems.CASTING_WAND.get().create(WandParts.Rod.SILVERWOOD, WandParts.Cap.GOLD, false, true);
                // The wand goes in slot 10, apart from the nine grid cells 0 to 8.
                table.m_6836_(10, wand);
                ItemStack debitBaseline = wand.m_41777_();
                ArcaneWorkbenchMenu menu = new ArcaneWorkbenchMenu(1, player.m_150109_(), table);
                player.f_36096_ = menu;

                // Before research is recorded, slot 0 of the menu must show nothing.
                test.m_246336_(menu.m_38853_(0).m_7993_().m_41619_(), "Specific recipe is locked without " + research);
                KnowledgeSavedData.get(player.f_8924_).update(player.m_20148_(), ignored -> 0, knowledge -> {
                    knowledge.rememberResearch(research);
                    return null;
                });
                // The menu is refreshed so the newly recorded research is seen before slot 0 is
                // read again.
                menu.refresh();
                Item expected = recipe == 0 ? TCArcane.VIS_RELAY.get().m_5456_() : TCArcane.WORKBENCH_CHARGER.get().m_5456_();
                // Recipe 0 must give two relays and recipe 1 one charger.
                int expectedCount = recipe == 0 ? 2 : 1;
                test.m_246336_(menu.m_38853_(0).m_7993_().m_150930_(expected) && menu.m_38853_(0).m_7993_().m_41613_() == expectedCount, "Loaded recipe has legacy output count");
                // Clicking slot 0 with PICKUP must move the result to the carried stack and use up
                // all nine cells.
                menu.m_150399_(0, 0, ClickType.PICKUP, player);
                test.m_246336_(menu.m_142621_().m_150930_(expected) && menu.m_142621_().m_41613_() == expectedCount, "Actual output transaction succeeds");
                for (int slot = 0; slot < 9; slot++)
                    test.m_246336_(table.m_8020_(slot).m_41619_(), "Recipe consumes its exact ingredient cells");

                for (Aspect primal : TCAspects.catalog().primals()) {
                    // Expected debit per primal: recipe 0 costs 800 of ignis and ordo; recipe 1
                    // costs 1600 of ignis, ordo and aer; every other primal must stay unchanged.
                    int cost = primal.tag().equals("ignis") || primal.tag().equals("ordo") || (recipe == 1 && primal.tag().equals("aer"))
                            ? (recipe == 0 ? 800 : 1600) : 0;
                    test.m_246336_(TCItems.CASTING_WAND.get().vis(debitBaseline, primal) - TCItems.CASTING_WAND.get().vis(wand, primal) == cost,
                            "Specific recipe exact debit for " + primal.tag());
                }
                // Resets the carried stack, restores the player's f_36095_ container and clears
                // the table so the next round starts empty.
                menu.m_142503_(ItemStack.f_41583_);
                player.f_36096_ = player.f_36095_;
                table.m_6211_();
            }
            VelleNix.LOGGER.info("PASS relayAndChargerAcquisitionUseLegacyMaterialsAndVis: two loaded recipes, research gates, exact ingredients, outputs and primal debits");
            test.m_177412_();
        } finally {
            table.m_6211_();
            world.m_7731_(corner, Blocks.f_50016_.m_49966_(), 2);
        }
    }
}
