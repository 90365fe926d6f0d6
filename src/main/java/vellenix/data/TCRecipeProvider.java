/*
 * Generates the mod's crafting and smelting recipe data. The one recipe-building method builds
 * shaped, shapeless and cooking recipes and passes them to the supplied writer, which emits them
 * as recipe JSON. Most recipes are written out one at a time. Loops over content enums and small
 * arrays produce families of recipes: dyed candles, wood variants, crystals, void and thaumium
 * gear, meat treats and nugget conversions. Cooking recipes that must yield more than one item go
 * through the private smelt helper, which rewrites the result in the recipe's JSON to carry a
 * count.
 */
package vellenix.data;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.data.recipes.SimpleCookingRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.crafting.CompoundIngredient;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.ClusterType;
import vellenix.content.FoodType;
import vellenix.content.LegacyOreBlock;
import vellenix.content.MagicalPlantBlock;
import vellenix.content.MaterialType;
import vellenix.content.MundaneBaubleType;
import vellenix.content.NuggetType;
import vellenix.content.ShardType;
import vellenix.content.TCArcane;
import vellenix.content.TCCleansing;
import vellenix.content.TCEldritch;
import vellenix.content.TCItems;
import vellenix.content.ThaumiumArmorType;
import vellenix.content.ThaumiumToolType;
import vellenix.content.VoidEquipment;

/**
 * Recipe data provider; the recipes it writes are fixed by the code in its recipe method and do
 * not depend on any other state.
 */
public class TCRecipeProvider extends RecipeProvider {
    public TCRecipeProvider(PackOutput output) {
        super(output);
    }

    /**
     * Registers all recipes in source order. Recipes saved without an explicit id take one derived
     * from their result. So a second recipe for an already-used result must pass its own
     * "thaumcraft:" id, or the two would collide.
     */
    @Override
    protected void m_245200_(Consumer<FinishedRecipe> writer) {
        // Only legacy ore indices 0 and 7 get a smelting recipe: 0 gives quicksilver and 7 gives
        // amber, one item each with 1 experience over 200 ticks. The input is the ore's item tag
        // and the id is built from LegacyOreBlock.path.
        for (int ore : new int[]{ 0, 7 }) {
            SimpleCookingRecipeBuilder.m_246179_(Ingredient.m_204132_(ItemTags.create(ResourceLocation.parse(LegacyOreBlock.tag(ore)))),
                    RecipeCategory.MISC, TCItems.material(ore == 0
                            ? MaterialType.QUICKSILVER : MaterialType.AMBER), 1, 200)
                    .m_126132_("has_ore", m_125977_(TCArcane.ore(ore)))
                    .m_176500_(writer, "thaumcraft:" + LegacyOreBlock.path(ore) + "_smelting");
        }

        ShapedRecipeBuilder.m_245327_(RecipeCategory.REDSTONE, TCItems.METAL_GRATE.get())
                .m_126130_("I").m_126130_("T")
                .m_126127_('I', Blocks.f_50183_)
                .m_126127_('T', Blocks.f_50216_)
                .m_126132_("has_iron", m_125977_(Items.f_42416_))
                .m_176498_(writer);

        // Accepts any item in the forge thaumium ingot tag, so thaumium ingots from other sources
        // also fit the 3x3 grid.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.BUILDING_BLOCKS, TCItems.THAUMIUM_BLOCK.get())
                .m_126130_("III").m_126130_("III").m_126130_("III")
                .m_206416_('I', ItemTags.create(ResourceLocation.parse("forge:ingots/thaumium")))
                .m_126132_("has_thaumium", m_125977_(TCItems.material(MaterialType.THAUMIUM)))
                .m_176498_(writer);

        // Reverses the block recipe, giving nine ingots. It needs its own id because the ingot is
        // also the result of other recipes.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, TCItems.material(MaterialType.THAUMIUM), 9)
                .m_126209_(TCItems.THAUMIUM_BLOCK.get())
                .m_126132_("has_thaumium_block", m_125977_(TCItems.THAUMIUM_BLOCK.get()))
                .m_176500_(writer, "thaumcraft:thaumium_from_block");

        ShapedRecipeBuilder.m_245327_(RecipeCategory.BUILDING_BLOCKS, TCCleansing.TALLOW_BLOCK.get())
                .m_126130_("TTT").m_126130_("TTT").m_126130_("TTT")
                .m_126127_('T', TCItems.material(MaterialType.TALLOW))
                .m_126132_("has_tallow", m_125977_(TCItems.material(MaterialType.TALLOW)))
                .m_176498_(writer);

        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, TCItems.material(MaterialType.TALLOW), 9)
                .m_126209_(TCCleansing.TALLOW_BLOCK.get())
                .m_126132_("has_tallow_block", m_125977_(TCCleansing.TALLOW_BLOCK.get()))
                .m_176500_(writer, "thaumcraft:tallow_from_block");

