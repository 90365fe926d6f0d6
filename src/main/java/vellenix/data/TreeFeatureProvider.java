/*
 * Builds JSON worldgen definitions for a data pack and hands each one, with its target path, to
 * DataProvider.m_253162_, collecting the returned futures in one list. m_213708_ runs in stages.
 * It first writes the eldritch obelisk structure, its four boss variants and one structure set
 * that lists all five. Then come three surface ruins with a structure set each, nineteen bare
 * configured and placed features, two Forge biome modifiers with one biome tag, and seven tree
 * features placed by heightmap. Every JSON object is built fresh for its file, except that the
 * variants and ruins start as deep copies of the base obelisk object.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public class TreeFeatureProvider implements DataProvider {
    private final PackOutput output;

    public TreeFeatureProvider(PackOutput output) {
        this.output = output;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        List<CompletableFuture<?>> writes = new ArrayList<>();
        // root resolves to thaumcraft/worldgen inside the data pack output; the biome modifier and
        // tag files further down live outside worldgen, so they resolve from the pack output
        // directly.
        Path root = output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft/worldgen");
        JsonObject obelisk = new JsonObject();
        obelisk.addProperty("type", "thaumcraft:eldritch_obelisk");
        obelisk.addProperty("biomes", "#minecraft:is_overworld");
        obelisk.addProperty("step", "surface_structures");
        obelisk.addProperty("terrain_adaptation", "none");
        obelisk.add("spawn_overrides", new JsonObject());
        // The base obelisk is written here with no boss field; the variants below add one only to
        // their own copies.
        writes.add(DataProvider.m_253162_(cache, obelisk, root.resolve("structure/eldritch_obelisk.json")));
        JsonObject set = new JsonObject();
        JsonArray entries = new JsonArray();
        JsonObject entry = new JsonObject();
        entry.addProperty("structure", "thaumcraft:eldritch_obelisk");
        entry.addProperty("weight", 1);
        entries.add(entry);
        // set already holds entries, so members appended in the loop below also appear in the
        // structure set. It ends with five entries of weight 1: the base obelisk plus the four
        // bosses.
        set.add("structures", entries);
        String[] bosses = {"golem", "warden", "crimson", "taint"};
        for (int boss = 0; boss < bosses.length; boss++) {
            // Deep copying keeps the boss number out of the shared obelisk object, which the ruin
            // loop copies again later. The boss value is the array index, so golem gets 0 and
            // taint gets 3.
            JsonObject variant = obelisk.deepCopy();
            variant.addProperty("boss", boss);
            String name = "eldritch_obelisk_" + bosses[boss];
            writes.add(DataProvider.m_253162_(cache, variant, root.resolve("structure/" + name + ".json")));
            JsonObject member = new JsonObject();
            member.addProperty("structure", "thaumcraft:" + name);
            member.addProperty("weight", 1);
            entries.add(member);
        }
        JsonObject placement = new JsonObject();
        placement.addProperty("type", "minecraft:random_spread");
        placement.addProperty("spacing", 32);
        placement.addProperty("separation", 24);
        // Random spread placement needs separation below spacing, and 24 against 32 keeps that.
        placement.addProperty("salt", 5_368_321);
        set.add("placement", placement);
        writes.add(DataProvider.m_253162_(cache, set, root.resolve("structure_set/eldritch_obelisks.json")));
        String[] ruinNames = {"sinister_dungeon", "hilltop_stones", "obsidian_totem"};
        String[] kinds = {"dungeon", "hilltop", "totem"};
        int[] spacings = {24, 12, 6};
        for (int index = 0; index < ruinNames.length; index++) {
            // Each ruin inherits biomes, step, terrain_adaptation and the empty spawn_overrides
            // from the obelisk, which never received a boss field; adding type again replaces the
            // obelisk type.
            JsonObject definition = obelisk.deepCopy();
            definition.addProperty("type", "thaumcraft:surface_ruin");
            definition.addProperty("kind", kinds[index]);
            writes.add(DataProvider.m_253162_(cache, definition, root.resolve("structure/" + ruinNames[index] + ".json")));
            JsonObject structureSet = new JsonObject();
            JsonObject member = new JsonObject();
            member.addProperty("structure", "thaumcraft:" + ruinNames[index]);
            member.addProperty("weight", 1);
            JsonArray members = new JsonArray();
            members.add(member);
            structureSet.add("structures", members);
            JsonObject grid = new JsonObject();
            grid.addProperty("type", "minecraft:random_spread");
            grid.addProperty("spacing", spacings[index]);
            // Separation is half the spacing, floored at 1: 24 gives 12, 12 gives 6, and 6 gives
            // 3.
            grid.addProperty("separation", Math.max(1, spacings[index] / 2));
            // Salts run 5368341, 5368342 and 5368343, so each ruin set gets a distinct salt.
            grid.addProperty("salt", 5_368_341 + index);
            // Only hilltop_stones and obsidian_totem get an exclusion zone tied to the
            // sinister_dungeon set with a chunk count of 1; the dungeon itself, at index 0, has
            // none.
            if (index > 0) {
                JsonObject exclusion = new JsonObject();
                exclusion.addProperty("other_set", "thaumcraft:sinister_dungeon");
                exclusion.addProperty("chunk_count", 1);
                grid.add("exclusion_zone", exclusion);
            }
            structureSet.add("placement", grid);
            writes.add(DataProvider.m_253162_(cache, structureSet, root.resolve("structure_set/" + ruinNames[index] + ".json")));
        }
        // Each of these nineteen names yields a configured feature with an empty config and a
        // placed feature with an empty modifier list, both under the same name.
        for (String feature : List.of("forest_decoration", "forest_ores", "forest_sediments", "forest_vegetation",
                "forest_springs", "forest_pumpkin", "forest_reeds", "forest_small_mushrooms", "forest_lily",
                "forest_flowers", "forest_mushroom", "forest_moss", "forest_understory", "mana_pod",
                "legacy_vegetation", "eldritch_ring", "obsidian_totem", "natural_aura", "taint_decoration")) {
            var configured = new JsonObject();
            configured.addProperty("type", "thaumcraft:" + feature);
            configured.add("config", new JsonObject());
            writes.add(DataProvider.m_253162_(cache, configured, root.resolve("configured_feature/" + feature + ".json")));
            var placed = new JsonObject();
            placed.addProperty("feature", "thaumcraft:" + feature);
            placed.add("placement", new JsonArray());
            writes.add(DataProvider.m_253162_(cache, placed, root.resolve("placed_feature/" + feature + ".json")));
        }
        var injection = new JsonObject();
        injection.addProperty("type", "forge:add_features");
        injection.addProperty("biomes", "#minecraft:is_overworld");
        injection.addProperty("features", "thaumcraft:legacy_vegetation");
        injection.addProperty("step", "vegetal_decoration");
        // This modifier resolves from the data pack output rather than root, so it lands under
        // thaumcraft/forge/biome_modifier.
        writes.add(DataProvider.m_253162_(cache, injection,
                output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft/forge/biome_modifier/legacy_vegetation.json")));
        var rings = new JsonObject();
        rings.addProperty("type", "forge:add_features");
        rings.addProperty("biomes", "#minecraft:is_overworld");
        var naturalBiomes = new JsonArray();
        naturalBiomes.add("#minecraft:is_overworld");
        naturalBiomes.add("#minecraft:is_nether");
        var naturalTag = new JsonObject();
        naturalTag.add("values", naturalBiomes);
        // The natural_aura tag lists the overworld and nether tags as its values; it is built
        // while rings is only partly filled and is written as its own file.
        writes.add(DataProvider.m_253162_(cache, naturalTag,
                output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft/tags/worldgen/biome/natural_aura.json")));
        var allBiomes = new JsonObject();
        allBiomes.addProperty("type", "forge:any");
        // JsonObject keeps one value per key, so this object replaces the overworld tag string set
        // on rings earlier, and the written modifier targets forge:any.
        rings.add("biomes", allBiomes);
        rings.addProperty("features", "thaumcraft:natural_aura");
        rings.addProperty("step", "top_layer_modification");
        writes.add(DataProvider.m_253162_(cache, rings,
                output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft/forge/biome_modifier/eldritch_ring.json")));
        // These seven tree features differ from the earlier loop only in that each placed feature
        // carries a heightmap modifier on WORLD_SURFACE_WG.
        for (String feature : List.of("greatwood_plain", "greatwood", "greatwood_spider", "silverwood",
                "forest_silverwood", "forest_oak", "forest_tree")) {
            var configured = new JsonObject();
            configured.addProperty("type", "thaumcraft:" + feature);
            configured.add("config", new JsonObject());
            writes.add(DataProvider.m_253162_(cache, configured, root.resolve("configured_feature/" + feature + ".json")));
            var placed = new JsonObject();
            placed.addProperty("feature", "thaumcraft:" + feature);
            var modifiers = new JsonArray();
            var heightmap = new JsonObject();
            heightmap.addProperty("type", "minecraft:heightmap");
            heightmap.addProperty("heightmap", "WORLD_SURFACE_WG");
            modifiers.add(heightmap);
            placed.add("placement", modifiers);
            writes.add(DataProvider.m_253162_(cache, placed, root.resolve("placed_feature/" + feature + ".json")));
        }
        // The combined future completes once every file future has; if any of them fails, it
        // completes exceptionally.
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    @Override
    public String m_6055_() {
        return "TC4 configured tree features";
    }

}
