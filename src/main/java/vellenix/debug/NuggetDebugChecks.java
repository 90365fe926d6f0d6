/*
 * Checks nugget items and their crafting recipes without using any player inventory. For each
 * nugget type it checks the item's identity, its stack properties and its optional tag. It then
 * crafts in a throwaway menu's grids: one material stack in each slot of 2x2 and 3x3 grids must
 * split into nine nuggets, and nine nuggets in a 3x3 grid must compress into one material.
 * Near-miss grids must find no recipe. It ends with copper and quicksilver tag, item and aspect
 * checks, and reports the counts.
 */
package vellenix.debug;

import com.google.gson.JsonObject;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.content.ClusterType;
import vellenix.content.NuggetType;
import vellenix.content.TCItems;

class NuggetDebugChecks {
    private NuggetDebugChecks() {
    }

    static int run(CommandSourceStack source) {
        // Menu with no menu type and id -1, which exists only to own the crafting grids;
        // shift-click returns an empty stack and the menu always counts as valid.
        AbstractContainerMenu menu = new AbstractContainerMenu(null, -1) {
            @Override
            public ItemStack m_7648_(Player player, int index) {
                return ItemStack.f_41583_;
            }

            @Override
            public boolean m_6875_(Player player) {
                return true;
            }
        };
        ServerLevel level = source.m_81377_().m_129783_();
        RecipeManager recipes = level.m_7465_();
        int placements = 0;
        int rejections = 0;

        // Each type adds 13 placements (4 slots of 2x2 plus 9 of 3x3) and 32 rejections: 13
        // extra-item grids, one four-nugget grid and 18 checks in the eight-nugget and
        // foreign-item loop.
        for (NuggetType type : NuggetType.values()) {
            ItemStack nugget = new ItemStack(TCItems.nugget(type));
            // The identity must carry the legacy item name and this type's metadata, or the check
            // fails.
            RecipeAspectData.Key identity = ItemStackAspects.identity(nugget).orElseThrow();
            require(identity.item().equals("Thaumcraft:ItemNugget")
                    && identity.metadata() == type.metadata(), "Nugget identity");
            // Must stack to 64 and fail the m_41763_ check.
            require(nugget.m_41741_() == 64 && !nugget.m_41763_(), "Nugget properties");
            type.tag().ifPresent(tag -> require(nugget.m_204117_(ItemTags.create(
                    ResourceLocation.parse(tag))), "Nugget tag"));

            // Both grid sizes are tried so a shapeless split recipe is confirmed to work in
            // either.
            for (int width : new int[] {2, 3}) {
                TransientCraftingContainer grid = new TransientCraftingContainer(menu, width, width);
                // The material stack is moved to each slot in turn, so the split recipe must not
                // depend on position.
                for (int slot = 0; slot < grid.m_6643_(); slot++) {
                    grid.m_6211_();
                    grid.m_6836_(slot, new ItemStack(type.materialItem(), 64));
                    CraftingRecipe recipe = recipes.m_44015_(RecipeType.f_44107_, grid, level)
                            .orElseThrow();
                    // Copper's first ingredient, read as JSON, must name the forge:ingots/copper
                    // tag.
                    if (type == NuggetType.COPPER) {
                        JsonObject input = recipe.m_7527_().get(0).m_43942_().getAsJsonObject();
                        require(input.get("tag").getAsString().equals("forge:ingots/copper"),
                                "Copper ore dictionary input was not migrated to a tag");
                    }
                    // Assembles the output and checks its item and count; the recipe must give
                    // exactly 9 nuggets.
                    ItemStack result = recipe.m_5874_(grid, level.m_9598_());
                    require(result.m_150930_(TCItems.nugget(type)) && result.m_41613_() == 9,
                            "Split output or count");
                    // Assembly must leave the 64-stack in the grid untouched.
                    require(grid.m_8020_(slot).m_41613_() == 64, "Recipe assembly modified input");
                    require(recipe.m_7457_(grid)
                            .stream().allMatch(ItemStack::m_41619_), "Unexpected crafting remainder");

                    // Adds one more item in the next slot, wrapping with the modulo, for example
                    // slot 3 of a 2x2 grid goes to slot 0; with it present no recipe may match.
                    grid.m_6836_((slot + 1) % grid.m_6643_(), new ItemStack(Items.f_42329_));
                    require(recipes.m_44015_(RecipeType.f_44107_, grid, level).isEmpty(),
                            "Extra ingredient accepted");
                    placements++;
                    rejections++;
                }

                grid.m_6211_();
                for (int slot = 0; slot < grid.m_6643_(); slot++) {
                    grid.m_6836_(slot, nugget.m_41777_());
                }
                // A full 2x2 holds only four nuggets, which must not compress.
                if (width == 2) {
                    require(recipes.m_44015_(RecipeType.f_44107_, grid, level).isEmpty(),
                            "Four nuggets compressed");
                    rejections++;
                } else {
                    CraftingRecipe recipe = recipes.m_44015_(RecipeType.f_44107_, grid, level)
                            .orElseThrow();
                    ItemStack result = recipe.m_5874_(grid, level.m_9598_());
                    require(result.m_150930_(type.materialItem()) && result.m_41613_() == 1,
                            "Compression output");
                    // Each of the nine slots in turn is emptied (eight nuggets), then filled with
                    // another item, and neither may match; the nugget is put back before the next
                    // slot.
                    for (int slot = 0; slot < 9; slot++) {
                        grid.m_6836_(slot, ItemStack.f_41583_);
                        require(recipes.m_44015_(RecipeType.f_44107_, grid, level).isEmpty(),
                                "Eight nuggets compressed");
                        grid.m_6836_(slot, new ItemStack(Items.f_42587_));
                        require(recipes.m_44015_(RecipeType.f_44107_, grid, level).isEmpty(),
                                "Foreign nugget accepted");
                        grid.m_6836_(slot, nugget.m_41777_());
                        rejections += 2;
                    }
                }
            }
        }

        // The quicksilver nugget must stay outside forge:nuggets/quicksilver.
        require(!new ItemStack(TCItems.nugget(NuggetType.QUICKSILVER))
                .m_204117_(ItemTags.create(ResourceLocation.parse("forge:nuggets/quicksilver"))),
                "Quicksilver drop changed old ore membership");
        require(NuggetType.COPPER.materialItem() == Items.f_151052_
                && ClusterType.COPPER.output() == Items.f_151052_,
                "Copper did not reuse vanilla ingot");
        AspectCatalog aspects = TCAspects.catalog();
        // Copper nugget aspects must be metallum 1 and nothing else; the copper cluster must have
        // exactly four aspects: metallum 5, ordo 1, terra 1, permutatio 2.
        AspectAmounts dropAspects = ItemStackAspects.resolve(
                new ItemStack(TCItems.nugget(NuggetType.COPPER))).orElseThrow();
        require(dropAspects.size() == 1 && dropAspects.amount(aspects.require("metallum")) == 1,
                "Copper nugget conditional aspects missing");
        AspectAmounts clusterAspects = ItemStackAspects.resolve(
                new ItemStack(TCItems.cluster(ClusterType.COPPER))).orElseThrow();
        require(clusterAspects.size() == 4
                && clusterAspects.amount(aspects.require("metallum")) == 5
                && clusterAspects.amount(aspects.require("ordo")) == 1
                && clusterAspects.amount(aspects.require("terra")) == 1
                && clusterAspects.amount(aspects.require("permutatio")) == 2,
                "Copper cluster conditional aspects missing");
        // Effectively final copies so the message lambda below can capture the counts.
        int checkedPlacements = placements;
        int checkedRejections = rejections;
        // The recipe count is twice the number of types, one split and one compress recipe each.
        source.m_288197_(() -> Component.m_237113_("nuggets PASS: "
                + NuggetType.values().length + " families, "
                + NuggetType.values().length * 2 + " loaded recipes, "
                + checkedPlacements + " split placements, " + checkedRejections
                + " invalid grids rejected; no player inventory changes"), false);
        return 1;
    }

    private static void require(boolean value, String message) {
        if (!value) {
            throw new IllegalStateException(message);
        }
    }
}
