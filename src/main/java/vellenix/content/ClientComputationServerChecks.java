/*
 * Runs verification on server start, and on datapack sync only when the event names no single
 * player, in both cases only if the tc4.verifyClientComputation system property is true. verify
 * first runs the aspect sync checks and an NBT projection check on a standalone recipe manager. It
 * then walks every infusion enchantment recipe with enhanced infusion enchanting off and then on,
 * comparing each level preview against the altar plan for real inputs. It ends with two no-salt
 * fixture recipes. check turns any failed condition into an IllegalStateException that escapes the
 * event handler, and the enhanced setting is restored in a finally block.
 */
package vellenix.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.recipe.RuntimeCraftingAspects;
import vellenix.config.TCConfig;
import vellenix.research.BrowserRecipe;
import vellenix.research.BrowserRecipes;

import thaumcraft.api.config.RevivalConfig;

/**
 * Boot-time smoke checks for the server's dynamic recipe catalog, run on server
 * start and datapack reload when the {@code tc4.verifyClientComputation} system
 * property is set.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public final class ClientComputationServerChecks {
    /**
     * LOWEST priority places this after the server-started listeners of higher priority.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void started(ServerStartedEvent event) {
        if (Boolean.getBoolean("tc4.verifyClientComputation")) verify(event.getServer());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void reload(OnDatapackSyncEvent event) {
        // When a player is named, the sync is for one joining player, so the check is skipped
        // there.
        if (event.getPlayer() == null && Boolean.getBoolean("tc4.verifyClientComputation"))
            verify(event.getPlayerList().m_7873_());
    }

    /**
     * Nothing here catches the exception, so the first failed condition ends verify and propagates
     * out of the event handler.
     */
    private static void check(boolean value, String message) {
        if (!value) throw new IllegalStateException(message);
    }

    /**
     * Three shapeless recipes share the same ingredient and output item and differ only in their
     * Variant tag: absent, an empty compound, or a string. Extraction from this standalone manager
     * must yield one recipe out of the three, so an empty compound is not treated like the
     * tag-free output.
     */
    private static void verifyNbtProjection(MinecraftServer server) {
        RecipeManager manager = new RecipeManager();
        NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
        ingredients.add(Ingredient.m_43929_(Items.f_42416_));
        ArrayList<Recipe<?>> recipes = new ArrayList<>();
        for (String kind : List.of("plain", "empty_variant", "named_variant")) {
            ItemStack output = new ItemStack(Items.f_42446_);
            if (kind.equals("empty_variant")) output.m_41784_().m_128365_("Variant", new CompoundTag());
            if (kind.equals("named_variant")) output.m_41784_().m_128359_("Variant", "copper");
            recipes.add(new ShapelessRecipe(ResourceLocation.parse("test:" + kind), "",
                    CraftingBookCategory.MISC, output, ingredients));
        }
        manager.m_44024_(recipes);
        check(RuntimeCraftingAspects.extract(manager, server.m_206579_()).recipes().size() == 1,
                "Meaningful NBT, including arbitrary empty compounds, must not become generic item-ID recipes");
    }

    /**
     * The config value saved here is put back in finally even when a check throws, so a failed run
     * does not leave the server with the setting changed.
     */
    private static void verify(MinecraftServer server) {
        AspectSyncServerChecks.verify(server);
        verifyNbtProjection(server);
        RevivalConfig.Option config = TCConfig.SERVER.enhancedInfusionEnchanting;
        boolean original = config.get();
        int recipes = 0;
        int rows = 0;
        try {
            for (boolean enhanced : List.of(false, true)) {
                config.set(enhanced);
                for (InfusionRecipe recipe : server.m_129894_().m_44013_(TCArcane.INFUSION_RECIPE_TYPE.get())) {
                    // recipes counts enchantment recipes once per mode, so each definition is
                    // counted twice across the loop.
                    if (!recipe.enchantmentRecipe()) continue;
                    recipes++;
                    List<InfusionRecipe.EnchantmentPreview> previews = recipe.enchantmentPreviews();
                    check(!previews.isEmpty(), "Missing enchantment preview: " + recipe.m_6423_());
                    // The enchantment under test is the first key in the enchantment map of the
                    // first preview's book.
                    Enchantment enchant = EnchantmentHelper.m_44831_(previews.get(0).book()).keySet().iterator().next();
                    // Pick the first registered item the recipe accepts as a center
                    // that carries no enchantments yet.
                    ItemStack equipment = ForgeRegistries.ITEMS.getValues().stream().map(ItemStack::new)
                            .filter(recipe::acceptsCenter)
                            .filter(s -> EnchantmentHelper.m_44831_(s).isEmpty()
                                    && EnchantmentHelper.m_44843_(enchant, s) == 0)
                            .findFirst().orElseThrow();
                    int max = previews.stream().mapToInt(InfusionRecipe.EnchantmentPreview::after).max().orElseThrow();
                    // The row count must stay below twice the top level; for example, a top level
                    // of 5 allows at most 9 rows.
                    check(previews.size() < 2 * max, "Preview rows must be linear in levels");
                    // In enhanced mode, an enchantment whose maximum level is 1 stays capped at 1
                    // unless it is the one excluded enchantment. Any other enchantment may reach
                    // one level past its maximum, up to 256; for example, a maximum of 5 gives 6,
                    // and a maximum of 1 on the excluded enchantment gives 2.
                    if (enhanced) check(max == (enchant.m_6586_() == 1 && enchant != Enchantments.f_44962_ ? 1
                            : Math.min(256, enchant.m_6586_() + 1)), "Enhanced level limit");
                    for (InfusionRecipe.EnchantmentPreview preview : previews) {
                        rows++;
                        check(preview.book().m_150930_(Items.f_42690_), "Enchantment output must be a book");
                        // Each preview works on a fresh copy of the equipment, so the levels
                        // applied for one row never carry into the next.
                        ItemStack center = equipment.m_41777_();
                        if (preview.before() > 0) center.m_41663_(enchant, preview.before());
                        // The inputs are rebuilt from the first display stack of each planned
                        // component, so the recipe is matched against concrete items rather than
                        // the preview's own description.
                        List<ItemStack> components = preview.plan().components().stream().map(c -> c.displayStacks().get(0)).toList();
                        InfusionRecipe.Input input = new InfusionRecipe.Input(center, components, key -> true);
                        check(recipe.m_5818_(input, server.m_129783_()), "Preview components must actually match: "
                                + recipe.m_6423_());
                        InfusionRecipe.Plan actual = recipe.plan(input);
                        check(actual.aspects().view().equals(preview.plan().aspects().view())
                                && actual.instability() == preview.plan().instability()
                                && actual.xp() == preview.plan().xp(), "Preview costs differ from altar plan: "
                                + recipe.m_6423_() + " enhanced=" + enhanced + " levels=" + preview.before()
                                + "->" + preview.after() + " equipment=" + center.m_41739_(new CompoundTag())
                                + " actual=" + actual.aspects().view() + "/" + actual.instability() + "/" + actual.xp()
                                + " expected=" + preview.plan().aspects().view() + "/" + preview.plan().instability() + "/" + preview.plan().xp());
                        // Applying the real plan's output function to the centre must produce
                        // exactly the level the preview promised.
                        check(EnchantmentHelper.m_44843_(enchant, actual.output().apply(center)) == preview.after(),
                                "Preview output level differs from altar");
                        // Enhanced mode must charge no XP and require one salis mundus per level
                        // gained; for example, going from 2 to 5 needs 3.
                        if (enhanced) {
                            check(actual.xp() == 0, "Enhanced enchanting must not cost XP");
                            check(components.stream().filter(s -> s.m_150930_(ForgeRegistries.ITEMS.getValue(
                                    ResourceLocation.parse("thaumcraft:salis_mundus")))).count() == preview.after() - preview.before(),
                                    "One world salt per increment");
                        }
                    }
                    // Enchanting recipes must not produce rows tied to a specific piece of
                    // equipment. The browser must instead list them as book-only rows whose first
                    // input is empty.
                    check(BrowserRecipes.dynamicItem(server.m_129783_(), equipment, recipe).isEmpty(),
                            "No per-equipment enchanting rows");
                    for (BrowserRecipe row : BrowserRecipes.enchantments(recipe)) {
                        check(row.kind().equals("infusion_enchantment") && row.output().m_150930_(Items.f_42690_)
                                && row.inputs().get(0).isEmpty(), "Dedicated book-only category");
                    }
                }
                // This is checked once per mode, after that mode's recipes have been walked.
                check(BrowserRecipes.dynamicDefinitions(server.m_129783_()).stream()
                        .noneMatch(InfusionRecipe::enchantmentRecipe), "Dynamic equipment catalog must exclude enchantments");
            }
            config.set(true);
            // The template comes from the first enchantment recipe's display definition, with its
            // components replaced by a single diamond. The fixtures built from it therefore carry
            // no salt of their own.
            JsonObject template = server.m_129894_().m_44013_(TCArcane.INFUSION_RECIPE_TYPE.get())
                    .stream().filter(InfusionRecipe::enchantmentRecipe).findFirst().orElseThrow().displayDefinition();
            JsonArray components = new JsonArray();
            components.add(JsonParser.parseString("{\"ingredient\":{\"item\":\"minecraft:diamond\"}}"));
            template.add("components", components);
            for (String name : List.of("mending", "silk_touch")) {
                template.addProperty("enchantment", "minecraft:" + name);
                InfusionRecipe fixture = new InfusionRecipe.Serializer().m_6729_(
                        ResourceLocation.parse("test:no_salt_" + name), template);
                List<InfusionRecipe.EnchantmentPreview> previews = fixture.enchantmentPreviews();
                int max = previews.stream().mapToInt(InfusionRecipe.EnchantmentPreview::after).max().orElseThrow();
                // In enhanced mode, mending must reach 2 and silk_touch must stay at 1.
                check(max == (name.equals("mending") ? 2 : 1), "Mending exception and max-one enchantment cap");
                for (InfusionRecipe.EnchantmentPreview preview : previews) {
                    List<ItemStack> items = preview.plan().components().stream().map(c -> c.displayStacks().get(0)).toList();
                    // Salt must be added automatically, one per level gained, even though the
                    // fixture declares none.
                    check(items.stream().filter(s -> s.m_150930_(ForgeRegistries.ITEMS.getValue(
                            ResourceLocation.parse("thaumcraft:salis_mundus")))).count() == preview.after() - preview.before(),
                            "Addon recipes without salt must gain the correct salt count");
                    Item voidSeed = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse("thaumcraft:void_seed"));
                    // Since > binds tighter than ==, this compares whether a void seed is present
                    // with whether after exceeds 1. A void seed is therefore required exactly for
                    // overlevel rows.
                    check(items.stream().anyMatch(s -> s.m_150930_(voidSeed)) == preview.after() > 1,
                            "Overlevel preview must require a void seed");
                }
            }
        } finally {
            config.set(original);
        }
        check(recipes >= 48, "Core legacy enchantments must be included in both modes");
        VelleNix.LOGGER.info("CLIENT_COMPUTATION PASS: {} enchantment definitions across both modes; "
                + "{} level previews match actual altar plans; no per-equipment rows", recipes, rows);
    }
}
