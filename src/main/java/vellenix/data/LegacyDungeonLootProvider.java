/*
 * Builds the dungeon chest pool as a JSON object whose entries array holds, per item, a stack
 * object with the item id, plus min and max counts and a weight. The pool is written to
 * thaumcraft/legacy_chest_loot/dungeon.json in the data pack target. definition() fixes every row
 * in code, and add() creates each row and returns it so the caller can attach an extra flag.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

import vellenix.content.ElementalRingType;

/** Emits the old ordinary dungeon chest pool. */
public class LegacyDungeonLootProvider implements DataProvider {
    private final PackOutput output;

    public LegacyDungeonLootProvider(PackOutput output) {
        this.output = output;
    }

    /** Returns the dungeon chest pool with its min, max and weight per entry. */
    public static JsonObject definition() {
        JsonArray entries = new JsonArray();
        // Each call reads as item, min, max, weight; for example, iron ingots drop 1 to 4 at
        // weight 10, while diamond horse armor drops exactly 1 at weight 1.
        add(entries, "minecraft:saddle", 1, 1, 10);
        add(entries, "minecraft:iron_ingot", 1, 4, 10);
        add(entries, "minecraft:bread", 1, 1, 10);
        add(entries, "minecraft:wheat", 1, 4, 10);
        add(entries, "minecraft:gunpowder", 1, 4, 10);
        add(entries, "minecraft:string", 1, 4, 10);
        add(entries, "minecraft:bucket", 1, 1, 10);
        add(entries, "minecraft:golden_apple", 1, 1, 1);
        add(entries, "minecraft:redstone", 1, 4, 10);
        add(entries, "minecraft:music_disc_13", 1, 1, 10);
        add(entries, "minecraft:music_disc_cat", 1, 1, 10);
        add(entries, "minecraft:name_tag", 1, 1, 10);
        add(entries, "minecraft:golden_horse_armor", 1, 1, 2);
        add(entries, "minecraft:iron_horse_armor", 1, 1, 5);
        add(entries, "minecraft:diamond_horse_armor", 1, 1, 1);
        // random_book is set on the row itself, not on its stack object.
        add(entries, "minecraft:enchanted_book", 1, 1, 1).addProperty("random_book", true);
        // Loot bags sit in this pool too, each grouped with items that share its count range and
        // weight: common 1 to 3 at weight 5, uncommon 1 to 2 at 4, rare exactly 1 at 1.
        for (String item : new String[] {"common_loot_bag", "thaumium_ingot", "amber"}) {
            add(entries, "thaumcraft:" + item, 1, 3, 5);
        }
        for (String item : new String[] {"uncommon_loot_bag", "mundane_amulet", "mundane_ring", "mundane_belt", "knowledge_fragment"}) {
            add(entries, "thaumcraft:" + item, 1, 2, 4);
        }
        for (String item : new String[] {"rare_loot_bag", "thaumonomicon", "thaumium_sword", "thaumium_pickaxe",
                "thaumium_axe", "thaumium_hoe", "runic_ring_lesser"}) {
            add(entries, "thaumcraft:" + item, 1, 1, 1);
        }
        // One single-item row per ElementalRingType constant, all at weight 1.
        for (ElementalRingType type : ElementalRingType.values()) {
            add(entries, "thaumcraft:" + type.path(), 1, 1, 1);
        }
        // Unlike random_book, precharged_amulet goes on the nested stack object, reached through
        // getAsJsonObject("stack").
        add(entries, "thaumcraft:lesser_vis_amulet", 1, 1, 1)
                .getAsJsonObject("stack").addProperty("precharged_amulet", true);
        JsonObject root = new JsonObject();
        root.add("entries", entries);
        return root;
    }

    /** Appends one legacy entry and returns its row JSON object for optional extra data. */
    private static JsonObject add(JsonArray entries, String item, int minimum, int maximum, int weight) {
        JsonObject stack = new JsonObject();
        stack.addProperty("item", item);
        JsonObject row = new JsonObject();
        row.add("stack", stack);
        row.addProperty("min", minimum);
        row.addProperty("max", maximum);
        row.addProperty("weight", weight);
        entries.add(row);
        return row;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // The pool needs no baseline file, so no IOException can arise here and the write future
        // is returned directly.
        return DataProvider.m_253162_(cache, definition(),
                output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft/legacy_chest_loot/dungeon.json"));
    }

    @Override
    public String m_6055_() {
        return "TC4 old dungeon chest pool";
    }
}