        // A 2x2 square of four identical items yields four tiles, one tile per input.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, TCEldritch.OBSIDIAN_TILE.get(), 4)
                .m_126130_("##").m_126130_("##")
                .m_126127_('#', Items.f_41999_)
                .m_126132_("has_obsidian", m_125977_(Items.f_41999_))
                .m_176498_(writer);

        // Candle 0 is the base tallow candle: one S item over two tallow yields three candles.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.DECORATIONS, TCItems.candle(0), 3)
                .m_126130_("S").m_126130_("T").m_126130_("T")
                .m_126127_('S', Items.f_42401_)
                .m_126127_('T', TCItems.material(MaterialType.TALLOW))
                .m_126132_("has_tallow", m_125977_(TCItems.material(MaterialType.TALLOW)))
                .m_176500_(writer, "thaumcraft:tallow_candle");

        // Starts at 1 because candle 0 is the undyed base. Each index from 1 to 15 is dyed with
        // the forge dye tag whose colour has the same id; for example, i = 4 uses the tag named
        // after DyeColor 4.
        for (int i = 1; i < 16; i++) {
            ShapelessRecipeBuilder.m_245498_(RecipeCategory.DECORATIONS, TCItems.candle(i))
                    .m_126209_(TCItems.candle(0))
                    .m_206419_(ItemTags.create(ResourceLocation.parse("forge:dyes/" + DyeColor.m_41053_(i).m_41065_())))
                    .m_126132_("has_candle", m_125977_(TCItems.candle(0)))
                    .m_176498_(writer);
        }

        // Any candle in the thaumcraft:tallow_candles tag plus one f_42535_ turns back into candle
        // 0. It needs its own id because candle 0 already has a recipe above.
        ShapelessRecipeBuilder.m_245498_(RecipeCategory.DECORATIONS, TCItems.candle(0))
                .m_206419_(ItemTags.create(ResourceLocation.parse("thaumcraft:tallow_candles")))
                .m_126209_(Items.f_42535_).m_126132_("has_candle", m_125977_(TCItems.candle(0)))
                .m_176500_(writer, "thaumcraft:tallow_candle_whiten");

        // Converts one shimmerleaf into one quicksilver, giving a second source besides ore
        // smelting.
        ShapelessRecipeBuilder.m_245498_(RecipeCategory.MISC, TCItems.material(MaterialType.QUICKSILVER))
                .m_126209_(TCItems.plant(MagicalPlantBlock.Kind.SHIMMERLEAF))
                .m_126132_("has_shimmerleaf", m_125977_(TCItems.plant(MagicalPlantBlock.Kind.SHIMMERLEAF)))
                .m_176500_(writer, "thaumcraft:quicksilver_from_shimmerleaf");

        ShapelessRecipeBuilder.m_245498_(RecipeCategory.MISC, Items.f_42593_)
                .m_126209_(TCItems.plant(MagicalPlantBlock.Kind.CINDERPEARL))
                .m_126132_("has_cinderpearl", m_125977_(TCItems.plant(MagicalPlantBlock.Kind.CINDERPEARL)))
                .m_176500_(writer, "thaumcraft:blaze_powder_from_cinderpearl");

