/*
 * Builds the lookup tables and resolvers for aspect calculation from one AspectDataSet and exposes
 * them through ItemAspectAccess. The constructor reads the data set's directories in a fixed
 * order. Item rules and editor definitions feed the direct resolver. Block files build the block
 * tables, and bonus rules feed the equipment resolver. The legacy potion and recipe snapshots and
 * the legacy item mappings feed the identity, the base session and the recipe engine. One potion
 * decorator is shared by the session and the engine, so potion keys are adjusted the same way on
 * both paths, and recipe object results are memoised per key under the instance lock.
 */
package vellenix.aspect.sync;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.editor.AdvancedAspectSources;
import vellenix.aspect.editor.EditorDefinitions;
import vellenix.aspect.editor.EditorEntityDefaults;
import vellenix.aspect.editor.EditorItemResolver;
import vellenix.aspect.item.AspectRegistryTargets;
import vellenix.aspect.item.BlockAspectTable;
import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemAspectAccess;
import vellenix.aspect.item.ItemAspectJson;
import vellenix.aspect.item.ItemAspectResolver;
import vellenix.aspect.item.ItemAspectRule;
import vellenix.aspect.item.ItemBaseAspectSession;
import vellenix.aspect.item.LegacyItemIdentity;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.aspect.item.PotionAspectData;
import vellenix.aspect.item.PotionAspectJson;
import vellenix.aspect.item.PotionAspectRules;
import vellenix.aspect.item.PotionAspects;
import vellenix.aspect.recipe.InferenceLimits;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspectEngine;
import vellenix.aspect.recipe.RecipeAspectInputs;
import vellenix.aspect.recipe.RecipeAspectJson;
import vellenix.aspect.recipe.RuntimeCraftingAspects;

public class AspectCalculationData implements ItemAspectAccess {
    private final AspectCatalog catalog;
    private final AdvancedAspectSources advancedSources;
    private final ItemAspectResolver direct;
    private final ItemAspectResolver equipment;
    private final EditorDefinitions editor;
    private final BlockScanMapping blocks;
    private final BlockAspectTable blockAspects;
    private final EditorEntityDefaults entities;
    private final PotionAspectData potions;
    private final LegacyItemIdentity identity;
    /**
     * Immutable copy of the spawn egg mappings merged from every legacy_item_mappings file.
     */
    private final Map<String, RecipeAspectData.Key> eggs;
    private final ItemBaseAspectSession session;
    private final RecipeAspectEngine engine;
    /**
     * Memo for recipeObject; Optional.empty records a key for which the engine returned null, so
     * misses are cached as well as hits; it is only touched inside the synchronized recipeObject.
     */
    private final Map<RecipeAspectData.Key, Optional<AspectAmounts>> objects = new HashMap<>();

    /**
     * Uses the server inference limits; otherwise identical to the four-argument constructor.
     */
    public AspectCalculationData(AspectDataSet files, AspectCatalog catalog, BiPredicate<String, String> hasTag) {
        this(files, catalog, hasTag, InferenceLimits.server());
    }

