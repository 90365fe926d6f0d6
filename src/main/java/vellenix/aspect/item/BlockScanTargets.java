package vellenix.aspect.item;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.recipe.RecipeAspects;
import vellenix.aspect.sync.ServerAspectData;

/**
 * Server-side holder of the block_scan_targets data: which item identity each block state scans
 * as.
 */
public class BlockScanTargets {
    /**
     * Volatile so lookups can read it without a lock while reload and stop replace it.
     */
    private static volatile BlockScanMapping mapping;

    private BlockScanTargets() {}

    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new Reload());
    }

    public static void stopped(ServerStoppedEvent event) {
        // After this, mapping() and target() throw until the next reload.
        mapping = null;
    }

    /**
     * Throws before the first reload and after the server stops.
     */
    public static BlockScanMapping mapping() {
        // Read once into a local, so a concurrent stop cannot null it between the check and the
        // return.
        BlockScanMapping current = mapping;
        if (current == null) throw new IllegalStateException("Block scan data has not loaded");
        return current;
    }

    public static Optional<BlockScanMapping.Target> target(BlockState state) {
        return mapping().resolve(ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString(), properties(state));
    }

    /**
     * Every property of the state by name, with its value in serialized form ("x", "true", "3").
     */
    public static Map<String, String> properties(BlockState state) {
        // Keyed by property name. Matching compares by key, so the sorted order only keeps
        // iteration stable.
        TreeMap<String, String> result = new TreeMap<>();
        for (Property<?> property : state.m_61147_()) result.put(property.m_61708_(), value(state, property));
        return result;
    }

    /**
     * The type parameter ties the value to its property, which a Property<?> alone cannot express
     * for the serializing call.
     */
    private static <T extends Comparable<T>> String value(BlockState state, Property<T> property) {
        return property.m_6940_(state.m_61143_(property));
    }

    /**
     * A picked modern item maps back to the target's legacy key (checked by the debug verify), so
     * it scans with the item's own aspects, editor overrides included. Targets without an item
     * use the legacy object of their picked key.
     */
    public static AspectAmounts aspects(BlockScanMapping.Target target) {
        if (target.modernItem() != null) {
            ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(target.modernItem())));
            // An item without aspects gives an empty bag, not an empty Optional.
            return ItemStackAspects.resolve(stack).orElseGet(AspectAmounts::new);
        }
        // With validated mappings this branch always has a legacy key, since rules with neither
        // side are rejected.
        AspectAmounts object = RecipeAspects.object(target.legacyKey());
        return new StackAspectBonuses(TCAspects.catalog()).apply(object, null, null, List.of());
    }

    /**
     * Legacy targets hash like the old item; item-only targets hash like the item stack.
     */
    public static int hash(BlockScanMapping.Target target) {
        // A legacy key takes precedence even when the target also names an item.
        if (target.legacyKey() != null) return LegacyItemMappings.identity().scanHash(target.legacyKey());
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(target.modernItem())));
        // Fallback example: item "minecraft:stone" hashes as "minecraft:stone:-1".hashCode().
        return ItemStackAspects.scanHash(stack).orElse((target.modernItem() + ":-1").hashCode());
    }

    /**
     * Strict: the first rule naming an unknown block, a property or value the block does not have,
     * or an unknown item fails the whole mapping.
     */
    public static void validate(BlockScanMapping mapping) {
        for (BlockScanMapping.Rule rule : mapping.rules()) {
            String problem = problem(rule);
            // The message carries the rule's record text, so the failing entry can be found.
            if (problem != null) throw new IllegalArgumentException(problem + ": " + rule);
        }
    }

    /**
     * Lenient: unreadable files and invalid rules are skipped with a warning, and the valid rules
     * are kept in file order.
     */
    public static BlockScanMapping validatedMapping(Map<ResourceLocation, JsonElement> files) {
        ArrayList<BlockScanMapping.Rule> rules = new ArrayList<>();
        // Rule order follows the map's iteration order; Reload passes a TreeMap, so ids are
        // sorted.
        files.forEach((id, json) -> {
            BlockScanMapping decoded;
            try {
                decoded = BlockScanMapping.decode(json);
            } catch (RuntimeException error) {
                VelleNix.LOGGER.warn("Skipping block scan file {}: {}", id, error.getMessage());
                return;
            }
            for (BlockScanMapping.Rule rule : decoded.rules()) {
                String problem = problem(rule);
                if (problem == null) rules.add(rule);
                else VelleNix.LOGGER.warn("Skipping block scan rule in {}: {}", id, problem);
            }
        });
        return new BlockScanMapping(rules);
    }

    private static String problem(BlockScanMapping.Rule rule) {
        // Checked first, so the registry lookup below always finds a block.
        if (!AspectRegistryTargets.block(rule.block())) return "Unknown block " + rule.block();
        Block block = ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse(rule.block()));
        for (Map.Entry<String, String> entry : rule.properties().entrySet()) {
            Property<?> property = block.m_49965_().m_61081_(entry.getKey());
            // Catches a property the block does not have (null) and a value it cannot take (empty
            // result).
            if (property == null || property.m_6215_(entry.getValue()).isEmpty())
                return "Invalid property " + entry.getKey() + "=" + entry.getValue() + " for " + rule.block();
        }
        BlockScanMapping.Target target = rule.target();
        if (target.modernItem() == null && target.legacyKey() == null) return "Empty scan target";
        // Only the item side is checked against the registry; a legacy key is not validated here.
        if (target.modernItem() != null && !AspectRegistryTargets.item(target.modernItem()))
            return "Unknown item " + target.modernItem();
        return null;
    }

    /**
     * Files are read in id order, so the first-match order does not depend on pack iteration.
     */
    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() { super(new Gson(), "block_scan_targets"); }
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            TreeMap<ResourceLocation, JsonElement> sorted = new TreeMap<>(files);
            // Invalid data never throws here, so every reload replaces the mapping. The volatile
            // write publishes only the fully built mapping.
            mapping = validatedMapping(sorted);
            ServerAspectData.capture("block_scan_targets", sorted);
            VelleNix.LOGGER.info("Loaded {} block scan rules", mapping.rules().size());
        }
    }
}
