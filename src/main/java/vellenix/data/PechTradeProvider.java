/*
 * Builds the pech trade pools as one JSON object holding three arrays of entries, and writes it to
 * a single data pack file. definition() creates the arrays, then fills them in a fixed order
 * through add. add records a value and an item stack, and returns that stack so potion and book
 * can attach an NBT string to it. Entry order within each array follows the order of the calls,
 * and m_213708_ just serialises the result of definition().
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

import vellenix.content.CrystalClusterBlock;
import vellenix.content.ShardType;

public class PechTradeProvider implements DataProvider {
    private final PackOutput output;
    public PechTradeProvider(PackOutput output) { this.output = output; }
    public static JsonObject definition() {
        var root = new JsonObject(); var professions = new JsonArray();
        // Index 0 is the forage pool, 1 the mage pool and 2 the archer pool. The List and the
        // three named locals below all refer to these same arrays, so adding through either one
        // changes the output.
        for (int profession = 0; profession < 3; profession++) { professions.add(new JsonArray()); }
        var pools = List.of(professions.get(0).getAsJsonArray(), professions.get(1).getAsJsonArray(), professions.get(2).getAsJsonArray());
        var forage = professions.get(0).getAsJsonArray(); var mage = professions.get(1).getAsJsonArray(); var archer = professions.get(2).getAsJsonArray();
        // Every pool starts with a mana bean at value 1, before any pool-specific entry.
        for (var pool : pools) add(pool, 1, "thaumcraft:mana_bean");
        for (String cluster : new String[]{"iron","gold","cinnabar","copper"}) add(forage, 1, "thaumcraft:"+cluster+"_cluster");
        add(forage,2,"minecraft:blaze_rod"); add(forage,2,"thaumcraft:greatwood_sapling"); potion(forage,2,"strength"); potion(forage,2,"swiftness"); add(forage,3,"minecraft:experience_bottle"); add(forage,3,"thaumcraft:knowledge_fragment"); add(forage,3,"minecraft:golden_apple"); potion(forage,3,"long_strength"); potion(forage,3,"long_night_vision"); add(forage,5,"minecraft:enchanted_golden_apple"); add(forage,4,"thaumcraft:thaumium_pickaxe"); add(forage,5,"thaumcraft:silverwood_sapling"); add(forage,5,"thaumcraft:silverwood_sapling");
        // Only the first add is the loop body: each shard whose metadata is below 6 adds its item
        // at value 1. The statements after it on this line run once.
        for (var shard : ShardType.values()) if (shard.metadata()<6) add(mage,1,"thaumcraft:"+shard.path()); add(mage,1,"thaumcraft:knowledge_fragment"); add(mage,2,"thaumcraft:knowledge_fragment"); potion(mage,2,"regeneration"); potion(mage,2,"long_healing"); book(mage,3,"thaumcraft:haste"); add(mage,3,"minecraft:golden_apple"); potion(mage,3,"strong_regeneration"); potion(mage,3,"strong_healing");
        // This loop covers every shard, adding each one's crystal cluster block at value 4. The
        // rest of the line runs once.
        for (var shard : ShardType.values()) add(mage,4,"thaumcraft:"+CrystalClusterBlock.path(shard)); add(mage,5,"minecraft:enchanted_golden_apple"); book(mage,5,"thaumcraft:repair"); add(mage,5,"thaumcraft:focus_pouch"); add(mage,5,"thaumcraft:focus_pech"); add(mage,5,"thaumcraft:lesser_vis_amulet");
        // Only the first add repeats, producing tallow_candle_0 through tallow_candle_14: fifteen
        // entries at value 1.
        for (int metadata=0;metadata<15;metadata++) add(archer,1,"thaumcraft:tallow_candle_"+metadata); add(archer,2,"minecraft:ghast_tear"); potion(archer,2,"swiftness"); potion(archer,2,"strength"); book(archer,2,"minecraft:power"); add(archer,3,"minecraft:experience_bottle"); add(archer,3,"thaumcraft:knowledge_fragment"); potion(archer,3,"long_invisibility"); potion(archer,3,"strong_regeneration"); add(archer,3,"minecraft:golden_apple"); add(archer,5,"minecraft:enchanted_golden_apple"); add(archer,4,"thaumcraft:thaumium_boots"); add(archer,5,"thaumcraft:runic_ring_lesser"); book(archer,5,"minecraft:flame"); book(archer,5,"minecraft:infinity");
        root.add("professions", professions); return root;
    }
    /**
     * Returns the inner stack object, not the entry, so callers can add further stack properties
     * such as nbt.
     */
    private static JsonObject add(JsonArray pool,int value,String item){var entry=new JsonObject();entry.addProperty("value",value);var stack=new JsonObject();stack.addProperty("item",item);entry.add("stack",stack);pool.add(entry);return stack;}
    /**
     * Wraps the id in a Potion NBT string. long_healing is written as plain healing, so
     * potion(mage,2,"long_healing") yields {Potion:"minecraft:healing"}, while every other id
     * keeps its name.
     */
    private static void potion(JsonArray pool,int value,String id){add(pool,value,"minecraft:potion").addProperty("nbt","{Potion:\"minecraft:"+(id.equals("long_healing")?"healing":id)+"\"}");}
    /**
     * Always stores a single enchantment at level 1, written as a short (1s).
     */
    private static void book(JsonArray pool,int value,String enchantment){add(pool,value,"minecraft:enchanted_book").addProperty("nbt","{StoredEnchantments:[{id:\""+enchantment+"\",lvl:1s}]}");}
    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) { return DataProvider.m_253162_(cache, definition(), this.output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft/pech_trades/default.json")); }
    @Override public String m_6055_() { return "TC4 Pech trading pools"; }
}
