/*
 * Reads the loot table JSON shipped under data/thaumcraft/loot_tables from the test classpath and
 * checks its shape without rolling it. draws sums each pool's fewest and most stacks, following
 * loot_table entries into the referenced table; entries lists a pool's item names with their
 * weights. Each bag kind is compared against the rows of LegacyBagLootProvider, filtered by the
 * kind's metadata column. The mob bonus tables are checked for their single item entries, the
 * killed-by-player condition, the champion's looting-graded bag choice and a dissolution table
 * that yields nothing.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import vellenix.data.LegacyBagLootProvider;

/** The bag and mob bonus tables as shipped (the stand-in reads no loot tables): their pools, roll counts and entries. */
class ShippedBagAndMobBonusTablesTest {
    /**
     * A path with no shipped file gives a null stream, and building the reader on it throws
     * NullPointerException.
     */
    private static JsonObject table(String path) throws Exception {
        try (var reader = new InputStreamReader(ShippedBagAndMobBonusTablesTest.class.getResourceAsStream(
                "/data/thaumcraft/loot_tables/" + path + ".json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Fewest and most stacks one roll gives: rolls times one stack per item, a referenced table's own count. */
    private static int[] draws(String path) throws Exception {
        // total holds {fewest, most}. Each pool adds its smallest entry yield times its minimum
        // rolls to the first, and its largest entry yield times its maximum rolls to the second.
        int[] total = {0, 0};
        for (JsonElement element : table(path).getAsJsonArray("pools")) {
            JsonObject pool = element.getAsJsonObject(), rolls = pool.getAsJsonObject("rolls");
            // Every pool must be unconditional, otherwise fixed bounds could not be summed.
            assertEquals(null, pool.get("conditions"), path);
            // Starting at {MAX_VALUE, 0} lets the first entry set both bounds.
            int[] each = {Integer.MAX_VALUE, 0};
            for (JsonElement entry : pool.getAsJsonArray("entries")) {
                JsonObject object = entry.getAsJsonObject();
                // A loot_table entry recurses into the named table, with the thaumcraft: prefix
                // cut off so the name becomes a path. Any other entry counts as one stack.
                int[] one = object.get("type").getAsString().equals("minecraft:loot_table")
                        ? draws(object.get("name").getAsString().substring("thaumcraft:".length())) : new int[] {1, 1};
                each = new int[] {Math.min(each[0], one[0]), Math.max(each[1], one[1])};
            }
            // Rolls are either one fixed value or a min/max range. For example, a pool of
            // single-item entries with rolls 8 to 12 adds {8, 12}.
            total[0] += each[0] * rolls.get(rolls.has("value") ? "value" : "min").getAsInt();
            total[1] += each[1] * rolls.get(rolls.has("value") ? "value" : "max").getAsInt();
        }
        return total;
    }

    /**
     * Labels each entry as name*weight, and a missing weight prints as null. An object with
     * children, such as a grouped entry, is read from children instead of entries.
     */
    private static List<String> entries(JsonObject pool) {
        List<String> names = new ArrayList<>();
        for (JsonElement entry : pool.getAsJsonArray(pool.has("children") ? "children" : "entries"))
            names.add(entry.getAsJsonObject().get("name").getAsString() + "*" + entry.getAsJsonObject().get("weight"));
        return names;
    }

    @Test
    void eachBagDrawsEightToTwelveFromItsRarityOfTheOldBagRows() throws Exception {
        JsonArray rows = LegacyBagLootProvider.rows();
        for (LootBagItem.Kind kind : LootBagItem.Kind.values()) {
            // Every bag kind, following its references, yields between 8 and 12 stacks.
            assertArrayEquals(new int[] {8, 12}, draws("bags/" + kind.path), kind.path);
            List<String> expected = new ArrayList<>();
            for (JsonElement row : rows) {
                // The kind's metadata picks its column in each row's weights. Rows weighted 0 for
                // that kind are left out, and the order must match the first pool of that kind's
                // roll table.
                int weight = row.getAsJsonObject().getAsJsonArray("weights").get(kind.metadata).getAsInt();
                if (weight > 0) expected.add(row.getAsJsonObject().getAsJsonObject("stack").get("item").getAsString() + "*" + weight);
            }
            assertEquals(expected, entries(table("bags/roll_" + kind.metadata).getAsJsonArray("pools").get(0).getAsJsonObject()));
        }
    }

    @Test
    void mobBonusesGiveTheBrainTheCoinOneBagOrNothing() throws Exception {
        JsonObject brain = table("legacy_mob_bonus/zombie_brain").getAsJsonArray("pools").get(0).getAsJsonObject();
        // The brain pool holds only the brain with no weight.
        assertEquals(List.of("thaumcraft:zombie_brain*null"), entries(brain));
        // The pool's first condition must be killed_by_player.
        assertEquals("minecraft:killed_by_player", brain.getAsJsonArray("conditions").get(0).getAsJsonObject().get("condition").getAsString());
        assertArrayEquals(new int[] {1, 1}, draws("legacy_mob_bonus/gold_coin"));
        assertEquals(List.of("thaumcraft:gold_coin*null"), entries(table("legacy_mob_bonus/gold_coin").getAsJsonArray("pools").get(0).getAsJsonObject()));
        JsonObject champion = table("legacy_mob_bonus/champion").getAsJsonArray("pools").get(0).getAsJsonObject();
        // The champion pool rolls exactly once.
        assertEquals(1, champion.getAsJsonObject("rolls").get("value").getAsInt());
        JsonObject bags = champion.getAsJsonArray("entries").get(0).getAsJsonObject();
        assertEquals(List.of("thaumcraft:rare_loot_bag*null", "thaumcraft:uncommon_loot_bag*null", "thaumcraft:common_loot_bag*null"), entries(bags));
        // One rarity up per looting level: the rare bag from looting 2, the uncommon from 1, else the common.
        for (int rarity = 2; rarity > 0; rarity--) {
            // children[0] is the rare bag, which needs a looting minimum of 2, and children[1] is
            // the uncommon bag, which needs 1. The common bag at index 2 is the fallback, and its
            // conditions are not checked.
            JsonObject check = bags.getAsJsonArray("children").get(2 - rarity).getAsJsonObject().getAsJsonArray("conditions").get(0).getAsJsonObject();
            assertEquals("thaumcraft:looting", check.getAsJsonObject("value").get("type").getAsString());
            assertEquals(rarity, check.getAsJsonObject("range").get("min").getAsInt());
        }
        // Both bounds are zero, so the dissolution table never adds a stack.
        assertArrayEquals(new int[] {0, 0}, draws("legacy_mob_bonus/dissolution"));
    }
}
