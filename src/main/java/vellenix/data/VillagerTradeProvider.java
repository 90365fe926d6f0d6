/*
 * Generates villager trade tables for a wizard and a banker profession, plus a job-site tag, and
 * writes them as data-pack JSON. The constructor loads a lookup from legacy item and metadata to
 * current item ids. stack uses that lookup while legacyCandidates builds both trade lists in a
 * fixed order. definition then pairs each trade by position with a level array and adds use
 * limits, experience and price scaling before m_213708_ writes the files.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public class VillagerTradeProvider implements DataProvider {

    private final PackOutput output;
    /**
     * Keys are "family:metadata", e.g. "Thaumcraft:ItemResource:18", mapping to a current item id;
     * a later row with the same key replaces an earlier one.
     */
    private final Map<String,String> items = new LinkedHashMap<>();

    public VillagerTradeProvider(PackOutput output) {
        this.output = output;
        // Each row must hold legacy_item, metadata and item, or construction fails.
        for (JsonElement element : TCItemMappingProvider.definition().getAsJsonArray("items")) {
            JsonObject row = element.getAsJsonObject();
            items.put(row.get("legacy_item").getAsString()+":"+row.get("metadata").getAsInt(),
                    row.get("item").getAsString());
        }
    }

    /**
     * Builds one side of a trade from a family, a min–max count range and an items array with one
     * resolved id per metadata value. Vanilla families resolve to themselves, so
     * stack("minecraft:emerald",1,1,0) gives ["minecraft:emerald"]. Any other family needs a
     * mapping for every metadata, or generation stops with an IllegalStateException.
     */
    private JsonObject stack(String family, int min, int max, int... metadata) {
        JsonObject stack = new JsonObject();
        stack.addProperty("family", family);
        stack.addProperty("min", min); stack.addProperty("max", max);
        JsonArray candidates = new JsonArray();
        for (int meta : metadata) {
            String id = family.startsWith("minecraft:") ? family : items.get(family+":"+meta);
            if (id == null) throw new IllegalStateException("Missing village trade mapping "+family+":"+meta);
            candidates.add(id);
        }
        stack.add("items", candidates);
        return stack;
    }

    /**
     * Trades keep call order, and definition pairs that order with its level array, so inserting
     * or moving a trade shifts the level of every later one.
     */
    private void add(JsonArray trades, JsonObject input, JsonObject output) {
        JsonObject trade = new JsonObject();
        trade.add("buy", input); trade.add("sell", output);
        trades.add(trade);
    }

    /** Legacy shop order and quantities. */
    private JsonObject legacyCandidates() {
        JsonObject root = new JsonObject(); root.addProperty("format",1);
        JsonArray wizard = new JsonArray(); JsonArray banker = new JsonArray();
        JsonObject e = stack("minecraft:emerald",1,1,0);
        add(wizard, stack("Thaumcraft:ItemResource",20,22,18), e);
        add(wizard, e, stack("Thaumcraft:ItemResource",1,1,9));
        add(wizard, stack("Thaumcraft:ItemResource",4,6,3), e);
        add(wizard, e, stack("Thaumcraft:ItemResource",1,1,0));
        add(wizard, stack("Thaumcraft:ItemResource",4,6,6), e);
        add(wizard, e, stack("Thaumcraft:ItemResource",1,1,1));
        add(wizard, stack("Thaumcraft:ItemNuggetChicken",24,31,0), e);
        add(wizard, stack("minecraft:book",4,6,0), stack("Thaumcraft:ItemResource",1,1,9));
        add(wizard, stack("Thaumcraft:ItemNuggetBeef",24,31,0), e);
        add(wizard, e, stack("Thaumcraft:ItemShard",2,3,0,1,2,3,4,5));
        add(wizard, e, stack("Thaumcraft:ItemManaBean",1,2,0));
        for(String item : new String[]{"ItemBathSalts","ItemRingRunic","ItemAmuletVis"})
            add(wizard, stack("minecraft:emerald",5,7,0), stack("Thaumcraft:"+item,1,1,0));
        add(wizard, stack("minecraft:emerald",5,7,0), stack("Thaumcraft:ItemBaubleBlanks",1,1,3,4,5,6,7,8));
        add(banker, stack("Thaumcraft:ItemResource",20,22,18), e);
        // The three arrays are read by the same index and must stay the same length; index 0 pairs
        // 2 to 3 of resource metadata 18 with one arrow.
        String[] bankCurrency = {"arrow","white_wool","paper","book","experience_bottle","glowstone","coal","diamond","iron_ingot"};
        int[] bankMin = {2,6,3,7,16,9,2,22,6}; int[] bankMax={3,8,4,9,20,12,3,24,8};
        for(int i=0;i<bankCurrency.length;i++) add(banker,stack("Thaumcraft:ItemResource",bankMin[i],bankMax[i],18), stack("minecraft:"+bankCurrency[i],1,1,0));
        add(banker,stack("Thaumcraft:ItemResource",10,12,18),stack("Thaumcraft:ItemResource",1,1,2));
        add(banker,stack("Thaumcraft:ItemResource",25,32,18),stack("minecraft:saddle",1,1,0));
        root.add("wizard",wizard); root.add("banker",banker);
        return root;
    }

    /**
     * Wizard has 15 trades and banker 12, matching the two level arrays. Any profession other than
     * "wizard" gets the banker levels, and a name with no trade list makes source null.
     */
    public JsonObject definition(String profession) {
        JsonArray source = legacyCandidates().getAsJsonArray(profession);
        int[] levels = profession.equals("wizard") ? new int[]{1,3,1,2,2,2,1,3,1,3,4,4,5,5,5}
                : new int[]{4,1,2,1,2,4,3,1,5,2,3,5};
        JsonObject root = new JsonObject(); root.addProperty("format",1);
        JsonObject grouped = new JsonObject(); root.add("levels", grouped);
        // All five levels are created up front, so a level without trades still appears as an
        // empty array.
        for(int level=1; level<=5; level++) grouped.add(""+level, new JsonArray());
        for(int i=0;i<source.size();i++) {
            JsonObject trade = source.get(i).deepCopy().getAsJsonObject();
            trade.getAsJsonObject("buy").remove("family"); trade.getAsJsonObject("sell").remove("family");
            int level = levels[i];
            // Levels 1–2 allow 16 uses, 3–4 allow 12 and 5 allows 3. xp is indexed directly by
            // level, with slot 0 unused. The multiplier is 0.05 up to level 3 and 0.2 above.
            // Example: wizard index 9, the shard sale, has level 3, which gives 12 uses, 10 xp and
            // 0.05.
            trade.addProperty("max_uses", level < 3 ? 16 : level < 5 ? 12 : 3);
            trade.addProperty("xp", new int[]{0,2,5,10,15,30}[level]);
            trade.addProperty("price_multiplier", level < 4 ? .05f : .2f);
            grouped.getAsJsonArray(""+level).add(trade);
        }
        return root;
    }

    /**
     * The returned future completes once the two trade files and the tag are all written, and
     * fails if any write fails.
     */
    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        ArrayList<CompletableFuture<?>> writes = new ArrayList<>();
        for(String profession : new String[]{"wizard","banker"})
            writes.add(DataProvider.m_253162_(cache, definition(profession),
                    output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft/villager_trades/"+profession+".json")));
        // With replace false, the values are added to the existing acquirable job site tag rather
        // than overwriting it.
        JsonObject jobSites = new JsonObject(); jobSites.addProperty("replace", false);
        JsonArray values = new JsonArray(); values.add("thaumcraft:wizard"); values.add("thaumcraft:banker");
        jobSites.add("values", values);
        writes.add(DataProvider.m_253162_(cache, jobSites,
                output.m_247566_(PackOutput.Target.DATA_PACK).resolve("minecraft/tags/point_of_interest_type/acquirable_job_site.json")));
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    @Override public String m_6055_() { return "Data-pack villager levels and workplace tags"; }
}
