/*
 * Data provider that writes JSON for five elemental tool item models and for the elemental mining
 * loot modifier with its entry in Forge's global list. For each row of IDENTITIES it also writes a
 * block model, a blockstate, an item model and a block loot table. Every write is collected, and
 * the returned future completes when all of them do. The tool models are all copies of one
 * handheld pickaxe model with only layer0 changed.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

/** Data-generated assets for the elemental tools, their loot modifier and the two bore block identities. */
public class ArcaneBoreResources implements DataProvider {
    /**
     * Rows of three strings; this provider reads only the first, used as the block, model and loot
     * table name.
     */
    public static final String[][] IDENTITIES = {
        {"arcane_bore_base", "blockWoodenDevice", "4"},
        {"arcane_bore", "blockWoodenDevice", "5"}
    };
    private final PackOutput output;

    public ArcaneBoreResources(PackOutput output) { this.output = output; }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        var writes = new ArrayList<CompletableFuture<?>>();
        var assets = output.m_247566_(PackOutput.Target.RESOURCE_PACK).resolve("thaumcraft");
        // The pickaxe model is the template, and it is queued unchanged before any copy is edited.
        JsonObject pick = new JsonObject(); pick.addProperty("parent", "minecraft:item/handheld");
        JsonObject textures = new JsonObject(); textures.addProperty("layer0", "thaumcraft:item/elementalpick");
        pick.add("textures", textures);
        writes.add(DataProvider.m_253162_(cache, pick, assets.resolve("models/item/elemental_pickaxe.json")));
        // Copies are deep, so replacing layer0 never changes the pickaxe object already queued.
        JsonObject hoe = pick.deepCopy();
        hoe.getAsJsonObject("textures").addProperty("layer0", "thaumcraft:item/elementalhoe");
        writes.add(DataProvider.m_253162_(cache, hoe, assets.resolve("models/item/elemental_hoe.json")));
        for (String tool : List.of("axe", "shovel", "sword")) {
            JsonObject model = pick.deepCopy();
            model.getAsJsonObject("textures").addProperty("layer0", "thaumcraft:item/elemental" + tool);
            writes.add(DataProvider.m_253162_(cache, model, assets.resolve("models/item/elemental_" + tool + ".json")));
        }
        JsonObject modifier = new JsonObject();
        modifier.addProperty("type", "thaumcraft:elemental_mining");
        modifier.add("conditions", new JsonArray());
        writes.add(DataProvider.m_253162_(cache, modifier, output.m_247566_(PackOutput.Target.DATA_PACK)
            .resolve("thaumcraft/loot_modifiers/elemental_mining.json")));
        JsonObject globalModifiers = new JsonObject();
        // With replace set to false, Forge merges this entry with global modifier lists from other
        // packs instead of overriding them.
        globalModifiers.addProperty("replace", false);
        JsonArray modifierEntries = new JsonArray();
        modifierEntries.add("thaumcraft:elemental_mining");
        globalModifiers.add("entries", modifierEntries);
        writes.add(DataProvider.m_253162_(cache, globalModifiers,
            output.m_247566_(PackOutput.Target.DATA_PACK).resolve("forge/loot_modifiers/global_loot_modifiers.json")));
        for (String[] identity : IDENTITIES) {
            String name = identity[0];
            // Block models carry only a particle texture.
            JsonObject model = new JsonObject(); JsonObject texture = new JsonObject();
            texture.addProperty("particle", "thaumcraft:blocks/woodplain"); model.add("textures", texture);
            writes.add(DataProvider.m_253162_(cache, model, assets.resolve("models/block/" + name + ".json")));
            // The blockstate is built from a single pair that maps the empty key to this
            // identity's name.
            writes.add(DataProvider.m_253162_(cache, UtilityDeviceResources.states(Map.of("", name)),
                assets.resolve("blockstates/" + name + ".json")));
            JsonObject item = new JsonObject(); item.addProperty("parent", "builtin/entity");
            // The item model gets its own copy of the texture object rather than sharing the block
            // model's.
            item.add("textures", texture.deepCopy());
            JsonObject display = new JsonObject();
            // Each display context sets a rotation, a translation and a uniform scale; gui, for
            // instance, has rotation [30, 225, 0], no translation and scale 0.625 on all axes. The
            // two third-person hands match, while the first-person hands differ by 180 degrees of
            // Y rotation.
            display.add("gui", transform(new double[]{30, 225, 0}, new double[]{0, 0, 0}, 0.625));
            display.add("ground", transform(new double[]{0, 0, 0}, new double[]{0, 3, 0}, 0.25));
            display.add("fixed", transform(new double[]{0, 0, 0}, new double[]{0, 0, 0}, 0.5));
            display.add("thirdperson_righthand", transform(new double[]{75, 45, 0}, new double[]{0, 2.5, 0}, 0.375));
            display.add("thirdperson_lefthand", transform(new double[]{75, 45, 0}, new double[]{0, 2.5, 0}, 0.375));
            display.add("firstperson_righthand", transform(new double[]{0, 45, 0}, new double[]{0, 0, 0}, 0.4));
            display.add("firstperson_lefthand", transform(new double[]{0, 225, 0}, new double[]{0, 0, 0}, 0.4));
            item.add("display", display);
            writes.add(DataProvider.m_253162_(cache, item, assets.resolve("models/item/" + name + ".json")));
            writes.add(DataProvider.m_253162_(cache, UtilityDeviceResources.loot(name), output.m_247566_(PackOutput.Target.DATA_PACK)
                .resolve("thaumcraft/loot_tables/blocks/" + name + ".json")));
        }
        // Completes when every queued write has completed.
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }
    /**
     * Expands the single scale into three equal components.
     */
    private static JsonObject transform(double[] rotation, double[] translation, double scale) {
        JsonObject object = new JsonObject(); object.add("rotation", vector(rotation));
        object.add("translation", vector(translation)); object.add("scale", vector(new double[]{scale, scale, scale}));
        return object;
    }

    private static JsonArray vector(double[] values) {
        JsonArray array = new JsonArray(); for (double value : values) array.add(value); return array;
    }
    /**
     * Name the data generator reports for this provider.
     */
    @Override public String m_6055_() { return "TC4 arcane bore resources"; }
}
