package vellenix.aspect.item;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.sync.ServerAspectData;

/**
 * Server-side holder of the explicit block aspects from the block_aspects data files, plus the
 * table added by advanced inference.
 */
public class BlockAspects {
    /**
     * Volatile so resolve() can read it without the lock, while reload, inference and stop replace
     * it.
     */
    private static volatile BlockAspectTable table;
    /**
     * Read and written only under the class lock.
     */
    private static Map<ResourceLocation, JsonElement> authoredFiles = Map.of();

    private BlockAspects() {}

    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new Reload());
    }

    public static synchronized void stopped(ServerStoppedEvent event) {
        table = null;
        authoredFiles = Map.of();
    }

    /**
     * Rebuilds from the authored files plus the inferred table, so each call replaces the previous
     * inferred table instead of stacking onto it.
     */
    public static synchronized void inference(JsonElement inferred) {
        TreeMap<ResourceLocation, JsonElement> files = new TreeMap<>(authoredFiles);
        // This id sorts among the authored ids, and an authored file with the same id is replaced
        // by the inferred one.
        files.put(ResourceLocation.parse("thaumcraft:advanced_inference"), inferred);
        // The table is built before the field is assigned. If the inferred data throws, the
        // previous table stays and capture is not called.
        table = new BlockAspectTable(files.values(), TCAspects.catalog(), AspectRegistryTargets::block);
        ServerAspectData.capture("block_aspects", files);
    }

    /**
     * Throws before the first reload and after the server stops.
     */
    public static Optional<AspectAmounts> resolve(BlockState state) {
        // Read once into a local, so a concurrent stop cannot null it between the check and the
        // lookup.
        BlockAspectTable current = table;
        if (current == null) throw new IllegalStateException("Block aspect data has not loaded");
        return current.resolve(ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString(), BlockScanTargets.properties(state));
    }

    /**
     * Files are applied in id order, so rules from several files always come out in the same
     * order.
     */
    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() { super(new Gson(), "block_aspects"); }
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            TreeMap<ResourceLocation, JsonElement> sorted = new TreeMap<>(files);
            // Built outside the lock, so parsing does not hold up inference(). If it throws, the
            // previous table and files stay.
            BlockAspectTable loaded = new BlockAspectTable(sorted.values(), TCAspects.catalog(), AspectRegistryTargets::block);
            // Table and files change together, so inference() never pairs a new table with old
            // authored files.
            synchronized (BlockAspects.class) {
                table = loaded;
                // Kept so a later inference() call can rebuild from the same authored data.
                authoredFiles = Map.copyOf(sorted);
            }
            ServerAspectData.capture("block_aspects", sorted);
            VelleNix.LOGGER.info("Loaded {} explicit block aspect rules", loaded.rules().size());
        }
    }
}