    public AspectCalculationData(
            AspectDataSet files,
            AspectCatalog catalog,
            BiPredicate<String, String> hasTag,
            InferenceLimits limits
    ) {
        this.catalog = catalog;
        this.advancedSources = new AdvancedAspectSources(files, catalog);
        // An entity id is accepted only when the Forge entity type registry contains it.
        this.entities = new EditorEntityDefaults(files, catalog, id -> ForgeRegistries.ENTITY_TYPES.containsKey(ResourceLocation.parse(id)));

        var directRules = new ArrayList<ItemAspectRule>();
        // directory returns a TreeMap, so rules are appended file by file in ascending id order.
        files.directory("item_aspects").values().forEach(json -> directRules.addAll(ItemAspectJson.decodeKnown(
                json,
                catalog,
                AspectRegistryTargets::item
        )));
        // Must be built before the direct resolver below, which wraps the plain item resolver with
        // these editor definitions.
        this.editor = EditorDefinitions.merge(files.directory("aspect_editor").values())
                .filtered(catalog, AspectRegistryTargets::editor);
        // Direct lookups go through the editor resolver first, over a plain resolver built with
        // the false flag; the equipment resolver below uses the same constructor with true.
        this.direct = new EditorItemResolver(new ItemAspectResolver(directRules, catalog, false, limits, hasTag), editor, catalog, hasTag);

        // Keys are re-parsed into ResourceLocation so the mapping receives its files ordered by
        // ResourceLocation rather than by raw string.
        var blockFiles = new TreeMap<ResourceLocation, JsonElement>();
        files.directory("block_scan_targets").forEach((id, json) -> blockFiles.put(ResourceLocation.parse(id), json));
        this.blocks = BlockScanTargets.validatedMapping(blockFiles);
        this.blockAspects = new BlockAspectTable(files.directory("block_aspects").values(), catalog, AspectRegistryTargets::block);

        var bonuses = new ArrayList<ItemAspectRule>();
        files.directory("item_bonus_aspects").values().forEach(json -> bonuses.addAll(ItemAspectJson.decodeKnown(
                json,
                catalog,
                AspectRegistryTargets::item
        )));
        this.equipment = new ItemAspectResolver(bonuses, catalog, true, limits, hasTag);

        var potionFiles = files.directory("potion_aspects");
        // The potion directory must hold exactly the one legacy snapshot; an extra file or a
        // missing one both throw.
        if (potionFiles.size() != 1 || !potionFiles.containsKey("thaumcraft:legacy")) {
            throw new IllegalArgumentException("Missing potion aspect snapshot");
        }
        this.potions = PotionAspectJson.decode(potionFiles.get("thaumcraft:legacy"));
        var recipeFiles = files.directory("recipe_aspect_inputs");
        // Unlike potions, extra recipe input files are allowed here, but the legacy snapshot must
        // be present.
        if (!recipeFiles.containsKey("thaumcraft:legacy")) {
            throw new IllegalArgumentException("Missing recipe aspect snapshot");
        }
        // The legacy snapshot is added first and the remaining files follow in id order, so it is
        // always at index 0 of the merge input.
        var recipeInputs = new ArrayList<RecipeAspectData>();
        recipeInputs.add(RecipeAspectJson.decode(recipeFiles.get("thaumcraft:legacy")));
        recipeFiles.forEach((id, json) -> {
            if (!id.equals("thaumcraft:legacy")) recipeInputs.add(RecipeAspectJson.decode(json));
        });
        var recipes = RuntimeCraftingAspects.withoutPresetCrafting(RecipeAspectInputs.merge(recipeInputs));
        var crafting = files.directory("crafting_aspect_inputs");
        // Runtime crafting data is optional; without a thaumcraft:runtime file the session
        // receives null.
        var runtimeCrafting = crafting.containsKey("thaumcraft:runtime")
                ? RecipeAspectJson.decode(crafting.get("thaumcraft:runtime"))
                : null;

        // Linked maps keep first-seen order across mapping files, and merge rejects any key that a
        // later file repeats.
        var items = new LinkedHashMap<String, RecipeAspectData.Key>();
        var groups = new LinkedHashMap<RecipeAspectData.Key, Integer>();
        var spawnEggs = new LinkedHashMap<String, RecipeAspectData.Key>();
        files.directory("legacy_item_mappings").values().forEach(json -> {
            var mapping = LegacyItemMappings.decode(json);
            merge(items, mapping.items());
            merge(groups, mapping.groups());
            merge(spawnEggs, mapping.spawnEggs());
        });
        this.identity = new LegacyItemIdentity(items, groups, recipes);
        this.eggs = Map.copyOf(spawnEggs);
        var potionRules = new PotionAspectRules(potions.definitions(), catalog);
        // Only keys whose item is minecraft:potion are decorated; every other key gets its amounts
        // back unchanged.
        BiFunction<RecipeAspectData.Key, AspectAmounts, AspectAmounts> decorate = (key, amounts) ->
                key.item().equals("minecraft:potion") ? potionRules.decorate(key, amounts) : amounts;
        this.session = new ItemBaseAspectSession(identity, recipes, catalog, direct, hasTag, decorate, runtimeCrafting, limits);
        this.engine = new RecipeAspectEngine(recipes, catalog, Map.of(), decorate, limits);
    }

    /**
     * putIfAbsent returns the existing non-null value when the key is already present, which turns
     * into an exception naming that key; for example, two files both mapping the same item id
     * abort construction.
     */
    private static <K, V> void merge(Map<K, V> into, Map<K, V> from) {
        from.forEach((k, v) -> {
            if (into.putIfAbsent(k, v) != null) throw new IllegalArgumentException("Duplicate aspect mapping " + k);
        });
    }

    @Override
    public AspectCatalog catalog() {
        return catalog;
    }

    public AdvancedAspectSources advancedSources() {
        return advancedSources;
    }
    public EditorDefinitions editor() {
        return editor;
    }
    public BlockScanMapping blocks() {
        return blocks;
    }
    public BlockAspectTable blockAspects() {
        return blockAspects;
    }
    public EditorEntityDefaults entities() {
        return entities;
    }
    @Override
    public ItemAspectResolver direct() {
        return direct;
    }
    @Override
    public ItemAspectResolver equipment() {
        return equipment;
    }
    @Override
    public ItemBaseAspectSession baseSession() {
        return session;
    }
    @Override
    public LegacyItemIdentity identity() {
        return identity;
    }
    @Override
    public Map<String, RecipeAspectData.Key> spawnEggs() {
        return eggs;
    }
    @Override
    public Optional<RecipeAspectData.Key> potionKey(ItemStack stack) {
        return PotionAspects.key(stack, potions);
    }
    @Override
    public synchronized AspectAmounts recipeObject(RecipeAspectData.Key key) {
        return objects.computeIfAbsent(key, k -> Optional.ofNullable(engine.fork().object(k))).map(AspectAmounts::copy).orElse(null);
    }
}
