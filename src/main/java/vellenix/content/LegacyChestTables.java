/*
 * Keeps the decoded chest pools keyed by resource location, replaces the whole set on each data
 * reload and clears it when the server stops. require and both fill methods throw for an id that
 * is not loaded, which includes every id before the first reload.
 */
package vellenix.content;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntUnaryOperator;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Container;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public class LegacyChestTables {
    /**
     * The field is volatile, and a reload assigns a fully built immutable map in one step, so
     * readers see either the old set or the new one.
     */
    private static volatile Map<ResourceLocation, LegacyChestContents> tables = Map.of();

    private LegacyChestTables() {
    }

    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new Reload());
    }

    public static void stopped(ServerStoppedEvent event) {
        tables = Map.of();
    }

    public static LegacyChestContents require(ResourceLocation id) {
        LegacyChestContents result = tables.get(id);
        if (result == null) {
            throw new IllegalStateException("Legacy chest pool has not loaded: " + id);
        }
        return result;
    }

    public static void fill(ResourceLocation id, Container inventory, int rounds, IntUnaryOperator random) {
        require(id).fill(inventory, rounds, random);
    }

    public static void fill(ResourceLocation id, Container inventory, int rounds, RandomSource random) {
        require(id).fill(inventory, rounds, random);
    }

    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() {
            super(new Gson(), "legacy_chest_loot");
        }

        /**
         * Files are decoded in sorted key order. A decode failure propagates before the
         * assignment, so the previous tables stay in place. Map.copyOf keeps no particular
         * iteration order, so the sorting affects only the decode order.
         */
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resources, ProfilerFiller profiler) {
            LinkedHashMap<ResourceLocation, LegacyChestContents> loaded = new LinkedHashMap<>();
            files.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(entry -> loaded.put(entry.getKey(),
                            LegacyChestContents.decode(entry.getValue().getAsJsonObject())));
            tables = Map.copyOf(loaded);
        }

        /**
         * Forwards to apply with the same arguments.
         */
        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager resources, ProfilerFiller profiler) {
            apply(files, resources, profiler);
        }
    }
}
