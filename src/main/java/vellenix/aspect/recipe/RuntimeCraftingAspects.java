/*
 * Builds crafting recipe inputs for aspect calculation from the server's live recipe manager
 * instead of from datapack JSON. extract walks the recipes of one recipe type in id order and
 * turns each into a CRAFTING Recipe whose ingredients list item keys with metadata 0. It drops any
 * recipe whose output or alternatives carry a tag that differs from the item's default. capture
 * stores the result in current and hands its compact JSON form to ServerAspectData. current is
 * filled by data() on demand, on server start and on datapack sync, and is cleared by invalidate,
 * which RecipeAspects calls after each reload and on server stop.
 */
package vellenix.aspect.recipe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import vellenix.VelleNix;
import vellenix.aspect.sync.ServerAspectData;
import vellenix.compat.recipe.Ic2CraftingInputs;

import thaumcraft.api.config.FeatureRecipes;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class RuntimeCraftingAspects {
    /**
     * Neither volatile nor guarded; null means nothing has been captured since the last
     * invalidate.
     */
    private static RecipeAspectData current;

    public static void invalidate() { current = null; }

    /**
     * Captures on demand when nothing is held; returns null when no server is running and nothing
     * was captured before.
     */
    public static RecipeAspectData data() {
        if (current == null) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                capture(server);
            }
        }
        return current;
    }

    @SubscribeEvent
    public static void started(ServerStartedEvent event) {
        if (current == null) {
            capture(event.getServer());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void sync(OnDatapackSyncEvent event) {
        // A null player means the sync covers the whole player list, so a fresh capture is taken;
        // a sync for one player reuses the existing capture unless it was cleared. HIGHEST
        // priority runs this before lower-priority listeners of the same event.
        if (event.getPlayer() == null || current == null) {
            capture(event.getPlayerList().m_7873_());
        }
    }

    private static void capture(MinecraftServer server) {
        current = extract(server.m_129894_(), server.m_206579_());
        // The single runtime entry uses the same category and id that RuntimeCraftingJson.KEY
        // joins.
        ServerAspectData.capture("crafting_aspect_inputs", Map.of(
                ResourceLocation.parse("thaumcraft:runtime"),
                RuntimeCraftingJson.encode(current)));
        VelleNix.LOGGER.info(
                "Captured {} actual crafting-table recipes for aspect calculation",
                current.recipes().size());
    }

    public static RecipeAspectData extract(RecipeManager recipes, RegistryAccess access) {
        TreeMap<String, RecipeAspectData.ItemProperties> items = new TreeMap<>();
        var calculations = new ArrayList<RecipeAspectData.Recipe>();
        // Default tags per item, built at most once per extract call and keyed by Item identity.
        IdentityHashMap<Item, CompoundTag> normalizedDefaults = new IdentityHashMap<>();
        int fluidPredicateRecipes = 0;
        // Sorting by recipe id fixes the order of calculations, and with it the recipe order that
        // RuntimeCraftingJson.encode writes.
        for (var definition : FeatureRecipes.definitions(recipes).stream()
                .filter(recipe -> recipe.m_6671_() == RecipeType.f_44107_)
                .sorted(Comparator.comparing(recipe -> recipe.m_6423_().toString())).toList()) {
            try {
                // The output is inspected on a copy; it must have a positive count and no variant
                // tag.
                ItemStack output = definition.m_8043_(access).m_41777_();
                if (output.m_41619_() || hasVariantTag(output, normalizedDefaults)
                        || output.m_41613_() <= 0) {
                    continue;
                }
                // Recipes that Ic2CraftingInputs reports as having a fluid input are left out and
                // only counted for the summary log below.
                if (Ic2CraftingInputs.hasFluidInput(definition)) {
                    fluidPredicateRecipes++;
                    continue;
                }
                var ingredients = new ArrayList<RecipeAspectData.Ingredient>();
                boolean preserved = true;
                for (var ingredient : definition.m_7527_()) {
                    // This is an identity comparison, so only that shared constant is skipped and
                    // every other ingredient is examined normally.
                    if (ingredient == Ingredient.f_43901_) {
                        continue;
                    }
                    // A set merges stacks of the same item into one key, because every key uses
                    // metadata 0.
                    var alternatives = new LinkedHashSet<RecipeAspectData.Key>();
                    for (ItemStack stack : ingredient.m_43908_()) {
                        stack = stack.m_41777_();
                        // One tagged alternative rejects the whole recipe, not just that
                        // alternative.
                        if (hasVariantTag(stack, normalizedDefaults)) {
                            preserved = false;
                            break;
                        }
                        if (!stack.m_41619_()) {
                            alternatives.add(key(stack, items));
                        }
                    }
                    // An ingredient left with no alternatives also drops the recipe. Keys already
                    // added to items by earlier alternatives stay there, so items can list ids
                    // from dropped recipes.
                    if (!preserved || alternatives.isEmpty()) {
                        preserved = false;
                        break;
                    }
                    ingredients.add(new RecipeAspectData.Ingredient(
                            List.copyOf(alternatives), true));
                }
                // A recipe whose ingredients were all skipped as the shared constant is dropped.
                if (preserved && !ingredients.isEmpty()) {
                    // The cost is left empty and each ingredient uses the choose-first policy,
                    // which is what RuntimeCraftingJson.encode requires of every recipe.
                    calculations.add(new RecipeAspectData.Recipe(RecipeAspectData.Kind.CRAFTING,
                            key(output, items), output.m_41613_(),
                            ingredients, Map.of()));
                }
            } catch (RuntimeException | LinkageError error) {
                VelleNix.LOGGER.warn(
                        "Skipping unsupported crafting aspect recipe {}",
                        definition.m_6423_(), error);
            }
        }
        if (fluidPredicateRecipes > 0) {
            VelleNix.LOGGER.info("Excluded {} IC2 fluid-predicate recipes from item-only aspect inference",
                    fluidPredicateRecipes);
        }
        return new RecipeAspectData(items, List.of(), calculations);
    }

    private static RecipeAspectData.Key key(
            ItemStack stack, Map<String, RecipeAspectData.ItemProperties> items) {
        String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        // Every runtime item gets the same properties: not damageable, has subtypes, no container;
        // putIfAbsent keeps the first entry, which is identical anyway.
        items.putIfAbsent(id, new RecipeAspectData.ItemProperties(false, true, null));
        return new RecipeAspectData.Key(id, 0);
    }

    private static boolean hasVariantTag(ItemStack stack,
            Map<Item, CompoundTag> transportDefaults) {
        // A stack with no tag counts as plain. So does a stack whose only entry is a Damage of 0,
        // provided the item passes the damage check.
        if (!stack.m_41782_()) {
            return false;
        }
        CompoundTag tag = stack.m_41783_().m_6426_();
        if (stack.m_41763_() && tag.m_128425_("Damage", 99)
                && tag.m_128451_("Damage") == 0) {
            tag.m_128473_("Damage");
        }
        if (tag.m_128456_()) {
            return false;
        }
        // An item's default is an empty compound when its default stack has no tag beyond Damage
        // 0; otherwise it is the share tag with Damage 0 removed. A stack is a variant only when
        // its cleaned tag differs from this default, so items that carry a tag by default still
        // pass when their tag matches it.
        CompoundTag transport = transportDefaults.computeIfAbsent(stack.m_41720_(), item -> {
            ItemStack defaultStack = new ItemStack(item);
            CompoundTag defaultTag = defaultStack.m_41783_() == null
                    ? new CompoundTag() : defaultStack.m_41783_().m_6426_();
            if (defaultStack.m_41763_() && defaultTag.m_128451_("Damage") == 0) {
                defaultTag.m_128473_("Damage");
            }
            if (defaultTag.m_128456_()) {
                return new CompoundTag();
            }
            CompoundTag share = defaultStack.getShareTag();
            CompoundTag result = share == null ? new CompoundTag() : share.m_6426_();
            if (defaultStack.m_41763_() && result.m_128451_("Damage") == 0) {
                result.m_128473_("Damage");
            }
            return result;
        });
        return !tag.equals(transport);
    }

    public static RecipeAspectData withoutPresetCrafting(RecipeAspectData data) {
        // Keeps items and registrations, removes every CRAFTING recipe and leaves the other kinds
        // in their order.
        return new RecipeAspectData(data.items(), data.registrations(), data.recipes().stream()
                .filter(recipe -> recipe.kind() != RecipeAspectData.Kind.CRAFTING).toList());
    }
}
