/*
 * Writes the mod's loot table JSON under thaumcraft/loot_tables in the data pack output. m_213708_
 * starts every write and returns one future that completes when all of them do. The writes cover
 * the dungeon chest converted by chest, the bag and per-rarity roll tables from the legacy bag
 * rows, three entity tables and the bonus tables. Small builders assemble each JSON node, and
 * table always wraps exactly one pool; only the dissolution table is built by hand, with none.
 * Custom behaviour goes through thaumcraft:item_state functions and thaumcraft condition types.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

import vellenix.content.LootBagItem;

/**
 * Turns the old weighted chest and bag pools into loot tables and writes the entity tables that
 * need the mod's own loot functions and conditions (see ModernLoot), and the mob bonus tables.
 */
public class ModernLootProvider implements DataProvider {
    private final PackOutput output;

    public ModernLootProvider(PackOutput output) {
        this.output = output;
    }

    /**
     * With equal bounds the range is fixed, so uniform(8, 8) always rolls 8.
     */
    public static JsonObject uniform(int minimum, int maximum) {
        JsonObject range = new JsonObject();
        range.addProperty("type", "minecraft:uniform");
        range.addProperty("min", minimum);
        range.addProperty("max", maximum);
        return range;
    }

    /**
     * A chest table from an old pool ({"entries": [{stack, min, max, weight}]}) drawing rolls
     * entries. Rows flagged random_book get an old-style random enchantment, stacks flagged
     * precharged_amulet some vis.
     */
    public static JsonObject chest(JsonObject legacy, JsonElement rolls) {
        // Entries keep the pool's row order, and each becomes an item entry carrying the row's
        // weight.
        JsonArray entries = new JsonArray();
        for (JsonElement element : legacy.getAsJsonArray("entries")) {
            JsonObject row = element.getAsJsonObject();
            JsonObject stack = row.getAsJsonObject("stack");
            JsonArray functions = new JsonArray();
            // A row missing min or max fails here, since row.get returns null.
            int minimum = row.get("min").getAsInt(), maximum = row.get("max").getAsInt();
            // set_count is added unless the row is a fixed 1. Min 1 max 1 adds nothing, min 2 max
            // 2 adds 2 to 2, and min 1 max 3 adds 1 to 3.
            if (maximum > minimum || minimum != 1) {
                JsonObject count = function("minecraft:set_count");
                count.add("count", uniform(minimum, maximum));
                functions.add(count);
            }
            // random_book is read from the row, while precharged_amulet below is read from the
            // stack object.
            if (row.has("random_book") && row.get("random_book").getAsBoolean()) {
                // Level 30, as LegacyChestContents.fill enchants flagged books.
                JsonObject enchant = state("enchant");
                enchant.getAsJsonObject("settings").addProperty("base", 30);
                functions.add(enchant);
            }
            if (stack.has("precharged_amulet") && stack.get("precharged_amulet").getAsBoolean())
                functions.add(state("charge"));
            JsonObject entry = item(stack.get("item").getAsString(), functions);
            entry.addProperty("weight", row.get("weight").getAsInt());
            entries.add(entry);
        }
        // The caller's rolls go in unchanged, so the same converter serves any draw count.
        return table("minecraft:chest", pool(rolls, entries));
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        Path tables = output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft/loot_tables");
        // One failing write fails the combined future.
        return CompletableFuture.allOf(
                // Old dungeon chests took eight picks from the pool.
                DataProvider.m_253162_(cache, chest(LegacyDungeonLootProvider.definition(), uniform(8, 8)),
                        tables.resolve("chests/dungeon.json")),
                DataProvider.m_253162_(cache, wisp(), tables.resolve("entities/wisp.json")),
                DataProvider.m_253162_(cache, fireBat(), tables.resolve("entities/fire_bat.json")),
                DataProvider.m_253162_(cache, thaumicSlime(), tables.resolve("entities/thaumic_slime.json")),
                bags(cache, tables),
                mobBonuses(cache, tables));
    }

