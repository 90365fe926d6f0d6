/*
 * Gathers the catalog, resolvers, legacy identity and recipe lookups that item aspect calculation
 * needs behind one interface, so the same calculation can run against live server state or an
 * isolated data set.
 */
package vellenix.aspect.item;

import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspects;

/**
 * The tables an item aspect calculation reads. SERVER reads the live server singletons; clients and
 * isolated evaluators pass an AspectCalculationData built from one data set.
 */
public interface ItemAspectAccess {
    AspectCatalog catalog();
    ItemAspectResolver direct();
    ItemAspectResolver equipment();
    ItemBaseAspectSession baseSession();
    LegacyItemIdentity identity();
    Map<String, RecipeAspectData.Key> spawnEggs();
    /**
     * Unlike the other lookups this one takes the stack itself, and its Optional result allows a
     * stack with no potion key.
     */
    Optional<RecipeAspectData.Key> potionKey(ItemStack stack);
    AspectAmounts recipeObject(RecipeAspectData.Key key);

    /**
     * Holds no state of its own; every method forwards to a static accessor on each call, so it
     * never caches what those accessors return.
     */
    ItemAspectAccess SERVER = new ItemAspectAccess() {
        @Override public AspectCatalog catalog() { return TCAspects.catalog(); }
        @Override public ItemAspectResolver direct() { return ItemAspects.directResolver(); }
        @Override public ItemAspectResolver equipment() { return ItemStackAspects.equipmentResolver(); }
        @Override public ItemBaseAspectSession baseSession() { return ItemAspects.baseSession(); }
        @Override public LegacyItemIdentity identity() { return LegacyItemMappings.identity(); }
        @Override public Map<String, RecipeAspectData.Key> spawnEggs() { return LegacyItemMappings.spawnEggs(); }
        @Override public Optional<RecipeAspectData.Key> potionKey(ItemStack stack) { return PotionAspects.key(stack); }
        @Override public AspectAmounts recipeObject(RecipeAspectData.Key key) { return RecipeAspects.object(key); }
    };
}
