/*
 * Generates block models, blockstates and item models for three lamps, an amber block and an empty
 * lamp_air block, plus block loot tables and two amber crafting recipes, all under the thaumcraft
 * namespace. The single write method builds each JSON object in memory and hands it to the cache
 * with its target path. It collects every returned future and joins them, so the provider finishes
 * only once all writes do. Shared box, blockstate and loot JSON shapes come from
 * UtilityDeviceResources.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public class ArcaneLampResources implements DataProvider {
    /**
     * Only the first column, the registry name used in file paths, is read here. The lamp loop
     * takes rows 0 to 2 by position, so their order must match the texture prefix choice below;
     * the amber row is reached only by the loot loop.
     */
    public static final String[][] IDENTITIES = {
        {"arcane_lamp", "blockMetalDevice", "7"},
        {"growth_lamp", "blockMetalDevice", "8"},
        {"fertility_lamp", "blockMetalDevice", "13"},
        {"amber_block", "blockCosmeticOpaque", "0"}};
    private final PackOutput output;

    public ArcaneLampResources(PackOutput output) { this.output = output; }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        List<CompletableFuture<?>> writes = new ArrayList<>();
        // Models and blockstates go to the resource pack, while loot tables and recipes go to the
        // data pack, both under the thaumcraft folder.
        Path assets = output.m_247566_(PackOutput.Target.RESOURCE_PACK).resolve("thaumcraft");
        Path data = output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft");
        for (int i = 0; i < 3; i++) {
            String name = IDENTITIES[i][0];
            // The row index picks the texture prefix: 0 gives lamp, 1 gives lamp_grow and 2 gives
            // lamp_fert.
            String prefix = i == 0 ? "lamp" : i == 1 ? "lamp_grow" : "lamp_fert";
            for (boolean on : new boolean[] {false, true}) {
                // The arcane lamp has no separate unlit textures.
                String suffix = on || i == 0 ? "" : "_off";
                // For the unlit growth lamp the suffix is _off, giving textures lamp_grow_side_off
                // and lamp_grow_top_off. The top texture is reused for the bottom, and the lit
                // model drops the suffix.
                JsonObject model = UtilityDeviceResources.model(prefix + "_side" + suffix,
                        prefix + "_top" + suffix, prefix + "_top" + suffix);
                JsonArray elements = new JsonArray();
                // The lamp box is inset from the full block, with corners 4,2,4 and 12,14,12
                // against 0,0,0 and 16,16,16 for the amber cube below.
                elements.add(UtilityDeviceResources.cube(4, 2, 4, 12, 14, 12, "side", "top", "bottom", -1));
                model.add("elements", elements);
                writes.add(DataProvider.m_253162_(cache, model,
                        assets.resolve("models/block/" + name + (on ? "_on" : "_off") + ".json")));
            }
            // The active property selects the lit or unlit model, so both model files written
            // above must exist for each lamp.
            writes.add(DataProvider.m_253162_(cache, UtilityDeviceResources.states(Map.of(
                    "active=true", name + "_on", "active=false", name + "_off")),
                    assets.resolve("blockstates/" + name + ".json")));
            // The item model uses the lit variant.
            JsonObject item = new JsonObject();
            item.addProperty("parent", "thaumcraft:block/" + name + "_on");
            writes.add(DataProvider.m_253162_(cache, item,
                    assets.resolve("models/item/" + name + ".json")));
        }
        JsonObject amber = UtilityDeviceResources.model("amberblock", "amberblock_top", "amberblock_top");
        JsonArray elements = new JsonArray();
        elements.add(UtilityDeviceResources.cube(0, 0, 0, 16, 16, 16, "side", "top", "bottom", -1));
        amber.add("elements", elements);
        writes.add(DataProvider.m_253162_(cache, amber, assets.resolve("models/block/amber_block.json")));
        JsonObject item = new JsonObject();
        item.addProperty("parent", "thaumcraft:block/amber_block");
        writes.add(DataProvider.m_253162_(cache, item, assets.resolve("models/item/amber_block.json")));
        writes.add(DataProvider.m_253162_(cache, UtilityDeviceResources.states(Map.of("", "amber_block")),
                assets.resolve("blockstates/amber_block.json")));
        // lamp_air gets an empty model object and a single-variant blockstate, but no item model
        // or loot table.
        writes.add(DataProvider.m_253162_(cache, new JsonObject(), assets.resolve("models/block/lamp_air.json")));
        writes.add(DataProvider.m_253162_(cache, UtilityDeviceResources.states(Map.of("", "lamp_air")),
                assets.resolve("blockstates/lamp_air.json")));
        // Every row, including amber, gets a loot table.
        for (String[] identity : IDENTITIES) {
            writes.add(DataProvider.m_253162_(cache, UtilityDeviceResources.loot(identity[0]),
                    data.resolve("loot_tables/blocks/" + identity[0] + ".json")));
        }
        writes.add(DataProvider.m_253162_(cache, amberRecipe(false), data.resolve("recipes/amber_block.json")));
        writes.add(DataProvider.m_253162_(cache, amberRecipe(true), data.resolve("recipes/amber_from_block.json")));
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    /**
     * With block false, the recipe is a 2 by 2 grid of amber yielding one amber_block. With block
     * true, a single amber_block yields 4 amber, so the pair converts both ways at 4 to 1.
     */
    private static JsonObject amberRecipe(boolean block) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:crafting_shaped");
        json.addProperty("category", "misc");
        JsonArray pattern = new JsonArray();
        pattern.add(block ? "#" : "##");
        if (!block) pattern.add("##");
        json.add("pattern", pattern);
        JsonObject ingredient = new JsonObject();
        ingredient.addProperty("item", "thaumcraft:" + (block ? "amber_block" : "amber"));
        JsonObject key = new JsonObject();
        key.add("#", ingredient);
        json.add("key", key);
        JsonObject result = new JsonObject();
        result.addProperty("item", "thaumcraft:" + (block ? "amber" : "amber_block"));
        result.addProperty("count", block ? 4 : 1);
        json.add("result", result);
        return json;
    }

    @Override
    public String m_6055_() { return "TC4 arcane lamps and amber block"; }
}