        for (String wood : List.of("greatwood", "silverwood")) {
            // Any name other than "greatwood" falls to the silverwood log. This is only correct
            // while the list holds exactly these two names.
            BlockItem log = wood.equals("greatwood") ? TCItems.GREATWOOD_LOG.get() : TCItems.SILVERWOOD_LOG.get();
            // The wood name prefixes the planks, slab and stairs lookups, so those items must
            // exist under names such as "greatwood_planks".
            BlockItem planks = TCItems.woodwork(wood + "_planks");
            ShapelessRecipeBuilder.m_246517_(RecipeCategory.BUILDING_BLOCKS, planks, 4)
                    .m_126209_(log).m_126132_("has_log", m_125977_(log)).m_176498_(writer);
            // Three planks in one row give six slabs.
            ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, TCItems.woodwork(wood + "_slab"), 6)
                    .m_126130_("KKK").m_126127_('K', planks)
                    .m_126132_("has_planks", m_125977_(planks)).m_176498_(writer);
            // The staircase shape uses six planks and yields four stairs.
            ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, TCItems.woodwork(wood + "_stairs"), 4)
                    .m_126130_("K  ").m_126130_("KK ").m_126130_("KKK")
                    .m_126127_('K', planks)
                    .m_126132_("has_planks", m_125977_(planks)).m_176498_(writer);
        }

        for (ShardType type : ShardType.values()) {
            // One crystal per shard type, from six shards added one at a time.
            ShapelessRecipeBuilder recipe = ShapelessRecipeBuilder.m_245498_(RecipeCategory.DECORATIONS, TCItems.crystal(type));
            for (int index = 0; index < 6; index++) {
                // Non-balanced types use six of their own shard. The balanced crystal instead
                // takes one shard of each of the first six ShardType constants in declaration
                // order.
                recipe.m_126209_(TCItems.shard(type == ShardType.BALANCED ? ShardType.values()[index] : type));
            }
            // The balanced crystal has no single shard of its own to unlock on, so its unlock
            // criterion uses the air shard.
            recipe.m_126132_("has_shard", m_125977_(TCItems.shard(type == ShardType.BALANCED ? ShardType.AIR : type)))
                    .m_176498_(writer);
        }

        // Five glass and one C item in a cup shape yield eight phials.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, TCItems.EMPTY_PHIAL.get(), 8)
                .m_126130_(" C ").m_126130_("G G").m_126130_(" G ")
                .m_126127_('C', Items.f_42461_)
                .m_126127_('G', Items.f_41904_)
                .m_126132_("has_glass", m_125977_(Items.f_41904_))
                .m_176498_(writer);

        // Black dye, one f_42518_ and four f_42516_ yield four labels.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, TCItems.JAR_LABEL.get(), 4)
                .m_206419_(Tags.Items.DYES_BLACK)
                .m_126209_(Items.f_42518_)
                .m_126211_(Items.f_42516_, 4)
                .m_126132_("has_paper", m_125977_(Items.f_42516_))
                .m_176498_(writer);

        ShapedRecipeBuilder.m_245327_(RecipeCategory.BUILDING_BLOCKS, TCItems.FLESH_BLOCK.get())
                .m_126130_("FFF").m_126130_("FFF").m_126130_("FFF")
                .m_126127_('F', Items.f_42583_)
                .m_126132_("has_rotten_flesh", m_125977_(Items.f_42583_))
                .m_176498_(writer);

        // Bricks come from a 2x2 of arcane stone. The slab and stairs below are built from those
        // bricks, not from the stone.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, TCItems.ARCANE_STONE_BRICKS.get(), 4)
                .m_126130_("SS").m_126130_("SS")
                .m_126127_('S', TCItems.ARCANE_STONE.get())
                .m_126132_("has_arcane_stone", m_125977_(TCItems.ARCANE_STONE.get()))
                .m_176498_(writer);
        ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, TCItems.ARCANE_STONE_SLAB.get(), 6)
                .m_126130_("KKK").m_126127_('K', TCItems.ARCANE_STONE_BRICKS.get())
                .m_126132_("has_arcane_bricks", m_125977_(TCItems.ARCANE_STONE_BRICKS.get())).m_176498_(writer);
        ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, TCItems.ARCANE_STONE_STAIRS.get(), 4)
                .m_126130_("K  ").m_126130_("KK ").m_126130_("KKK")
                .m_126127_('K', TCItems.ARCANE_STONE_BRICKS.get())
                .m_126132_("has_arcane_bricks", m_125977_(TCItems.ARCANE_STONE_BRICKS.get())).m_176498_(writer);

        // Diagonal layout: iron cap top-right, wooden rod in the centre, iron cap bottom-left.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.TOOLS, TCItems.CASTING_WAND.get())
                .m_126130_("  I").m_126130_(" S ").m_126130_("I  ")
                .m_126127_('I', TCItems.wandComponent("wand_cap_iron"))
                .m_206416_('S', Tags.Items.RODS_WOODEN)
                .m_126132_("has_cap", m_125977_(TCItems.wandComponent("wand_cap_iron")))
                .m_176498_(writer);

        // Five iron nuggets from the forge tag form an arch with an empty middle in the second
        // row, making one iron wand cap.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, TCItems.wandComponent("wand_cap_iron"))
                .m_126130_("NNN").m_126130_("N N")
                .m_206416_('N', ItemTags.create(ResourceLocation.parse("forge:nuggets/iron")))
                .m_126132_("has_iron", m_125977_(Items.f_42749_))
                .m_176498_(writer);

        // Both ingot tags are shared by the gear loops below, so each tool and armor piece accepts
        // any item tagged as that metal.
        TagKey<Item> thaumium = ItemTags.create(ResourceLocation.parse("forge:ingots/thaumium"));
        TagKey<Item> voidMetal = ItemTags.create(ResourceLocation.parse("forge:ingots/void"));

        for (VoidEquipment.Tool type : VoidEquipment.Tool.values()) {
            ShapedRecipeBuilder recipe = ShapedRecipeBuilder.m_245327_(
                    type == VoidEquipment.Tool.SWORD ? RecipeCategory.COMBAT : RecipeCategory.TOOLS, TCItems.voidTool(type))
                    .m_206416_('I', voidMetal)
                    .m_206416_('S', Tags.Items.RODS_WOODEN)
                    .m_126132_("has_void_metal", m_206406_(voidMetal));
            type.pattern.forEach(recipe::m_126130_);
            recipe.m_176498_(writer);
        }

        for (VoidEquipment.Armor type : VoidEquipment.Armor.values()) {
            ShapedRecipeBuilder recipe = ShapedRecipeBuilder.m_245327_(RecipeCategory.COMBAT, TCItems.voidArmor(type))
                    .m_206416_('I', voidMetal)
                    .m_126132_("has_void_metal", m_206406_(voidMetal));
            type.pattern.forEach(recipe::m_126130_);
            recipe.m_176498_(writer);
        }

        // Same scheme as the void tools, with the forge thaumium ingot tag in place of void metal.
        for (ThaumiumToolType type : ThaumiumToolType.values()) {
            ShapedRecipeBuilder recipe = ShapedRecipeBuilder.m_245327_(
                    type == ThaumiumToolType.SWORD ? RecipeCategory.COMBAT : RecipeCategory.TOOLS, TCItems.tool(type))
                    .m_206416_('I', thaumium)
                    .m_206416_('S', Tags.Items.RODS_WOODEN)
                    .m_126132_("has_thaumium", m_206406_(thaumium));
            // Here the rows come from a pattern() method, while the void gear reads a pattern
            // field.
            type.pattern().forEach(recipe::m_126130_);
            recipe.m_176498_(writer);
        }

        for (ThaumiumArmorType type : ThaumiumArmorType.values()) {
            ShapedRecipeBuilder recipe = ShapedRecipeBuilder.m_245327_(RecipeCategory.COMBAT, TCItems.armor(type))
                    .m_206416_('I', thaumium)
                    .m_126132_("has_thaumium", m_206406_(thaumium));
            type.pattern().forEach(recipe::m_126130_);
            recipe.m_176498_(writer);
        }

        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, TCItems.bauble(MundaneBaubleType.AMULET))
                .m_126130_(" S ").m_126130_("S S").m_126130_(" I ")
                .m_126127_('S', Items.f_42401_)
                .m_126127_('I', Items.f_42417_)
                .m_126132_("has_gold", m_125977_(Items.f_42417_))
                .m_176498_(writer);

        // Ring: four N items around an empty centre.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, TCItems.bauble(MundaneBaubleType.RING))
                .m_126130_(" N ").m_126130_("N N").m_126130_(" N ")
                .m_126127_('N', Items.f_42587_)
                .m_126132_("has_gold", m_125977_(Items.f_42587_))
                .m_176498_(writer);

        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, TCItems.bauble(MundaneBaubleType.BELT))
                .m_126130_(" L ").m_126130_("L L").m_126130_(" I ")
                .m_126127_('L', Items.f_42454_)
                .m_126127_('I', Items.f_42417_)
                .m_126132_("has_gold", m_125977_(Items.f_42417_))
                .m_176498_(writer);

        // Makes four recipes, each leaving out one meat. For example, when omitted is FISH the
        // recipe is sugar plus chicken, beef and pork, saved as
        // thaumcraft:triple_meat_treat_without_ followed by the fish path.
        List<FoodType> meats = List.of(FoodType.CHICKEN, FoodType.BEEF, FoodType.PORK, FoodType.FISH);
        for (FoodType omitted : meats) {
            ShapelessRecipeBuilder recipe = ShapelessRecipeBuilder.m_245498_(RecipeCategory.FOOD, TCItems.food(FoodType.TRIPLE_MEAT_TREAT))
                    .m_126209_(Items.f_42501_)
                    .m_126132_("has_sugar", m_125977_(Items.f_42501_));
            for (FoodType meat : meats) {
                if (meat != omitted) recipe.m_126209_(TCItems.food(meat));
            }
            // An explicit id per omitted meat is required, because all four recipes share one
            // result.
            recipe.m_126140_(writer, ResourceLocation.parse("thaumcraft:triple_meat_treat_without_" + omitted.path()));
        }

        // Each cluster smelts into its type's output, two items at 2.0 experience.
        for (ClusterType type : ClusterType.values()) {
            smelt(writer, TCItems.cluster(type), type.output(), 2, 2.0F, type.path() + "_smelting");
        }
        // A balanced shard smelts into one salis mundus at 1.0 experience.
        smelt(writer, TCItems.shard(ShardType.BALANCED), TCItems.material(MaterialType.SALIS_MUNDUS), 1, 1.0F, "salis_mundus_smelting");
        smelt(writer, TCItems.material(MaterialType.GOLD_COIN), Items.f_42587_, 1, 0.0F, "gold_coin_smelting");

        // For each nugget type, one material item splits into nine nuggets and nine nuggets join
        // back into the material item.
        for (NuggetType type : NuggetType.values()) {
            // Copper accepts anything in the forge copper ingot tag. Every other type accepts only
            // its own material item.
            Ingredient materialIngredient = type == NuggetType.COPPER
                    ? Ingredient.m_204132_(Tags.Items.INGOTS_COPPER)
                    : Ingredient.m_43929_(type.materialItem());
            ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, TCItems.nugget(type), 9)
                    .m_126184_(materialIngredient)
                    .m_126132_("has_material", type == NuggetType.COPPER
                            ? m_206406_(Tags.Items.INGOTS_COPPER) : m_125977_(type.materialItem()))
                    .m_126140_(writer, ResourceLocation.parse("thaumcraft:" + type.path() + "_from_material"));
            // The reverse recipe always yields type.materialItem(), even for copper, where the
            // split accepts any tagged ingot.
            ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, type.materialItem())
                    .m_126130_("NNN").m_126130_("NNN").m_126130_("NNN")
                    .m_126127_('N', TCItems.nugget(type))
                    .m_126132_("has_nugget", m_125977_(TCItems.nugget(type)))
                    .m_126140_(writer, ResourceLocation.parse("thaumcraft:" + type.materialPath() + "_from_nuggets"));
        }

        TagKey<Item> shards = ItemTags.create(ResourceLocation.parse("thaumcraft:shards"));
        // Either the black dye tag or the single f_42532_ item counts as black ink for both
        // scribing recipes.
        Ingredient black = net.minecraftforge.common.crafting.CompoundIngredient.of(
                Ingredient.m_204132_(Tags.Items.DYES_BLACK),
                Ingredient.m_43929_(Items.f_42532_));
        // The S key takes the f_13175_ item tag for the top row, and the W key takes the f_13168_
        // tag for the two legs with a gap between them.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.DECORATIONS, TCItems.TABLE.get())
                .m_126130_("SSS").m_126130_("W W")
                .m_206416_('S', ItemTags.f_13175_)
                .m_206416_('W', ItemTags.f_13168_)
                .m_126132_("has_planks", m_206406_(ItemTags.f_13168_))
                .m_176498_(writer);
        // First-time scribing tools: f_42590_, f_42402_ and one black ingredient.
        ShapelessRecipeBuilder.m_245498_(RecipeCategory.TOOLS, TCItems.SCRIBING_TOOLS.get())
                .m_126209_(Items.f_42590_)
                .m_126209_(Items.f_42402_)
                .m_126184_(black)
                .m_126132_("has_bottle", m_125977_(Items.f_42590_))
                .m_176498_(writer);
        // Refill: an existing scribing tool plus black gives a scribing tool again. It needs its
        // own id because the recipe above has the same result.
        ShapelessRecipeBuilder.m_245498_(RecipeCategory.TOOLS, TCItems.SCRIBING_TOOLS.get())
                .m_126209_(TCItems.SCRIBING_TOOLS.get())
                .m_126184_(black)
                .m_126132_("has_tools", m_125977_(TCItems.SCRIBING_TOOLS.get()))
                .m_126140_(writer, ResourceLocation.parse("thaumcraft:refill_scribing_tools"));
        // Nine knowledge fragments fill the grid to make one unknown research note.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, TCItems.UNKNOWN_RESEARCH_NOTES.get())
                .m_126130_("KKK").m_126130_("KKK").m_126130_("KKK")
                .m_126127_('K', TCItems.KNOWLEDGE_FRAGMENT.get())
                .m_126132_("has_fragment", m_125977_(TCItems.KNOWLEDGE_FRAGMENT.get()))
                .m_176498_(writer);
        // Any item in the thaumcraft:shards tag fills the top and bottom centre slots, with two G
        // items at the sides and a C item in the middle.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.TOOLS, TCItems.THAUMOMETER.get())
                .m_126130_(" S ").m_126130_("GCG").m_126130_(" S ")
                .m_206416_('S', shards)
                .m_126127_('G', Items.f_42417_)
                .m_126127_('C', Items.f_41904_)
                .m_126132_("has_shard", m_206406_(shards))
                .m_176498_(writer);
    }

    /**
     * Cooking recipe from a single input item, always 200 ticks, saved as "thaumcraft:" plus path.
     * Count is written into the JSON because the cooking builder itself takes no count. For
     * example, smelt(writer, gold coin, f_42587_, 1, 0.0F, "gold_coin_smelting") writes a result
     * object of that item with count 1.
     */
    private static void smelt(Consumer<FinishedRecipe> writer, Item input, Item output, int count, float experience, String path) {
        SimpleCookingRecipeBuilder.m_246179_(Ingredient.m_43929_(input), RecipeCategory.MISC, output, experience, 200)
                .m_126132_("has_input", m_125977_(input))
                // Wraps the built recipe so its JSON result carries an item count
                .m_126140_(recipe -> writer.accept(new FinishedRecipe() {
                    // The wrapped recipe is serialized first. Its "result" property is then
                    // replaced by an object holding the item's registry name and the count.
                    @Override public void m_7917_(JsonObject json) {
                        recipe.m_7917_(json);
                        JsonObject result = new JsonObject();
                        result.addProperty("item", ForgeRegistries.ITEMS.getKey(output).toString());
                        result.addProperty("count", count);
                        json.add("result", result);
                    }
                    // The remaining accessors forward unchanged to the wrapped recipe, so only the
                    // serialized result differs from the builder's output.
                    @Override public ResourceLocation m_6445_() { return recipe.m_6445_(); }
                    @Override public RecipeSerializer<?> m_6637_() { return recipe.m_6637_(); }
                    @Override public JsonObject m_5860_() { return recipe.m_5860_(); }
                    @Override public ResourceLocation m_6448_() { return recipe.m_6448_(); }
                }), ResourceLocation.parse("thaumcraft:" + path));
    }
}