    /**
     * Each loot bag draws 8 to 12 times from bags/roll_ of its metadata, the rarity
     * LegacyContainerLoot rolls the same table at.
     */
    private static CompletableFuture<?> bags(CachedOutput cache, Path tables) {
        // LegacyBagLootProvider.rows supplies rows shared by every rarity; each roll table filters
        // them by its own weight column.
        JsonArray rows = LegacyBagLootProvider.rows();
        List<CompletableFuture<?>> writes = new ArrayList<>();
        // Each kind yields two files: a wrapper at bags/<path> that draws 8 to 12 times through a
        // loot_table reference, and the roll table that reference names.
        for (LootBagItem.Kind kind : LootBagItem.Kind.values()) {
            JsonObject reference = new JsonObject();
            reference.addProperty("type", "minecraft:loot_table");
            // The reference name must match the roll file written below: thaumcraft:bags/roll_N
            // for bags/roll_N.json.
            reference.addProperty("name", "thaumcraft:bags/roll_" + kind.metadata);
            JsonArray entries = new JsonArray();
            entries.add(reference);
            writes.add(DataProvider.m_253162_(cache, table("minecraft:chest", pool(uniform(8, 12), entries)),
                    tables.resolve("bags/" + kind.path + ".json")));
            writes.add(DataProvider.m_253162_(cache, roll(rows, kind.metadata),
                    tables.resolve("bags/roll_" + kind.metadata + ".json")));
        }
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    /**
     * One pick from the old bag rows ({stack, weights}) at a rarity, weighted by that rarity's
     * column; a zero weight leaves the row out. Books are enchanted at 5 + rarity * 0.75 * (0 to
     * 17), as LegacyLootBags enchants them, stacks flagged precharged_amulet get some vis.
     */
    private static JsonObject roll(JsonArray rows, int rarity) {
        JsonArray entries = new JsonArray();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            // weights is indexed by rarity, so each row needs at least rarity + 1 entries or this
            // throws.
            int weight = row.getAsJsonArray("weights").get(rarity).getAsInt();
            // Leaving the row out, rather than writing weight 0, keeps every entry drawable.
            if (weight == 0) continue;
            JsonObject stack = row.getAsJsonObject("stack");
            JsonArray functions = new JsonArray();
            // A constant count replaces the stack count only when that count is not 1.
            if (stack.get("count").getAsInt() != 1) {
                JsonObject count = function("minecraft:set_count");
                count.add("count", constant(stack.get("count").getAsInt()));
                functions.add(count);
            }
            if (stack.get("item").getAsString().equals("minecraft:book")) {
                JsonObject enchant = state("enchant");
                // Only minecraft:book gets this. Rarity 2 gives a multiplier of 1.5, and rarity 0
                // gives 0.
                enchant.getAsJsonObject("settings").addProperty("multiplier", 0.75f * rarity);
                functions.add(enchant);
            }
            if (stack.has("precharged_amulet") && stack.get("precharged_amulet").getAsBoolean())
                functions.add(state("charge"));
            JsonObject entry = item(stack.get("item").getAsString(), functions);
            entry.addProperty("weight", weight);
            entries.add(entry);
        }
        // Exactly one pick per roll, so the wrapper's 8 to 12 rolls set the number of picks.
        return table("minecraft:chest", pool(constant(1), entries));
    }

    /** The extra tables LegacyEntityDrops, ChampionMobs and LiquidDeathDrops roll on a death. */
    private static CompletableFuture<?> mobBonuses(CachedOutput cache, Path tables) {
        // All four bonus tables go into legacy_mob_bonus.
        Path bonus = tables.resolve("legacy_mob_bonus");
        // A zombie's brain needs a killing player, whom LegacyEntityDrops names only after a
        // recent player hit; a villager's coin needs none.
        JsonObject brain = single("thaumcraft:zombie_brain");
        JsonArray conditions = new JsonArray();
        conditions.add(condition("minecraft:killed_by_player"));
        // The condition sits on the only pool, so without a killing player the brain table drops
        // nothing.
        brain.getAsJsonArray("pools").get(0).getAsJsonObject().add("conditions", conditions);
        // Nothing names what dissolving adds through this table: no pools.
        JsonObject dissolution = new JsonObject();
        dissolution.addProperty("type", "minecraft:entity");
        dissolution.add("pools", new JsonArray());
        // The gold coin table has no condition, so it drops every time it is rolled.
        return CompletableFuture.allOf(
                DataProvider.m_253162_(cache, brain, bonus.resolve("zombie_brain.json")),
                DataProvider.m_253162_(cache, single("thaumcraft:gold_coin"), bonus.resolve("gold_coin.json")),
                DataProvider.m_253162_(cache, champion(), bonus.resolve("champion.json")),
                DataProvider.m_253162_(cache, dissolution, bonus.resolve("dissolution.json")));
    }

    /** One loot bag, one rarity up per looting level, capped at the rare bag. */
    private static JsonObject champion() {
        JsonArray children = new JsonArray();
        LootBagItem.Kind[] kinds = LootBagItem.Kind.values();
        // Children run from the highest rarity down, and minecraft:alternatives takes the first
        // child whose conditions pass. With three kinds and looting 1, the rarity-2 child fails
        // and the rarity-1 child passes. The rarity-0 child has no condition and takes every
        // remaining case.
        for (int rarity = kinds.length - 1; rarity >= 0; rarity--) {
            JsonObject bag = item("thaumcraft:" + kinds[rarity].path, new JsonArray());
            if (rarity > 0) {
                JsonObject looting = new JsonObject();
                looting.addProperty("type", "thaumcraft:looting");
                JsonObject range = new JsonObject();
                // The range has only a minimum, so any looting value at or above rarity passes.
                range.addProperty("min", rarity);
                JsonObject check = condition("minecraft:value_check");
                check.add("value", looting);
                check.add("range", range);
                JsonArray conditions = new JsonArray();
                conditions.add(check);
                bag.add("conditions", conditions);
            }
            children.add(bag);
        }
        JsonObject alternatives = new JsonObject();
        alternatives.addProperty("type", "minecraft:alternatives");
        alternatives.add("children", children);
        JsonArray entries = new JsonArray();
        entries.add(alternatives);
        // One roll, so exactly one bag drops.
        return table("minecraft:entity", pool(constant(1), entries));
    }

