/*
 * Generates one block model JSON during data generation. m_213708_ resolves the models folder
 * under the resource-pack output, builds the model with support(), and passes it to the
 * DataProvider save helper, whose future the generator waits on. support() builds a single cuboid
 * whose six faces share one texture variable, and vector() turns coordinates into JSON arrays.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

/**
 * Writes the stand-alone model the client loads by name but no block or item owns: the workbench
 * charger's extended support.
 */
public class ModernVisualDataProvider implements DataProvider {
    private final PackOutput output;

    public ModernVisualDataProvider(PackOutput output) {
        this.output = output;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // The model id therefore becomes thaumcraft:block/charger_support, the name the client
        // loads.
        Path models = output.m_247566_(PackOutput.Target.RESOURCE_PACK).resolve("thaumcraft/models");
        return DataProvider.m_253162_(cache, support(), models.resolve("block/charger_support.json"));
    }

    /** A post reaching down from the charger into the container below it. */
    private static JsonObject support() {
        JsonObject model = new JsonObject();
        JsonObject textures = new JsonObject();
        textures.addProperty("support", "minecraft:block/iron_block");
        textures.addProperty("particle", "minecraft:block/iron_block");
        model.add("textures", textures);
        JsonObject post = new JsonObject();
        // Model units are sixteenths of a block: 6 to 10 gives a centred post 4 wide, and y from
        // -6 to 1 is 7 tall, with 6 of those below the block's own floor.
        post.add("from", vector(6, -6, 6));
        post.add("to", vector(10, 1, 10));
        JsonObject faces = new JsonObject();
        // Faces without uv take their texture area from the element bounds, so all six only need
        // the texture reference.
        for (String side : new String[]{"north", "east", "south", "west", "up", "down"}) {
            JsonObject face = new JsonObject();
            face.addProperty("texture", "#support");
            faces.add(side, face);
        }
        post.add("faces", faces);
        JsonArray elements = new JsonArray();
        elements.add(post);
        model.add("elements", elements);
        return model;
    }

    private static JsonArray vector(int x, int y, int z) {
        JsonArray vector = new JsonArray();
        vector.add(x);
        vector.add(y);
        vector.add(z);
        return vector;
    }

    @Override
    public String m_6055_() {
        return "TC4 standalone client models";
    }
}
