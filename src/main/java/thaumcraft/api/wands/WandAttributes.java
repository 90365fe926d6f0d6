/*
 * Lets addons override rod capacities and cap vis costs. Suppliers register per rod or cap id;
 * refreshServer evaluates them all, validates them and publishes the result as the server's JSON
 * snapshot, while accept installs a snapshot on the client side. Readers pick the snapshot for the
 * current effective side and fall back to the caller's default when an id or aspect is absent.
 */
package thaumcraft.api.wands;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraftforge.fml.util.thread.EffectiveSide;

import vellenix.aspect.TCAspects;
import vellenix.content.WandParts;

public class WandAttributes {
    private static final Map<String, IntSupplier> CAPACITY = new TreeMap<>();
    private static final Map<String, Supplier<Map<String, Float>>> COST = new TreeMap<>();
    /**
     * Both snapshots are replaced whole rather than edited, and volatile makes a replacement
     * visible to other threads.
     */
    private static volatile JsonObject server = new JsonObject();
    private static volatile JsonObject client = new JsonObject();

    private static void owned(String namespace, String id) {
        // The id must start with the namespace and a colon, and the namespace may not be
        // thaumcraft or blank: namespace foo accepts foo:oak but rejects bar:oak.
        if (!id.startsWith(namespace + ":") || namespace.equals("thaumcraft") || namespace.isBlank())
            throw new IllegalArgumentException("Attribute override must own its addon namespace: " + id);
    }

    public static synchronized void registerCapacity(String namespace, String rod, IntSupplier supplier) {
        owned(namespace, rod);
        // Ids must already name a known rod or cap before an override can register.
        WandParts.Rod.require(rod);
        if (CAPACITY.putIfAbsent(rod, Objects.requireNonNull(supplier)) != null)
            throw new IllegalArgumentException("Duplicate rod override " + rod);
    }

    public static synchronized void registerCosts(String namespace, String cap, Supplier<Map<String, Float>> supplier) {
        owned(namespace, cap);
        WandParts.Cap.require(cap);
        if (COST.putIfAbsent(cap, Objects.requireNonNull(supplier)) != null)
            throw new IllegalArgumentException("Duplicate cap override " + cap);
    }

    /**
     * Builds a JSON object with rods mapping id to capacity and caps mapping id to aspect-to-cost
     * rows. Capacities must lie in 1..1000000 and costs be finite in 0..100; any bad value throws
     * before server is assigned, so the previous snapshot stays in place.
     */
    public static synchronized JsonObject refreshServer() {
        JsonObject result = new JsonObject();
        JsonObject rods = new JsonObject();
        JsonObject caps = new JsonObject();
        CAPACITY.forEach((id, supplier) -> {
            int n = supplier.getAsInt();
            if (n < 1 || n > 1000000)
                throw new IllegalArgumentException("Invalid capacity " + id);
            rods.addProperty(id, n);
        });
        COST.forEach((id, supplier) -> {
            JsonObject values = new JsonObject();
            supplier.get().forEach((aspect, cost) -> {
                if (!Float.isFinite(cost) || cost < 0 || cost > 100)
                    throw new IllegalArgumentException("Invalid cost " + id);
                // The key * is allowed as a wildcard; every other key must name a known aspect.
                if (!aspect.equals("*"))
                    TCAspects.catalog().require(aspect);
                values.addProperty(aspect, cost);
            });
            caps.add(id, values);
        });
        result.add("rods", rods);
        result.add("caps", caps);
        server = result;
        // Returns a deep copy, so changes the caller makes do not alter the published server
        // snapshot.
        return result.deepCopy();
    }

    public static void accept(JsonObject values) {
        client = values.deepCopy();
    }

    public static void clearClient() {
        client = new JsonObject();
    }

    private static JsonObject current() {
        return EffectiveSide.get().isServer() ? server : client;
    }

    public static int capacity(String rod, int fallback) {
        JsonObject values = current().getAsJsonObject("rods");
        return values != null && values.has(rod) ? values.get(rod).getAsInt() : fallback;
    }

    public static float cost(String cap, String aspect, float fallback) {
        JsonObject values = current().getAsJsonObject("caps");
        if (values == null || !values.has(cap))
            return fallback;
        JsonObject row = values.getAsJsonObject(cap);
        // Exact aspect first, then the cap's * entry, then the fallback: a row with only *: 0.5
        // gives 0.5 for any aspect.
        return row.has(aspect) ? row.get(aspect).getAsFloat() : row.has("*") ? row.get("*").getAsFloat() : fallback;
    }
}
