/*
 * Builds three JSON documents for a fixed-time dimension with no skylight, and writes them into
 * the data pack under the thaumcraft namespace: a dimension type, a dimension whose flat generator
 * points at a single biome, and that biome. m_213708_ builds all three objects in memory before it
 * starts any write. The dimension refers to its type and biome by the same ids the other two files
 * are saved under, so the three paths and ids must change together.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public class OuterLandsProvider implements DataProvider {
    private final PackOutput output;
    public OuterLandsProvider(PackOutput output) { this.output = output; }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // Dimension type settings: the world spans 128 blocks up from y 0, with the same logical
        // height. Time stays at 6000, and beds, respawn anchors and raids are all disabled.
        var type = new JsonObject(); type.addProperty("ultrawarm", false); type.addProperty("natural", false); type.addProperty("coordinate_scale", 1); type.addProperty("has_skylight", false); type.addProperty("has_ceiling", false); type.addProperty("has_raids", false); type.addProperty("ambient_light", 0); type.addProperty("fixed_time", 6000); type.addProperty("piglin_safe", false); type.addProperty("bed_works", false); type.addProperty("respawn_anchor_works", false); type.addProperty("min_y", 0); type.addProperty("height", 128); type.addProperty("logical_height", 128); type.addProperty("infiniburn", "#minecraft:infiniburn_overworld"); type.addProperty("effects", "thaumcraft:outer_lands"); type.addProperty("monster_spawn_block_light_limit", 7);
        // Monster spawning uses block light levels drawn uniformly from 0 to 7 inclusive. The
        // value is stored as a nested uniform provider rather than a plain number.
        var light = new JsonObject(); light.addProperty("type", "minecraft:uniform"); var bounds = new JsonObject(); bounds.addProperty("min_inclusive", 0); bounds.addProperty("max_inclusive", 7); light.add("value", bounds); type.add("monster_spawn_light_level", light);
        var dimension = new JsonObject(); dimension.addProperty("type", "thaumcraft:outer_lands");
        var generator = new JsonObject(); generator.addProperty("type", "minecraft:flat");
        // The flat generator gets an empty layer list and no structure overrides, with lakes and
        // features turned off, so the generator itself supplies no layers.
        var settings = new JsonObject(); settings.addProperty("biome", "thaumcraft:outer_lands"); settings.addProperty("lakes", false); settings.addProperty("features", false); settings.add("layers", new JsonArray()); settings.add("structure_overrides", new JsonArray()); generator.add("settings", settings); dimension.add("generator", generator);
        var biome = new JsonObject(); biome.addProperty("has_precipitation", false); biome.addProperty("temperature", .5); biome.addProperty("downfall", .5); var effects = new JsonObject(); effects.addProperty("sky_color", 0x000000); effects.addProperty("fog_color", 0xA080A0); effects.addProperty("water_color", 0x3F76E4); effects.addProperty("water_fog_color", 0x050533); biome.add("effects", effects);
        // Each of the two monster ids becomes a spawner entry with weight 1 and a group size of
        // exactly one. Spawn costs, carvers and features are left empty.
        var monsters = new JsonArray(); for(String id:new String[]{"inhabited_zombie","eldritch_guardian"}){var spawn=new JsonObject();spawn.addProperty("type","thaumcraft:"+id);spawn.addProperty("weight",1);spawn.addProperty("minCount",1);spawn.addProperty("maxCount",1);monsters.add(spawn);} var spawners=new JsonObject();spawners.add("monster",monsters);biome.add("spawners",spawners);biome.add("spawn_costs",new JsonObject());biome.add("carvers",new JsonObject());biome.add("features",new JsonArray());
        var root = this.output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft");
        // allOf completes only after all three writes finish, and fails if any of them fails, so
        // the caller sees one future for the whole provider.
        return CompletableFuture.allOf(DataProvider.m_253162_(cache,type,root.resolve("dimension_type/outer_lands.json")),DataProvider.m_253162_(cache,dimension,root.resolve("dimension/outer_lands.json")),DataProvider.m_253162_(cache,biome,root.resolve("worldgen/biome/outer_lands.json")));
    }
    @Override public String m_6055_() { return "TC4 Outer Lands dimension and biome"; }
}
