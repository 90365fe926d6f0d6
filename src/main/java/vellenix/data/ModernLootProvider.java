package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

/**
 * Turns the old weighted chest pools into loot tables and writes the entity tables that need the
 * mod's own loot functions and conditions (see ModernLoot).
 */
public class ModernLootProvider implements DataProvider {
    private final PackOutput output;

    public ModernLootProvider(PackOutput output) {
        this.output = output;
    }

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
        JsonArray entries = new JsonArray();
        for (JsonElement element : legacy.getAsJsonArray("entries")) {
            JsonObject row = element.getAsJsonObject();
            JsonObject stack = row.getAsJsonObject("stack");
            JsonArray functions = new JsonArray();
            int minimum = row.get("min").getAsInt(), maximum = row.get("max").getAsInt();
            if (maximum > minimum || minimum != 1) {
                JsonObject count = function("minecraft:set_count");
                count.add("count", uniform(minimum, maximum));
                functions.add(count);
            }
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
        return table("minecraft:chest", pool(rolls, entries));
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        Path tables = output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft/loot_tables");
        return CompletableFuture.allOf(
                // Old dungeon chests took eight picks from the pool.
                DataProvider.m_253162_(cache, chest(LegacyDungeonLootProvider.definition(), uniform(8, 8)),
                        tables.resolve("chests/dungeon.json")),
                DataProvider.m_253162_(cache, wisp(), tables.resolve("entities/wisp.json")),
                DataProvider.m_253162_(cache, fireBat(), tables.resolve("entities/fire_bat.json")),
                DataProvider.m_253162_(cache, thaumicSlime(), tables.resolve("entities/thaumic_slime.json")));
    }

    /** One essence holding two of the wisp's own aspect; an unknown aspect drops nothing. */
    private static JsonObject wisp() {
        JsonObject aspect = state("aspect");
        aspect.addProperty("from_entity", true);
        aspect.addProperty("amount", 2);
        JsonArray functions = new JsonArray();
        functions.add(aspect);
        JsonArray entries = new JsonArray();
        entries.add(item("thaumcraft:wisp_essence", functions));
        return table("minecraft:entity", pool(constant(1), entries));
    }

    /** 0 to 2 gunpowder plus up to one per looting level, never from summoned bats. */
    private static JsonObject fireBat() {
        return looted("minecraft:gunpowder", "not_summoned");
    }

    /** Small thaumic slimes leave slime balls like vanilla ones. */
    private static JsonObject thaumicSlime() {
        return looted("minecraft:slime_ball", "small_slime");
    }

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
        return "TC4 chest pools and entity loot";
    }
}
