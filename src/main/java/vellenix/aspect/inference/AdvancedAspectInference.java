/*
 * Infers aspect values for items, blocks, entities and fluids that have no authored or native
 * values, and installs them as extra aspect tables. Server start and datapack sync events call
 * rebuild, which clears the previous inference, loads the settings and runs calculate. calculate
 * gathers candidate keys and recipes, seeds inference with native and cached values, runs
 * InferenceEngine twice around a fluid-derivation step, and then fills gaps from fallback entries,
 * keyword rules and blocks' item or fluid forms. Keys that already carry authored or native values
 * are protected: they are never guessed, saved or emitted by supplemental. Keys are strings of the
 * form "item:<id>[#<nbt>]", "block:<id>", "entity:<id>" and "fluid:<id>", and key and stack
 * convert between item keys and stacks.
 */
package vellenix.aspect.inference;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.entity.EntityAspectJson;
import vellenix.aspect.entity.EntityAspectRule;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.item.AspectRegistryTargets;
import vellenix.aspect.item.BlockAspects;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemAspectJson;
import vellenix.aspect.item.ItemAspectRule;
import vellenix.aspect.item.ItemAspects;
import vellenix.aspect.item.ItemNbtPredicate;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.recipe.InferenceLimits;
import vellenix.aspect.sync.AspectCalculationData;
import vellenix.aspect.sync.AspectDataSet;
import vellenix.aspect.sync.InferenceSettings;
import vellenix.aspect.sync.ServerAspectData;
import vellenix.compat.recipe.Ic2CraftingInputs;
import vellenix.config.TCConfig;
import vellenix.content.ArcaneRecipe;
import vellenix.content.CrucibleRecipe;
import vellenix.content.InfusionRecipe;

