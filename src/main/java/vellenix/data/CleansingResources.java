/*
 * Writes client assets for bath salts, sanity soap, the tallow block and purifying water, a loot
 * table for the tallow block, and an entry adding both purifying fluids to the vanilla water fluid
 * tag. Each JSON object is built in place and passed to the cache with its path. The write futures
 * are collected and joined into the single returned future.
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

/** Models, blockstates, loot and fluid tag for the cleansing items, tallow block and purifying water. */
public class CleansingResources implements DataProvider {
    /**
     * This provider never reads the table; the paths below name the same ids directly.
     */
    public static final String[][] IDENTITIES = {
            {"bath_salts", "ItemBathSalts", "0"},
            {"sanity_soap", "ItemSanitySoap", "0"},
            {"tallow_block", "blockCosmeticSolid", "5"},
            {"purifying_water", "blockFluidPure", "0"}};

    private final PackOutput output;

    public CleansingResources(PackOutput output) {
        this.output = output;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        List<CompletableFuture<?>> writes = new ArrayList<>();
        Path assets = output.m_247566_(PackOutput.Target.RESOURCE_PACK).resolve("thaumcraft");
        // Each pair holds an item id and then a texture name, so sanity_soap uses the soap
        // texture. Both get flat generated item models.
        for (String[] value : new String[][] {
                {"bath_salts", "bath_salts"}, {"sanity_soap", "soap"}}) {
            JsonObject item = new JsonObject();
            item.addProperty("parent", "minecraft:item/generated");
            JsonObject textures = new JsonObject();
            textures.addProperty("layer0", "thaumcraft:item/" + value[1]);
            item.add("textures", textures);
            writes.add(DataProvider.m_253162_(cache, item,
                    assets.resolve("models/item/" + value[0] + ".json")));
        }
        for (String name : List.of("tallow_block", "purifying_water")) {
            JsonObject model = new JsonObject();
            JsonObject textures = new JsonObject();
            if (name.equals("tallow_block")) {
                // Column model with separate side and end textures.
                model.addProperty("parent", "minecraft:block/cube_column");
                textures.addProperty("side", "thaumcraft:block/tallowblock");
                textures.addProperty("end", "thaumcraft:block/tallowblock_top");
            } else {
                // The fluid block model has only a particle texture and no parent, so it defines
                // no geometry.
                textures.addProperty("particle", "thaumcraft:block/fluidpure");
            }
            model.add("textures", textures);
            writes.add(DataProvider.m_253162_(cache, model,
                    assets.resolve("models/block/" + name + ".json")));
            JsonObject states = new JsonObject();
            JsonObject variants = new JsonObject();
            JsonObject variant = new JsonObject();
            variant.addProperty("model", "thaumcraft:block/" + name);
            // The empty variant key applies this one model to every state of the block.
            variants.add("", variant);
            states.add("variants", variants);
            writes.add(DataProvider.m_253162_(cache, states,
                    assets.resolve("blockstates/" + name + ".json")));
            JsonObject item = new JsonObject();
            // The parent starts as the block model. For purifying_water the lines below replace it
            // with cube_all, because a Gson JsonObject keeps one value per key.
            item.addProperty("parent", "thaumcraft:block/" + name);
            if (name.equals("purifying_water")) {
                // The fluid item shows a translucent cube of the fluid texture.
                item.addProperty("parent", "minecraft:block/cube_all");
                JsonObject itemTextures = new JsonObject();
                itemTextures.addProperty("all", "thaumcraft:block/fluidpure");
                item.add("textures", itemTextures);
                item.addProperty("render_type", "minecraft:translucent");
            }
            writes.add(DataProvider.m_253162_(cache, item,
                    assets.resolve("models/item/" + name + ".json")));
        }
        // Builds one pool of one roll that drops the tallow block itself only if it survives an
        // explosion. The other ids get no loot table here.
        JsonObject loot = new JsonObject();
        loot.addProperty("type", "minecraft:block");
        JsonArray pools = new JsonArray();
        JsonObject pool = new JsonObject();
        pool.addProperty("rolls", 1);
        JsonArray entries = new JsonArray();
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:item");
        entry.addProperty("name", "thaumcraft:tallow_block");
        entries.add(entry);
        pool.add("entries", entries);
        JsonArray conditions = new JsonArray();
        JsonObject survive = new JsonObject();
        survive.addProperty("condition", "minecraft:survives_explosion");
        conditions.add(survive);
        pool.add("conditions", conditions);
        pools.add(pool);
        loot.add("pools", pools);
        writes.add(DataProvider.m_253162_(cache, loot,
                output.m_247566_(PackOutput.Target.DATA_PACK)
                        .resolve("thaumcraft/loot_tables/blocks/tallow_block.json")));
        // Adds both purifying fluids to the vanilla water tag.
        JsonObject waterTag = new JsonObject();
        JsonArray fluids = new JsonArray();
        fluids.add("thaumcraft:purifying_water");
        fluids.add("thaumcraft:flowing_purifying_water");
        waterTag.add("values", fluids);
        writes.add(DataProvider.m_253162_(cache, waterTag,
                output.m_247566_(PackOutput.Target.DATA_PACK)
                        .resolve("minecraft/tags/fluids/water.json")));
        // The joined future completes once every write has completed, and it fails if any one of
        // them fails.
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    @Override
    public String m_6055_() { return "TC4 cleansing resources"; }
}
