/*
 * Wraps three vanilla village structure definitions in a thaumcraft:legacy_village structure and
 * generates a wizard tower chest loot table in two forms. m_213708_ reads each village JSON from
 * the classpath, unwraps it if it is already wrapped, and moves it under delegate. It then hands
 * the result to DataProvider.m_253162_ at the same relative path. Next it builds a legacy list of
 * ten item entries and passes it both as-is and through ModernLootProvider.chest. An IOException
 * turns the whole result into a failed future.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public class VillageResourcesProvider implements DataProvider {
    private final PackOutput output;

    public VillageResourcesProvider(PackOutput output) {
        this.output = output;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        List<CompletableFuture<?>> writes = new ArrayList<>();
        try {
            for (String biome : new String[]{"plains", "desert", "savanna"}) {
                String path = "data/minecraft/worldgen/structure/village_" + biome + ".json";
                // requireNonNull throws NullPointerException for a missing resource, and the
                // IOException handler below does not catch that exception.
                try (InputStream stream = Objects.requireNonNull(getClass().getClassLoader().getResourceAsStream(path));
                     InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                    JsonObject original = JsonParser.parseReader(reader).getAsJsonObject();
                    // Unwrapping an already wrapped file first keeps repeated runs from nesting
                    // one wrapper inside another.
                    if (original.has("type") && original.get("type").getAsString().equals("thaumcraft:legacy_village"))
                        original = original.getAsJsonObject("delegate");
                    // The delegate loses its own type key, so only the wrapper carries one.
                    original.remove("type");
                    JsonObject wrapper = new JsonObject();
                    wrapper.addProperty("type", "thaumcraft:legacy_village");
                    wrapper.add("delegate", original);
                    // path already begins with data/, so it resolves from the path m_245114_
                    // returns rather than from the data pack target.
                    writes.add(DataProvider.m_253162_(cache, wrapper, output.m_245114_().resolve(path)));
                }
            }
            JsonObject root = new JsonObject();
            JsonArray entries = new JsonArray();
            root.add("entries", entries);
            String[] items = {"minecraft:glowstone_dust", "minecraft:glass_bottle", "minecraft:gold_nugget",
                    "minecraft:fire_charge", "minecraft:skeleton_skull", "thaumcraft:knowledge_fragment",
                    "thaumcraft:alumentum", "thaumcraft:nitor", "thaumcraft:thaumium_ingot",
                    "thaumcraft:thaumonomicon"};
            // max and weights match items by index and must have the same length. For example,
            // index 1 gives glass_bottle a count of 1 to 5 with weight 10. The weights sum to 81,
            // so knowledge_fragment and thaumonomicon each carry 20 of 81.
            int[] max = {3, 5, 3, 1, 1, 3, 1, 1, 2, 1};
            int[] weights = {3, 10, 5, 5, 3, 20, 5, 5, 5, 20};
            for (int i = 0; i < items.length; i++) {
                JsonObject row = new JsonObject();
                JsonObject stack = new JsonObject();
                stack.addProperty("item", items[i]);
                row.add("stack", stack);
                row.addProperty("min", 1);
                row.addProperty("max", max[i]);
                row.addProperty("weight", weights[i]);
                entries.add(row);
            }
            writes.add(DataProvider.m_253162_(cache, root, output.m_247566_(PackOutput.Target.DATA_PACK)
                    .resolve("thaumcraft/legacy_chest_loot/wizard_tower.json")));
            // The same entry list goes to ModernLootProvider.chest together with uniform(4, 8).
            writes.add(DataProvider.m_253162_(cache, ModernLootProvider.chest(root, ModernLootProvider.uniform(4, 8)),
                    output.m_247566_(PackOutput.Target.DATA_PACK)
                    .resolve("thaumcraft/loot_tables/chests/wizard_tower.json")));
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        } catch (IOException exception) {
            // Futures already collected in writes are not part of this result; only the exception
            // is reported.
            return CompletableFuture.failedFuture(exception);
        }
    }

    @Override
    public String m_6055_() {
        return "Legacy village building integration and wizard chest";
    }

}
