/*
 * Generates three resource-pack JSON files and starts all three writes through
 * DataProvider.m_253162_: two texture .mcmeta sidecars and one block-atlas source list. It returns
 * one future that joins the three writes.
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

public class TCTextureMetadataProvider implements DataProvider {

    private final PackOutput output;

    public TCTextureMetadataProvider(PackOutput output) {
        this.output = output;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // The "animation" section has no fields and is written beside shard_balanced.png.
        JsonObject emptyAnimation = new JsonObject();
        emptyAnimation.add("animation", new JsonObject());

        // Sets blur to true in the texture section for scanscreen.png.
        JsonObject scanLens = new JsonObject();
        JsonObject lensTexture = new JsonObject();
        lensTexture.addProperty("blur", true);
        scanLens.add("texture", lensTexture);

        JsonObject blocksAtlas = new JsonObject();
        JsonArray blocksSources = new JsonArray();
        // Add explicit single sources so these sprites land in the block atlas.
        for (String id : List.of(
                "blocks/woodplain", "blocks/empty",
                "blocks/manapod_stem_0", "blocks/manapod_stem_1", "blocks/manapod_stem_2",
                "blocks/paving_stone_travel", "blocks/paving_stone_warding",
                "items/mana_bean", "models/trunk", "models/table", "models/restable")) {
            // Each id becomes a minecraft:single source naming thaumcraft:<id>, so blocks/empty
            // gives resource thaumcraft:blocks/empty, and ids from the items and models folders
            // are listed the same way.
            JsonObject src = new JsonObject();
            src.addProperty("type", "minecraft:single");
            src.addProperty("resource", "thaumcraft:" + id);
            blocksSources.add(src);
        }
        blocksAtlas.add("sources", blocksSources);

        // The atlas path resolves under the minecraft namespace, while both metadata files resolve
        // under thaumcraft.
        Path base = output.m_247566_(PackOutput.Target.RESOURCE_PACK);
        List<CompletableFuture<?>> futures = new ArrayList<>();
        futures.addAll(List.of(
                DataProvider.m_253162_(cache, emptyAnimation, base.resolve("thaumcraft/textures/item/shard_balanced.png.mcmeta")),
                DataProvider.m_253162_(cache, scanLens, base.resolve("thaumcraft/textures/models/scanscreen.png.mcmeta")),
                DataProvider.m_253162_(cache, blocksAtlas, base.resolve("minecraft/atlases/blocks.json"))
        ));

        // The combined future completes once every write finishes, and it completes exceptionally
        // if any of them does.
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
    }

    @Override
    public String m_6055_() {
        return "TC4 texture metadata and atlas sources";
    }
}