    private static JsonObject single(String name) {
        JsonArray entries = new JsonArray();
        entries.add(item(name, new JsonArray()));
        return table("minecraft:entity", pool(constant(1), entries));
    }

    /** One essence holding two of the wisp's own aspect; an unknown aspect drops nothing. */
    private static JsonObject wisp() {
        JsonObject aspect = state("aspect");
        aspect.addProperty("from_entity", true);
        aspect.addProperty("amount", 2);
        JsonArray functions = new JsonArray();
        functions.add(aspect);
        // No count function, so one essence drops per roll.
        JsonArray entries = new JsonArray();
        entries.add(item("thaumcraft:wisp_essence", functions));
        return table("minecraft:entity", pool(constant(1), entries));
    }

    /** 0 to 2 gunpowder plus up to one per looting level, never from summoned bats. */
    private static JsonObject fireBat() {
        // The not_summoned state gates the pool, not the item, so summoned bats drop nothing at
        // all.
        return looted("minecraft:gunpowder", "not_summoned");
    }

    /** Small thaumic slimes leave slime balls like vanilla ones. */
    private static JsonObject thaumicSlime() {
        return looted("minecraft:slime_ball", "small_slime");
    }

    /**
     * Count starts at 0 to 2, and looting_enchant adds 0 to 1 per looting level, so looting 2 adds
     * up to 2 more. The entity_state condition on the pool gates the whole drop by the given state
     * name.
     */
    private static JsonObject looted(String item, String entityState) {
        JsonArray functions = new JsonArray();
        JsonObject count = function("minecraft:set_count");
        count.add("count", uniform(0, 2));
        functions.add(count);
        JsonObject looting = function("minecraft:looting_enchant");
        looting.add("count", uniform(0, 1));
        functions.add(looting);
        JsonArray entries = new JsonArray();
        entries.add(item(item, functions));
        JsonObject pool = pool(constant(1), entries);
        JsonObject condition = new JsonObject();
        condition.addProperty("condition", "thaumcraft:entity_state");
        condition.addProperty("state", entityState);
        JsonArray conditions = new JsonArray();
        conditions.add(condition);
        pool.add("conditions", conditions);
        return table("minecraft:entity", pool);
    }

    /**
     * All mod item operations share the type thaumcraft:item_state and differ by
     * settings.operation. Callers add further keys to the returned settings object, as chest does
     * with base and roll with multiplier.
     */
    private static JsonObject state(String operation) {
        JsonObject function = function("thaumcraft:item_state");
        JsonObject settings = new JsonObject();
        settings.addProperty("operation", operation);
        function.add("settings", settings);
        return function;
    }

    private static JsonObject function(String type) {
        JsonObject function = new JsonObject();
        function.addProperty("function", type);
        return function;
    }

    private static JsonObject condition(String type) {
        JsonObject condition = new JsonObject();
        condition.addProperty("condition", type);
        return condition;
    }

    /**
     * An empty functions array is left out of the entry rather than written empty.
     */
    private static JsonObject item(String name, JsonArray functions) {
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:item");
        entry.addProperty("name", name);
        if (!functions.isEmpty()) entry.add("functions", functions);
        return entry;
    }

    private static JsonObject constant(int value) {
        JsonObject number = new JsonObject();
        number.addProperty("type", "minecraft:constant");
        number.addProperty("value", value);
        return number;
    }

    private static JsonObject pool(JsonElement rolls, JsonArray entries) {
        JsonObject pool = new JsonObject();
        pool.add("rolls", rolls);
        pool.add("entries", entries);
        return pool;
    }

    /**
     * Always exactly one pool; a table with none has to be built by hand, as dissolution is.
     */
    private static JsonObject table(String type, JsonObject pool) {
        JsonObject table = new JsonObject();
        table.addProperty("type", type);
        JsonArray pools = new JsonArray();
        pools.add(pool);
        table.add("pools", pools);
        return table;
    }

    @Override
    public String m_6055_() {
        // Returned as this provider's name in data generation output.
        return "TC4 chest pools and entity loot";
    }
}