/**
 * Static-only holder registered on the Forge event bus for mod id "thaumcraft"; the three fields
 * below are shared state across event handlers and rebuild.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class AdvancedAspectInference {
    /**
     * Set once a rebuild has cleared the old tables and cleared again on server stop; while false,
     * every datapack sync triggers a rebuild.
     */
    private static boolean ready;
    /**
     * Reentrancy guard: rebuild returns at once while this is set, and its finally clause always
     * clears it.
     */
    private static boolean scanning;
    /**
     * Settings of the latest rebuild: null before the first rebuild, during its clearing step and
     * after stop, and a non-advanced replacement after a failed rebuild.
     */
    private static InferenceSettings activeInputs;

    /**
     * Throws instead of returning null, so a caller that runs before any rebuild fails with a
     * clear message.
     */
    public static InferenceSettings inputs() {
        if (activeInputs == null) throw new IllegalStateException("Inference inputs not ready");
        return activeInputs;
    }

    /**
     * Both the server config switch and a loaded "jei" mod are required.
     */
    public static boolean enabled() {
        return TCConfig.SERVER.advancedAspectInference.get() && ModList.get().isLoaded("jei");
    }

    /**
     * LOW priority lets normal-priority handlers for the same start event run before the rebuild.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void started(ServerStartedEvent e) { rebuild(e.getServer()); }

    /**
     * A null player means the sync targets the whole player list, so the tables are rebuilt then,
     * and also whenever no rebuild has yet reached the ready state.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void sync(OnDatapackSyncEvent e) {
        if (e.getPlayer() == null || !ready) rebuild(e.getPlayerList().m_7873_());
    }

    /**
     * Resets all shared state, so the next server start rebuilds from scratch and inputs() throws
     * until it does.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) { ready = false; scanning = false; activeInputs = null; }

    /**
     * Builds the canonical item key used across the inference maps. A zero "Damage" entry is
     * removed from both the stack's tag and a fresh stack's tag, so an undamaged tool keys the
     * same as a plain one. When a fresh stack of the item has no tag of its own but the given
     * stack does, the given tag is still dropped if it equals the fresh stack's share tag, cleaned
     * the same way. Example: a stack with no remaining tag gives "item:minecraft:stick", while one
     * carrying extra data gives "item:minecraft:stick#" followed by the tag's text.
     */
    public static String key(ItemStack stack) {
        CompoundTag tag = stack.m_41783_() == null ? new CompoundTag() : stack.m_41783_().m_6426_();
        if (stack.m_41763_() && tag.m_128451_("Damage") == 0) tag.m_128473_("Damage");
        ItemStack plain = new ItemStack(stack.m_41720_());
        CompoundTag original = plain.m_41783_() == null ? new CompoundTag() : plain.m_41783_().m_6426_();
        if (plain.m_41763_() && original.m_128451_("Damage") == 0) original.m_128473_("Damage");
        // Only default data that appears solely through getShareTag is folded away; a differing
        // tag keeps the "#" suffix.
        if (original.m_128456_() && !tag.m_128456_()) {
            CompoundTag shared = plain.getShareTag();
            if (shared != null) {
                shared = shared.m_6426_();
                if (plain.m_41763_() && shared.m_128451_("Damage") == 0) shared.m_128473_("Damage");
                if (tag.equals(shared)) tag = new CompoundTag();
            }
        }
        return "item:" + ForgeRegistries.ITEMS.getKey(stack.m_41720_())
                + (tag.m_128456_() ? "" : "#" + tag);
    }

    /**
     * Inverse of key. Any key not starting with "item:", any unknown id and any NBT text that
     * fails to parse yields ItemStack.f_41583_. The id is the text between the five-character
     * prefix and the first '#'. Example: "item:minecraft:stick#{A:1b}" splits into id
     * "minecraft:stick" and tag text "{A:1b}".
     */
    public static ItemStack stack(String key) {
        if (!key.startsWith("item:")) return ItemStack.f_41583_;
        int split = key.indexOf('#');
        ResourceLocation id = ResourceLocation.m_135820_(
                key.substring(5, split < 0 ? key.length() : split));
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id));
        if (split >= 0) try {
            stack.m_41751_(TagParser.m_129359_(key.substring(split + 1)));
        } catch (Exception e) {
            return ItemStack.f_41583_;
        }
        return stack;
    }

    /**
     * Keeps only positive amounts, keyed by the aspect's tag, in a TreeMap so map equality and
     * JSON order do not depend on insertion order.
     */
    private static Map<String, Integer> values(AspectAmounts amounts) {
        TreeMap<String, Integer> result = new TreeMap<>();
        amounts.view().forEach((aspect, amount) -> {
            if (amount > 0) result.put(aspect.tag(), amount);
        });
        return result;
    }

    /**
     * Null or non-object input gives an empty map, and keys unknown to the catalog are skipped
     * silently. intValueExact throws on fractions, so 2.0 is read as 2 but 2.5 throws. Values
     * below 0 or above 10000 throw, and zero is dropped.
     */
    private static Map<String, Integer> values(JsonElement json) {
        TreeMap<String, Integer> result = new TreeMap<>();
        if (json == null || !json.isJsonObject()) return result;
        json.getAsJsonObject().entrySet().forEach(entry -> {
            if (TCAspects.catalog().find(entry.getKey()).isEmpty()) return;
            int amount = entry.getValue().getAsBigDecimal().intValueExact();
            if (amount < 0 || amount > 10000) throw new IllegalArgumentException(
                    "Invalid inferred aspect amount");
            if (amount > 0) result.put(entry.getKey(), amount);
        });
        return result;
    }

    /**
     * One numeric property per aspect, written in the map's own iteration order.
     */
    private static JsonObject json(Map<String, Integer> values) {
        JsonObject result = new JsonObject();
        values.forEach(result::addProperty);
        return result;
    }

    /**
     * Format-1 block table with an empty "entries" array; it clears the block inference and is the
     * base that supplemental appends rows to.
     */
    public static JsonObject emptyTable() {
        JsonObject root = new JsonObject();
        root.addProperty("format", 1);
        root.add("entries", new JsonArray());
        return root;
    }

    /**
     * Clears all three inference holders first, so a run that returns early or fails does not
     * leave values from an earlier run installed.
     */
    public static void rebuild(MinecraftServer server) {
        if (scanning) return;
        scanning = true;
        try {
            activeInputs = null;
            ItemAspects.inference(List.of());
            BlockAspects.inference(emptyTable());
            EntityAspects.inference(List.of());
            // ready is set before the heavy work, so a failed run still counts as ready and later
            // per-player syncs do not retry it.
            ready = true;
            InferenceFiles.defaults();
            activeInputs = InferenceSettings.server();
            // With advanced inference off in the settings, the cleared tables stay and
            // activeInputs keeps these settings.
            if (!activeInputs.advanced()) return;
            // The server run passes the settings' recipes as the JEI rows, an empty cache, no
            // local stacks and every registered item as default candidates.
            Prediction result = calculate(server.m_129894_(), server.m_206579_(),
                    ServerAspectData.snapshot(), activeInputs.recipes(), new JsonObject(),
                    activeInputs.fallback(), activeInputs.keywords(), List.of(), true,
                    AspectRegistryTargets.itemTags(),
                    activeInputs.limits());
            // These three names are exactly the keys supplemental returns; each string is parsed
            // back into the matching holder.
            Map<String, String> resources = result.resources();
            ItemAspects.inference(ItemAspectJson.decodeKnown(JsonParser.parseString(
                    resources.get("item_aspects/thaumcraft:advanced_inference"))
                    , TCAspects.catalog(),
                    AspectRegistryTargets::item));
            BlockAspects.inference(JsonParser.parseString(resources.get(
                    "block_aspects/thaumcraft:advanced_inference")));
            EntityAspects.inference(EntityAspectJson.decode(JsonParser.parseString(
                    resources.get("entity_aspects/thaumcraft:advanced_inference"))));
            // Only unprotected, non-empty results are written to the cache file.
            InferenceFiles.write("aspect-cache.json", result.saved());
            // Each entry of verify.json is compared with the computed map, and a missing key
            // compares against an empty map. The expected side goes through values(), so unknown
            // aspects and zeros are ignored, while an invalid amount throws into the catch below
            // after the tables are already installed.
            JsonObject report = new JsonObject();
            for (Map.Entry<String, JsonElement> e : InferenceFiles.read("verify.json").entrySet()) {
                JsonObject row = new JsonObject();
                row.add("expected", e.getValue());
                row.add("actual", json(result.known().getOrDefault(e.getKey(), Map.of())));
                row.addProperty("matches", values(e.getValue()).equals(result.known()
                        .getOrDefault(e.getKey(), Map.of())));
                report.add(e.getKey(), row);
            }
            InferenceFiles.write("verification-results.json", report);
            VelleNix.LOGGER.info("Advanced aspect inference: {} recipes, {} candidates, {} supplemented entries",
                    result.recipes(), result.candidates(), result.saved().size());
        } catch (Exception e) {
            activeInputs = new InferenceSettings(false, new JsonObject(), new JsonObject(),
                    InferenceLimits.server());
            VelleNix.LOGGER.error("Advanced aspect inference failed; check config/thaumcraft/advanced-inference", e);
        } finally {
            scanning = false;
        }
    }

    /**
     * resources holds the three encoded tables, known holds every value by key (protected ones
     * included), saved holds the cache JSON, and the two ints are the recipe and candidate counts
     * used for logging.
     */
    public record Prediction(Map<String, String> resources, Map<String, Map<String, Integer>> known,
            JsonObject saved, int recipes, int candidates) {
    }

    /**
     * Same as the full overload, using the server's inference limits.
     */
    public static Prediction calculate(RecipeManager manager, RegistryAccess access,
            AspectDataSet files, JsonObject jei, JsonObject cache, JsonObject fallback,
            JsonObject keyword, Collection<ItemStack> localItems, boolean defaultItems,
            BiPredicate<String, String> hasTag) {
        return calculate(manager, access, files, jei, cache, fallback, keyword, localItems,
                defaultItems, hasTag, InferenceLimits.server());
    }

    /**
     * Order matters. Candidates and recipes are collected first, then protection and native seeds,
     * then cache seeds, then two inference passes with fluid derivation between them, then
     * fallback and keyword guesses, then block derivation, and finally a clamp and encoding. Each
     * later step skips keys that are protected or already have a value, so earlier sources always
     * win.
     */
    public static Prediction calculate(RecipeManager manager, RegistryAccess access,
            AspectDataSet files, JsonObject jei, JsonObject cache, JsonObject fallback,
            JsonObject keyword, Collection<ItemStack> localItems, boolean defaultItems,
            BiPredicate<String, String> hasTag, InferenceLimits limits) {
        // Wraps the authored files, catalog, tag predicate and limits; it is used below for native
        // item and block resolution and for editor lookups.
        AspectCalculationData base = new AspectCalculationData(files, TCAspects.catalog(), hasTag, limits);
        // Entity ids named in any entity_aspects file; these entities become protected below.
        HashSet<String> authoredEntities = new HashSet<>();
        files.directory("entity_aspects").values().forEach(j ->
                EntityAspectJson.decode(j).forEach(r -> authoredEntities.add(r.entity())));
        // Maps each key to the text searched by keyword rules, which is the key itself for keys
        // from JEI rows, cache and fallback. TreeMap keeps iteration deterministic.
        TreeMap<String, String> candidates = new TreeMap<>();
        // Starting values for inference: native item values plus cached values for unprotected
        // keys.
        TreeMap<String, Map<String, Integer>> seeds = new TreeMap<>();
        // Keys with authored or native values: never overwritten by guesses, never clamped at the
        // end, never saved and never emitted as supplemental rules.
        HashSet<String> protectedKeys = new HashSet<>();
        // Every registered item except Items.f_41852_; an item whose stack construction or key
        // throws is simply left out.
        if (defaultItems) for (Item item : ForgeRegistries.ITEMS) {
            if (item == Items.f_41852_) continue;
            try {
                ItemStack stack = new ItemStack(item);
                candidates.put(key(stack), item.m_5524_());
            } catch (RuntimeException | LinkageError ignored) {
            }
        }
        // Local stacks are copied before keying, so the caller's stacks are not touched.
        for (ItemStack original : localItems) try {
            ItemStack stack = original.m_41777_();
            if (!stack.m_41619_()) candidates.put(key(stack), stack.m_41778_());
        } catch (RuntimeException | LinkageError ignored) {
        }
        ArrayList<InferenceEngine.Recipe> recipes = new ArrayList<>();
        // Recipes are processed in id order so candidate text and recipe order are reproducible; a
        // recipe that fails to project is logged at debug level and skipped.
        for (Recipe<?> recipe : manager.m_44051_().stream().sorted(
                Comparator.comparing(r -> r.m_6423_().toString())).toList()) {
            try {
                collect(recipe, access, recipes, candidates);
            } catch (RuntimeException | LinkageError failure) {
                VelleNix.LOGGER.debug("Cannot project inference recipe {}: {}",
                        recipe.m_6423_(), failure.toString());
            }
        }
        readJei(jei, recipes, candidates);
        // Cache and fallback keys become candidates only if they still resolve to registry
        // entries, and putIfAbsent keeps any text already recorded.
        cache.keySet().forEach(k -> {
            if (exists(k)) candidates.putIfAbsent(k, k);
        });
        fallback.keySet().forEach(k -> {
            if (exists(k)) candidates.putIfAbsent(k, k);
        });
        HashSet<String> authoredBlocks = new HashSet<>();
        base.blockAspects().rules().forEach(rule -> authoredBlocks.add(rule.block()));
        // Every block is a candidate. It is protected when an authored rule names it, when the
        // editor resolves it (tag checks run on the default state), or when block scanning
        // resolves its default state's properties.
        for (Block block : ForgeRegistries.BLOCKS) {
            String id = ForgeRegistries.BLOCKS.getKey(block).toString();
            String key = "block:" + id;
            candidates.put(key, block.m_7705_());
            if (authoredBlocks.contains(id)
                    || base.editor().resolve("block", id, tag -> block.m_49966_().m_204336_(
                    BlockTags.create(ResourceLocation.parse(tag)))).isPresent()
                    || base.blocks().resolve(id, BlockScanTargets.properties(
                    block.m_49966_())).isPresent()) protectedKeys.add(key);
        }
        // Entities are protected when authored in a file or present in the editor under the same
        // "entity:" key.
        for (EntityType<?> entity : ForgeRegistries.ENTITY_TYPES) {
            String id = ForgeRegistries.ENTITY_TYPES.getKey(entity).toString();
            String key = "entity:" + id;
            candidates.put(key, entity.m_20675_());
            if (authoredEntities.contains(id) || base.editor().get("entity:" + id).isPresent())
                protectedKeys.add(key);
        }
        for (Fluid fluid : ForgeRegistries.FLUIDS) {
            // Fluids.f_76191_ is excluded; the other fluids use their fluid type's description id
            // as text.
            if (fluid != Fluids.f_76191_) candidates.put("fluid:" + ForgeRegistries.FLUIDS.getKey(fluid),
                    fluid.getFluidType().getDescriptionId());
        }
        // Validates each item candidate by rebuilding its stack. Non-empty native values become
        // seeds, and the key is protected if the id is in the direct set, has native values or
        // resolves in the editor. A throwing key is collected and removed after the loop, because
        // removing from candidates while iterating its key set would fail.
        HashSet<String> invalidItems = new HashSet<>();
        for (String key : candidates.keySet()) {
            if (!key.startsWith("item:")) continue;
            try {
                ItemStack stack = stack(key);
                // A key that does not parse back to a stack is skipped but stays a candidate.
                if (stack.m_41619_()) continue;
                AspectAmounts nativeValues = ItemStackAspects.resolve(stack, base)
                        .orElseGet(AspectAmounts::new);
                String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
                if (!nativeValues.isEmpty()) seeds.put(key, values(nativeValues));
                if (base.direct().contains(id) || !nativeValues.isEmpty()
                        || base.editor().resolve("item", id, tag -> stack.m_204117_(
                        ItemTags.create(ResourceLocation.parse(tag)))).isPresent())
                    protectedKeys.add(key);
            } catch (RuntimeException | LinkageError failure) {
                invalidItems.add(key);
                VelleNix.LOGGER.debug("Skipping invalid inference candidate {}: {}",
                        key, failure.toString());
            }
        }
        invalidItems.forEach(invalidKey -> {
            candidates.remove(invalidKey);
            seeds.remove(invalidKey);
            protectedKeys.remove(invalidKey);
        });
        // Protection carries from an item to its block: a block whose key for new ItemStack(block)
        // is protected is protected too, unless block.m_5456_() is Items.f_41852_.
        for (Block block : ForgeRegistries.BLOCKS) {
            if (block.m_5456_() != Items.f_41852_
                    && protectedKeys.contains(key(new ItemStack(block)))) protectedKeys.add(
                    "block:" + ForgeRegistries.BLOCKS.getKey(block));
        }
        // Cached values seed only live, unprotected candidates, and putIfAbsent lets native seeds
        // win over the cache.
        for (Map.Entry<String, JsonElement> e : cache.entrySet()) {
            if (candidates.containsKey(e.getKey()) && !protectedKeys.contains(e.getKey())) {
                Map<String, Integer> v = values(e.getValue());
                if (!v.isEmpty()) seeds.putIfAbsent(e.getKey(), v);
            }
        }
        // First inference pass from the seeds over all collected recipes; each produced value is
        // clamped through limits.apply.
        TreeMap<String, Map<String, Integer>> known = new TreeMap<>(
                InferenceEngine.infer(seeds, recipes, 6, .9, limits,
                        value -> limits.apply(value, TCAspects.catalog())));
        // Derives values for fluids that have none, from the key of new ItemStack(fluid.m_6859_())
        // minus the key of Items.f_42446_, per aspect. Without scaling, {a:5, b:2} minus {a:3}
        // gives {a:2, b:2}. With scaling, the subtraction runs on expanded values and the result
        // is compressed. Remainders of zero or below are dropped, and a missing subtrahend counts
        // as zero.
        for (Fluid fluid : ForgeRegistries.FLUIDS) {
            String key = "fluid:" + ForgeRegistries.FLUIDS.getKey(fluid);
            if (known.containsKey(key) || fluid.m_6859_() == Items.f_41852_) continue;
            Map<String, Integer> full = known.get(key(new ItemStack(fluid.m_6859_())));
            Map<String, Integer> empty = known.get(key(new ItemStack(Items.f_42446_)));
            if (full == null) continue;
            TreeMap<String, Integer> v = new TreeMap<>();
            full.forEach((aspect, amount) -> {
                int left = 0;
                if (!limits.scaling()) left = amount - (empty == null ? 0
                        : empty.getOrDefault(aspect, 0));
                else left = limits.compress(limits.expand(amount) - limits.expand(empty == null ? 0.0 : empty.getOrDefault(aspect, 0)));
                if (left > 0) v.put(aspect, left);
            });
            if (!v.isEmpty()) known.put(key, limits.apply(v, TCAspects.catalog()));
        }
        // Second pass, so recipes that use fluid keys can build on the derived fluid values.
        known = new TreeMap<>(InferenceEngine.infer(known, recipes, 6, .9, limits,
                value -> limits.apply(value, TCAspects.catalog())));
        // Fills candidates that are still empty and unprotected. The candidate's fallback entry
        // comes first; if it gives nothing, keyword rules are tried in order against the key, a
        // space and the candidate text. Patterns are compiled once, case-insensitively, and cached
        // by source. The first matching rule with non-empty aspects wins; a match whose aspects
        // are empty moves on to the next rule.
        HashMap<String, Pattern> patterns = new HashMap<>();
        for (Map.Entry<String, String> e : candidates.entrySet()) {
            if (known.containsKey(e.getKey()) || protectedKeys.contains(e.getKey())) continue;
            Map<String, Integer> v = values(fallback.get(e.getKey()));
            if (v.isEmpty() && keyword.has("rules")) for (JsonElement rule
                    : keyword.getAsJsonArray("rules")) {
                JsonObject row = rule.getAsJsonObject();
                String text = e.getKey() + " " + e.getValue();
                // The kind is the text before the first colon, such as "item" for "item:mod:x"; a
                // rule without "kinds" applies only to items and blocks.
                String kind = e.getKey().substring(0, e.getKey().indexOf(':'));
                if (row.has("kinds") ? !row.getAsJsonArray("kinds").asList().contains(
                        new JsonPrimitive(kind))
                        : !kind.equals("item") && !kind.equals("block")) continue;
                if (patterns.computeIfAbsent(row.get("pattern").getAsString(), pattern ->
                        Pattern.compile(pattern, Pattern.CASE_INSENSITIVE
                                | Pattern.UNICODE_CASE)).matcher(text).find()) {
                    v = values(row.get("aspects"));
                    if (!v.isEmpty()) break;
                }
            }
            if (!v.isEmpty()) known.put(e.getKey(), limits.apply(v, TCAspects.catalog()));
        }
        // Unprotected blocks still without a value take the value of their item key. Failing that,
        // they take the value of the fluid key for the fluid reached through the default state,
        // unless that state's m_76178_ check holds.
        for (Block block : ForgeRegistries.BLOCKS) {
            String key = "block:" + ForgeRegistries.BLOCKS.getKey(block);
            if (protectedKeys.contains(key) || known.containsKey(key)) continue;
            Map<String, Integer> v = block.m_5456_() == Items.f_41852_ ? null
                    : known.get(key(new ItemStack(block)));
            if (v == null && !block.m_49966_().m_60819_().m_76178_()) v = known.get("fluid:"
                    + ForgeRegistries.FLUIDS.getKey(block.m_49966_().m_60819_().m_76152_()));
            if (v != null) known.put(key, limits.apply(v, TCAspects.catalog()));
        }
        // Recipes can still name invalid item keys as outputs, so inference may have produced
        // values for them again.
        known.keySet().removeAll(invalidItems);
        // Unprotected values get a final clamp; protected ones keep their native amounts.
        known.replaceAll((k, value) -> protectedKeys.contains(k) ? value
                : limits.apply(value, TCAspects.catalog()));
        JsonObject saved = new JsonObject();
        known.forEach((k, value) -> {
            if (!protectedKeys.contains(k) && !value.isEmpty()) saved.add(k, json(value));
        });
        return new Prediction(supplemental(known, protectedKeys), known, saved,
                recipes.size(), candidates.size());
    }

    /**
     * Item keys exist when they parse to a non-empty stack; other keys are checked against the
     * registry named by their prefix. An unknown prefix, a malformed id or any thrown error gives
     * false.
     */
    private static boolean exists(String key) {
        try {
            if (key.startsWith("item:")) return !stack(key).m_41619_();
            int colon = key.indexOf(':');
            if (colon < 0) return false;
            ResourceLocation id = ResourceLocation.m_135820_(key.substring(colon + 1));
            if (id == null) return false;
            return switch (key.substring(0, colon)) {
                case "block" -> ForgeRegistries.BLOCKS.containsKey(id);
                case "entity" -> ForgeRegistries.ENTITY_TYPES.containsKey(id);
                case "fluid" -> ForgeRegistries.FLUIDS.containsKey(id);
                default -> false;
            };
        } catch (RuntimeException | LinkageError failure) {
            return false;
        }
    }

    /**
     * One Amount per non-empty matching stack, with the count raised to at least 1. Every stack
     * also becomes a candidate here, even if the recipe is later rejected. An empty result means
     * the slot has no usable alternative.
     */
    private static List<InferenceEngine.Amount> ingredient(Ingredient ingredient,
            Map<String, String> candidates) {
        ArrayList<InferenceEngine.Amount> result = new ArrayList<>();
        for (ItemStack original : ingredient.m_43908_()) {
            ItemStack stack = original.m_41777_();
            if (stack.m_41619_()) continue;
            String key = key(stack);
            candidates.putIfAbsent(key, stack.m_41778_());
            result.add(new InferenceEngine.Amount(key, Math.max(1, stack.m_41613_())));
        }
        return result;
    }

    /**
     * Projects one recipe into engine form. Recipes with an empty output or an IC2 fluid input are
     * skipped. Crucible recipes use only their catalyst. Arcane recipes are re-parsed from their
     * display JSON with the first serializer when a "pattern" exists and the second otherwise.
     * Infusion recipes use the center and components, and any row with "nbt" or without
     * "ingredient" drops the whole recipe. Other recipes use their own ingredient list, with
     * Ingredient.f_43901_ slots left out.
     */
    private static void collect(Recipe<?> recipe, net.minecraft.core.RegistryAccess access,
            List<InferenceEngine.Recipe> recipes, Map<String, String> candidates) {
        ItemStack output = recipe.m_8043_(access).m_41777_();
        if (output.m_41619_()) return;
        if (Ic2CraftingInputs.hasFluidInput(recipe)) return;
        ArrayList<List<InferenceEngine.Amount>> inputs = new ArrayList<>();
        if (recipe instanceof CrucibleRecipe crucible)
            inputs.add(ingredient(crucible.displayCatalyst(), candidates));
        else if (recipe instanceof ArcaneRecipe arcane) {
            JsonObject json = arcane.displayDefinition();
            if (!json.has("result")) return;
            CraftingRecipe parsed = json.has("pattern")
                    ? (CraftingRecipe) RecipeSerializer.f_44076_.m_6729_(recipe.m_6423_(), json)
                    : (CraftingRecipe) RecipeSerializer.f_44077_.m_6729_(recipe.m_6423_(), json);
            for (Ingredient input : parsed.m_7527_()) if (input != Ingredient.f_43901_)
                inputs.add(ingredient(input, candidates));
        } else if (recipe instanceof InfusionRecipe infusion) {
            JsonObject json = infusion.displayDefinition();
            if (!json.has("center")
                    || !json.getAsJsonObject("center").has("ingredient")) return;
            JsonArray all = new JsonArray();
            all.add(json.get("center"));
            all.addAll(json.getAsJsonArray("components"));
            for (JsonElement input : all) {
                JsonObject row = input.getAsJsonObject();
                if (row.has("nbt") || !row.has("ingredient")) return;
                inputs.add(ingredient(Ingredient.m_43917_(row.get("ingredient")), candidates));
            }
        } else for (Ingredient input : recipe.m_7527_()) {
            if (input != Ingredient.f_43901_) inputs.add(ingredient(input, candidates));
        }
        // Rejected when no slot remains or any slot has no alternative; only accepted recipes
        // register their output as a candidate.
        if (inputs.isEmpty() || inputs.stream().anyMatch(List::isEmpty)) return;
        String key = key(output);
        candidates.putIfAbsent(key, output.m_41778_());
        recipes.add(new InferenceEngine.Recipe(recipe.m_6423_().toString(),
                new InferenceEngine.Amount(key, output.m_41613_()), inputs));
    }

    /**
     * Writes {"id", "output": {"key", "count"}, "inputs": [[amount, ...], ...]}, where each inner
     * array lists a slot's alternatives; amount reads one such object back.
     */
    public static JsonObject recipeJson(InferenceEngine.Recipe recipe) {
        JsonObject json = new JsonObject();
        json.addProperty("id", recipe.id());
        json.add("output", amountJson(recipe.output()));
        JsonArray slots = new JsonArray();
        for (List<InferenceEngine.Amount> slot : recipe.inputs()) {
            JsonArray list = new JsonArray();
            slot.forEach(a -> list.add(amountJson(a)));
            slots.add(list);
        }
        json.add("inputs", slots);
        return json;
    }

    private static JsonObject amountJson(InferenceEngine.Amount amount) {
        JsonObject json = new JsonObject();
        json.addProperty("key", amount.key());
        json.addProperty("count", amount.count());
        return json;
    }

    /**
     * The count is read as a double; a row lacking "key" or "count" throws.
     */
    static InferenceEngine.Amount amount(JsonElement element) {
        JsonObject row = element.getAsJsonObject();
        return new InferenceEngine.Amount(row.get("key").getAsString(), row.get("count").getAsDouble());
    }

    private static void readJei(JsonObject root, List<InferenceEngine.Recipe> recipes,
            Map<String, String> candidates) {
        readJei(root, recipes, candidates, AdvancedAspectInference::exists);
    }

    /**
     * Existence checks are memoized per key in present. Each slot keeps only alternatives whose
     * keys exist, and a row is dropped when its output is missing or any slot ends up empty.
     * Accepted rows get a "jei:" id prefix and register their keys as candidates whose text is the
     * key itself. A row that throws is logged and skipped without stopping the others.
     */
    static void readJei(JsonObject root, List<InferenceEngine.Recipe> recipes,
            Map<String, String> candidates, Predicate<String> exists) {
        HashMap<String, Boolean> present = new HashMap<>();
        for (InferenceEngine.Recipe row : InferenceRecipeInputs.recipes(root)) {
            try {
                InferenceEngine.Amount output = row.output();
                ArrayList<List<InferenceEngine.Amount>> inputs = new ArrayList<>();
                boolean valid = present.computeIfAbsent(output.key(), exists::test);
                for (List<InferenceEngine.Amount> slot : row.inputs()) {
                    List<InferenceEngine.Amount> alternatives = slot.stream()
                            .filter(a -> present.computeIfAbsent(a.key(), exists::test)).toList();
                    if (alternatives.isEmpty()) valid = false;
                    inputs.add(alternatives);
                }
                if (!valid) continue;
                recipes.add(new InferenceEngine.Recipe("jei:" + row.id(), output, inputs));
                candidates.putIfAbsent(output.key(), output.key());
                inputs.forEach(slot -> slot.forEach(a -> candidates.putIfAbsent(a.key(), a.key())));
            } catch (RuntimeException e) {
                VelleNix.LOGGER.warn("Skipping invalid JEI inference row: {}", e.toString());
            }
        }
    }

    /**
     * Encodes unprotected, non-empty values as three data tables. variantFields collects, per base
     * item key, the field names of every "#" variant's tag, including protected variants. Each
     * item rule then marks the collected fields it lacks as {"$exists": false}. Example: with
     * "item:mod:x" and a variant whose tag has field A, the plain rule requires A to be absent, so
     * it does not also match the variant.
     */
    private static Map<String, String> supplemental(Map<String, Map<String, Integer>> known,
            java.util.Set<String> protectedKeys) {
        ArrayList<ItemAspectRule> items = new ArrayList<>();
        JsonObject blocks = emptyTable();
        ArrayList<EntityAspectRule> entities = new ArrayList<>();
        HashMap<String, java.util.Set<String>> variantFields = new HashMap<>();
        known.keySet().stream().filter(k -> k.startsWith("item:") && k.contains("#"))
                .forEach(k -> {
                    ItemStack variant = stack(k);
                    if (variant.m_41782_()) variantFields.computeIfAbsent(
                                    k.substring(0, k.indexOf('#')), id -> new TreeSet<>())
                            .addAll(variant.m_41783_().m_128431_());
                });
        for (Map.Entry<String, Map<String, Integer>> entry : known.entrySet()) {
            String key = entry.getKey();
            if (protectedKeys.contains(key) || entry.getValue().isEmpty()) continue;
            if (key.startsWith("item:")) {
                ItemStack s = stack(key);
                if (s.m_41619_()) continue;
                List<ItemAspectRule.Quantity> quantities = entry.getValue().entrySet().stream()
                        .map(e -> new ItemAspectRule.Quantity(e.getKey(), e.getValue())).toList();
                JsonObject selector = s.m_41782_()
                        ? NbtOps.f_128958_.convertTo(JsonOps.INSTANCE,
                        s.m_41783_()).getAsJsonObject() : new JsonObject();
                // The base key is the text before '#', so a plain key and its variants share one
                // field set.
                String baseKey = key.contains("#") ? key.substring(0, key.indexOf('#')) : key;
                for (String field : variantFields.getOrDefault(baseKey, java.util.Set.of())) {
                    if (!selector.has(field)) {
                        JsonObject absent = new JsonObject();
                        absent.addProperty("$exists", false);
                        selector.add(field, absent);
                    }
                }
                ItemNbtPredicate nbt = new ItemNbtPredicate(selector);
                items.add(new ItemAspectRule(List.of(ForgeRegistries.ITEMS.getKey(s.m_41720_()).toString()),
                        null, quantities, true, nbt));
            } else if (key.startsWith("block:")) {
                // The block id is the key after its six-character "block:" prefix.
                JsonObject row = new JsonObject();
                row.addProperty("block", key.substring(6));
                row.add("aspects", json(entry.getValue()));
                blocks.getAsJsonArray("entries").add(row);
            } else if (key.startsWith("entity:"))
                entities.add(new EntityAspectRule(key.substring(7), "advanced:" + key,
                        EntityAspectRule.Variant.ANY, "", entry.getValue().entrySet().stream()
                        .map(e -> new EntityAspectRule.Quantity(e.getKey(), e.getValue())).toList()));
        }
        // These names must match the lookups in rebuild.
        return Map.of("item_aspects/thaumcraft:advanced_inference",
                ItemAspectJson.encode(items).toString(),
                "block_aspects/thaumcraft:advanced_inference", blocks.toString(),
                "entity_aspects/thaumcraft:advanced_inference", EntityAspectJson.encode(entities).toString());
    }

    /**
     * Private so the class, which has only static members, is never instantiated.
     */
    private AdvancedAspectInference() {
    }
}
