/*
 * Generates block and item models, blockstates and loot tables for a levitator and an arcane ear.
 * m_213708_ assembles model JSON from static helpers. model sets the parent, cutout render type
 * and the side, top, bottom and particle textures. cube adds one box with per-face texture
 * references, and states maps blockstate keys to block models. loot builds a block loot table for
 * each name in IDENTITIES. Each tree goes to DataProvider.m_253162_ with a path under the resource
 * pack or data pack output, and the futures are joined at the end.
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

public class UtilityDeviceResources implements DataProvider {
    /**
     * Each row holds three strings; this file reads only the first, which names the loot table
     * file and the dropped item.
     */
    public static final String[][] IDENTITIES = {
            {"levitator", "blockLifter", "0"},
            {"arcane_ear", "blockWoodenDevice", "1"}
    };
    private final PackOutput output;

    public UtilityDeviceResources(PackOutput output) {
        this.output = output;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        List<CompletableFuture<?>> writes = new ArrayList<>();
        Path assets = output.m_247566_(PackOutput.Target.RESOURCE_PACK).resolve("thaumcraft");
        // The bottom texture is the same one the arcane ear uses for its bottom.
        JsonObject lifter = model("lifterside", "liftertop", "arcaneearbottom");
        JsonArray base = new JsonArray();
        // A tint of -1 omits tintindex, so this full-block cube carries no tint index.
        base.add(cube(0, 0, 0, 16, 16, 16, "side", "top", "bottom", -1));
        lifter.add("elements", base);
        writes.add(DataProvider.m_253162_(cache, lifter, assets.resolve("models/block/levitator.json")));
        // The item model starts as a copy of the block model, so the glow texture and inner boxes
        // added next stay out of the lifter object.
        JsonObject inventory = lifter.deepCopy();
        inventory.getAsJsonObject("textures").addProperty("glow", "thaumcraft:block/animatedglow");
        // Both glow boxes sit 0.16 inside the block on x and z. The first spans y 14.4 to 15.84
        // with tint index 0, and the second spans y 1.6 to 14.4 with tint index 1, so the two
        // layers carry separate tint indices.
        inventory.getAsJsonArray("elements").add(cube(.16, 14.4, .16, 15.84, 15.84, 15.84, "glow", "glow", "glow", 0));
        inventory.getAsJsonArray("elements").add(cube(.16, 1.6, .16, 15.84, 14.4, 15.84, "glow", "glow", "glow", 1));
        writes.add(DataProvider.m_253162_(cache, inventory, assets.resolve("models/item/levitator.json")));
        // An empty variant key makes the single levitator model apply to every block state.
        writes.add(DataProvider.m_253162_(cache, states(Map.of("", "levitator")),
                assets.resolve("blockstates/levitator.json")));
        for (boolean powered : new boolean[]{false, true}) {
            String suffix = powered ? "on" : "off";
            // Only side and top switch between the on and off textures; the bottom stays
            // arcaneearbottom in both states.
            JsonObject ear = model("arcaneearside" + suffix, "arcaneeartop" + suffix, "arcaneearbottom");
            ear.getAsJsonObject("textures").addProperty("bell_side", "thaumcraft:block/arcaneearbellside");
            ear.getAsJsonObject("textures").addProperty("bell_top", "thaumcraft:block/arcaneearbelltop");
            JsonArray parts = new JsonArray();
            // A base slab 3 pixels tall, then a column 8 pixels wide on x and z reaching the top
            // of the block.
            parts.add(cube(0, 0, 0, 16, 3, 16, "side", "top", "bottom", -1));
            parts.add(cube(4, 3, 4, 12, 16, 12, "side", "top", "bottom", -1));
            // Each row is from x, y, z then to x, y, z in pixels, in pairs, one pair per side of
            // the column: an outer plate from y 8 to 16 and a narrower inner plate from y 8 to 15.
            // On the north side, for example, the plates span z 1 to 3 and z 3 to 4.
            double[][] bell = {
                    {4, 8, 1, 12, 16, 3}, {5, 8, 3, 11, 15, 4}, {1, 8, 4, 3, 16, 12}, {3, 8, 5, 4, 15, 11},
                    {4, 8, 13, 12, 16, 15}, {5, 8, 12, 11, 15, 13}, {13, 8, 4, 15, 16, 12}, {12, 8, 5, 13, 15, 11}
            };
            // Bell boxes use bell_top for both their up and down faces.
            for (double[] box : bell)
                parts.add(cube(box[0], box[1], box[2], box[3], box[4], box[5], "bell_side", "bell_top", "bell_top", -1));
            ear.add("elements", parts);
            writes.add(DataProvider.m_253162_(cache, ear, assets.resolve("models/block/arcane_ear_" + suffix + ".json")));
        }
        // The powered property chooses between the two ear models written in the loop above.
        writes.add(DataProvider.m_253162_(cache, states(Map.of(
                "powered=false", "arcane_ear_off",
                "powered=true", "arcane_ear_on")), assets.resolve("blockstates/arcane_ear.json")));
        JsonObject item = new JsonObject();
        // The item reuses the powered ear model as its parent.
        item.addProperty("parent", "thaumcraft:block/arcane_ear_on");
        writes.add(DataProvider.m_253162_(cache, item, assets.resolve("models/item/arcane_ear.json")));
        // One block loot table per IDENTITIES row, written under the data pack and named after the
        // row's first column.
        for (String[] identity : IDENTITIES) {
            writes.add(DataProvider.m_253162_(cache, loot(identity[0]), output.m_247566_(PackOutput.Target.DATA_PACK)
                    .resolve("thaumcraft/loot_tables/blocks/" + identity[0] + ".json")));
        }
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    /**
     * Each texture name is prefixed with thaumcraft:block/, and the particle texture reuses the
     * side texture.
     */
    static JsonObject model(String side, String top, String bottom) {
        JsonObject model = new JsonObject();
        model.addProperty("parent", "minecraft:block/block");
        model.addProperty("render_type", "minecraft:cutout");
        JsonObject textures = new JsonObject();
        textures.addProperty("side", "thaumcraft:block/" + side);
        textures.addProperty("top", "thaumcraft:block/" + top);
        textures.addProperty("bottom", "thaumcraft:block/" + bottom);
        textures.addProperty("particle", "thaumcraft:block/" + side);
        model.add("textures", textures);
        return model;
    }

    /**
     * Builds one element spanning from (x, y, z) to (xx, yy, zz). Down faces take bottom, up faces
     * take top, and the four horizontal faces take side, each as a #-prefixed reference to a
     * texture variable of the model. A negative tint leaves tintindex out, while zero or more sets
     * it.
     */
    static JsonObject cube(double x, double y, double z, double xx, double yy, double zz,
                           String side, String top, String bottom, int tint) {
        JsonObject cube = new JsonObject();
        cube.add("from", vector(x, y, z));
        cube.add("to", vector(xx, yy, zz));
        JsonObject faces = new JsonObject();
        for (String face : List.of("down", "up", "north", "south", "west", "east")) {
            JsonObject data = new JsonObject();
            data.addProperty("texture", "#" + (face.equals("down") ? bottom : face.equals("up") ? top : side));
            if (tint >= 0) data.addProperty("tintindex", tint);
            faces.add(face, data);
        }
        cube.add("faces", faces);
        return cube;
    }

    /**
     * Turns the given numbers into a JSON array in argument order.
     */
    private static JsonArray vector(double... values) {
        JsonArray result = new JsonArray();
        for (double value : values) result.add(value);
        return result;
    }

    /**
     * Each map key becomes a variant whose model is thaumcraft:block/ plus the value; an empty map
     * yields an empty variants object.
     */
    static JsonObject states(Map<String, String> entries) {
        JsonObject result = new JsonObject();
        JsonObject variants = new JsonObject();
        entries.forEach((key, model) -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("model", "thaumcraft:block/" + model);
            variants.add(key, entry);
        });
        result.add("variants", variants);
        return result;
    }

    /**
     * Builds one pool with one roll and a single item entry guarded by survives_explosion; for
     * example, levitator drops thaumcraft:levitator.
     */
    static JsonObject loot(String name) {
        JsonObject result = new JsonObject();
        result.addProperty("type", "minecraft:block");
        JsonObject pool = new JsonObject();
        pool.addProperty("rolls", 1);
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:item");
        entry.addProperty("name", "thaumcraft:" + name);
        JsonArray entries = new JsonArray();
        entries.add(entry);
        pool.add("entries", entries);
        JsonObject condition = new JsonObject();
        condition.addProperty("condition", "minecraft:survives_explosion");
        JsonArray conditions = new JsonArray();
        conditions.add(condition);
        pool.add("conditions", conditions);
        JsonArray pools = new JsonArray();
        pools.add(pool);
        result.add("pools", pools);
        return result;
    }

    @Override
    public String m_6055_() {
        return "TC4 arcane ear and levitator resources";
    }
}
