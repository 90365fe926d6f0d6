/*
 * Builds three biome definitions and three biome tag files as JSON for the data pack. The run
 * method builds tainted_land inline and takes magical_forest and eerie from static builders. It
 * hands each object, with the cache and a target path, to DataProvider.m_253162_, while spookyTag
 * and forestTag build their tag files the same way from the shared output field. All six futures
 * are joined with CompletableFuture.allOf, so the result completes only after every one has and
 * fails if any fails. Spawn entries are built by the spawn helper, which prefixes each mob with
 * the minecraft namespace.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.util.Mth;

public class TCBiomeProvider implements DataProvider {
    /**
     * Source of the data pack root; run, spookyTag and forestTag each resolve their output paths
     * from it.
     */
    private final PackOutput output;

    public TCBiomeProvider(PackOutput output) {
        this.output = output;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        JsonObject tainted = new JsonObject();
        tainted.addProperty("has_precipitation", true);
        tainted.addProperty("temperature", 0.5D);
        tainted.addProperty("downfall", 0.5D);
        JsonObject effects = new JsonObject();
        // Colours are RGB integers written as JSON numbers; for example, 0x6d4189 is stored as
        // 7160201.
        effects.addProperty("grass_color", 0x6d4189);
        effects.addProperty("foliage_color", 0x7c6d87);
        effects.addProperty("sky_color", 0x7c44ff);
        effects.addProperty("water_color", 0x320779);
        effects.addProperty("water_fog_color", 0x320779);
        effects.addProperty("fog_color", 0xc0d8ff);
        tainted.add("effects", effects);
        JsonObject spawners = new JsonObject();
        JsonArray key = new JsonArray();
        JsonObject bat = new JsonObject();
        bat.addProperty("type", "minecraft:bat");
        bat.addProperty("weight", 10);
        // Equal minCount and maxCount make every bat group exactly eight.
        bat.addProperty("minCount", 8);
        bat.addProperty("maxCount", 8);
        key.add(bat);
        spawners.add("ambient", key);
        tainted.add("spawners", spawners);
        // Empty object: no per-mob spawn cost entries.
        tainted.add("spawn_costs", new JsonObject());
        JsonObject carvers = new JsonObject();
        JsonArray air = new JsonArray();
        air.add("minecraft:cave");
        air.add("minecraft:canyon");
        carvers.add("air", air);
        tainted.add("carvers", carvers);
        JsonArray features = new JsonArray();
        // The features array holds one entry per generation step. Eleven steps are emitted, all
        // empty except index 9, which holds the single taint decoration feature.
        for (int i = 0; i < 11; i++) {
            JsonArray step = new JsonArray();
            if (i == 9) {
                step.add("thaumcraft:taint_decoration");
            }
            features.add(step);
        }
        tainted.add("features", features);
        // All three biome files land under the thaumcraft namespace's worldgen/biome folder of the
        // data pack root.
        Path root = output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft/worldgen/biome");
        return CompletableFuture.allOf(
                DataProvider.m_253162_(cache, tainted, root.resolve("tainted_land.json")),
                DataProvider.m_253162_(cache, magicalForest(), root.resolve("magical_forest.json")),
                DataProvider.m_253162_(cache, eerie(), root.resolve("eerie.json")),
                spookyTag(cache),
                forestTag(cache, "is_overworld"),
                forestTag(cache, "is_forest")
        );
    }

    private CompletableFuture<?> spookyTag(CachedOutput cache) {
        JsonObject tag = new JsonObject();
        // With replace set to false, entries from other packs in the same forge is_spooky tag are
        // merged rather than overwritten.
        tag.addProperty("replace", false);
        JsonArray values = new JsonArray();
        values.add("thaumcraft:eerie");
        tag.add("values", values);
        return DataProvider.m_253162_(cache, tag,
                output.m_247566_(PackOutput.Target.DATA_PACK).resolve("forge/tags/worldgen/biome/is_spooky.json"));
    }

    private CompletableFuture<?> forestTag(CachedOutput cache, String name) {
        JsonObject tag = new JsonObject();
        tag.addProperty("replace", false);
        JsonArray values = new JsonArray();
        values.add("thaumcraft:magical_forest");
        tag.add("values", values);
        // The values array is already attached to tag, so adding here still reaches the JSON that
        // is written. is_overworld lists magical_forest then tainted_land, while is_forest lists
        // magical_forest only.
        if (name.equals("is_overworld")) {
            values.add("thaumcraft:tainted_land");
        }
        return DataProvider.m_253162_(cache, tag,
                output.m_247566_(PackOutput.Target.DATA_PACK).resolve("minecraft/tags/worldgen/biome/" + name + ".json"));
    }

    private static JsonObject eerie() {
        JsonObject biome = new JsonObject();
        biome.addProperty("has_precipitation", true);
        biome.addProperty("temperature", 0.5D);
        biome.addProperty("downfall", 0.5D);
        JsonObject effects = new JsonObject();
        effects.addProperty("grass_color", 0x404840);
        effects.addProperty("foliage_color", 0x405340);
        effects.addProperty("sky_color", 0x222299);
        effects.addProperty("water_color", 0x2e535f);
        effects.addProperty("water_fog_color", 0x2e535f);
        effects.addProperty("fog_color", 0xc0d8ff);
        biome.add("effects", effects);
        JsonObject spawners = new JsonObject();
        JsonArray creature = new JsonArray();
        spawn(creature, "bat", 3, 1, 1);
        spawners.add("creature", creature);
        JsonArray monsters = new JsonArray();
        // Each of these five hostile mobs gets weight 100 in groups of exactly four.
        for (String mob : List.of("spider", "zombie", "skeleton", "creeper", "slime")) {
            spawn(monsters, mob, 100, 4, 4);
        }
        // Entries are appended in call order with no merging, so a mob named twice appears as two
        // separate spawn entries, each with its own weight.
        spawn(monsters, "enderman", 10, 1, 4);
        spawn(monsters, "witch", 5, 1, 1);
        spawn(monsters, "witch", 8, 1, 1);
        spawn(monsters, "enderman", 4, 1, 1);
        spawners.add("monster", monsters);
        JsonArray ambient = new JsonArray();
        spawn(ambient, "bat", 10, 8, 8);
        spawners.add("ambient", ambient);
        JsonArray water = new JsonArray();
        spawn(water, "squid", 10, 4, 4);
        spawners.add("water_creature", water);
        biome.add("spawners", spawners);
        biome.add("spawn_costs", new JsonObject());
        // Unlike the other two biomes, eerie has no carvers and an empty features array with no
        // generation steps.
        biome.add("carvers", new JsonObject());
        biome.add("features", new JsonArray());
        return biome;
    }

    private static JsonObject magicalForest() {
        JsonObject biome = new JsonObject();
        biome.addProperty("has_precipitation", true);
        biome.addProperty("temperature", 0.7D);
        biome.addProperty("downfall", 0.6D);
        JsonObject effects = new JsonObject();
        effects.addProperty("grass_color", 0x55FF81);
        effects.addProperty("foliage_color", 0x66FFC5);
        // Sky tint derived from the biome temperature (0.7 / 3)
        float climate = 0.23333333F;
        // Worked: 0.62222224 - 0.23333333 * 0.05 gives about 0.6105556, and 0.5 + 0.23333333 * 0.1
        // gives about 0.5233333. So Mth.m_14169_ receives (0.6105556, 0.5233333, 1.0), and its int
        // result is stored as sky_color.
        effects.addProperty("sky_color", Mth.m_14169_(0.62222224F - climate * 0.05F, 0.5F + climate * 0.1F, 1.0F));
        // 0x77EE has a zero high byte, that is 0x0077EE, and is stored as 30702.
        effects.addProperty("water_color", 0x77EE);
        effects.addProperty("water_fog_color", 0x77EE);
        effects.addProperty("fog_color", 0xc0d8ff);
        biome.add("effects", effects);
        JsonObject spawners = new JsonObject();
        JsonArray creature = new JsonArray();
        spawn(creature, "sheep", 12, 4, 4);
        spawn(creature, "pig", 10, 4, 4);
        spawn(creature, "chicken", 10, 4, 4);
        spawn(creature, "cow", 8, 4, 4);
        spawn(creature, "wolf", 2, 1, 3);
        spawn(creature, "horse", 2, 1, 3);
        spawners.add("creature", creature);
        JsonArray monsters = new JsonArray();
        for (String mob : List.of("spider", "zombie", "skeleton", "creeper", "slime")) {
            spawn(monsters, mob, 100, 4, 4);
        }
        spawn(monsters, "enderman", 10, 1, 4);
        spawn(monsters, "witch", 5, 1, 1);
        spawn(monsters, "witch", 3, 1, 1);
        spawn(monsters, "enderman", 3, 1, 1);
        spawners.add("monster", monsters);
        JsonArray ambient = new JsonArray();
        spawn(ambient, "bat", 10, 8, 8);
        spawners.add("ambient", ambient);
        JsonArray water = new JsonArray();
        spawn(water, "squid", 10, 4, 4);
        spawners.add("water_creature", water);
        biome.add("spawners", spawners);
        biome.add("spawn_costs", new JsonObject());
        JsonObject carvers = new JsonObject();
        JsonArray air = new JsonArray();
        air.add("minecraft:cave");
        air.add("minecraft:canyon");
        carvers.add("air", air);
        biome.add("carvers", carvers);
        JsonArray features = new JsonArray();
        // Uses the same eleven-step layout as tainted_land, with forest_decoration at index 9
        // instead.
        for (int i = 0; i < 11; i++) {
            JsonArray step = new JsonArray();
            if (i == 9) {
                step.add("thaumcraft:forest_decoration");
            }
            features.add(step);
        }
        biome.add("features", features);
        return biome;
    }

    /**
     * mob must be a bare path such as sheep, because the helper adds the minecraft: prefix itself;
     * a namespaced id would end up with two prefixes.
     */
    private static void spawn(JsonArray target, String mob, int weight, int minimum, int maximum) {
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:" + mob);
        entry.addProperty("weight", weight);
        entry.addProperty("minCount", minimum);
        entry.addProperty("maxCount", maximum);
        target.add(entry);
    }

    @Override
    public String m_6055_() {
        return "TC4 dynamic biome definitions";
    }
}
