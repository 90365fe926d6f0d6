/*
 * Holds the weighted loot pools ("junk", "treasure", "fish") for golem fishing, loaded from a
 * data-pack JSON definition on each resource reload. decode checks the JSON and builds immutable
 * lists of validated entries, and the reload listener swaps them into one volatile map. select
 * draws a weighted entry from a named pool, then applies the entry's random damage and optional
 * enchanting.
 */
package vellenix.content;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AddReloadListenerEvent;

public class GolemFishingLoot {
    public record Entry(ItemStack stack, int weight, float damage, boolean enchant) {
        /**
         * The stack is copied on the way in and again by the accessor, so callers can never change
         * the stored template. Damage must be a finite fraction in 0..1 and, when nonzero, must
         * come to at least one point of the stack's max damage.
         */
        public Entry(ItemStack stack, int weight, float damage, boolean enchant) {
            stack = stack.m_41777_();
            if (stack.m_41619_() || weight <= 0 || !Float.isFinite(damage) || damage < 0 || damage > 1 || damage > 0 && (int)(stack.m_41776_()*damage) < 1) throw new IllegalArgumentException("Invalid golem fishing reward");
            this.stack = stack; this.weight = weight; this.damage = damage; this.enchant = enchant;
        }
        @Override public ItemStack stack() { return stack.m_41777_(); }
    }
    /**
     * A reload swaps in a new map as a whole, so each select reads one consistent snapshot. Before
     * the first reload the map is empty and select throws.
     */
    private static volatile Map<String, List<Entry>> pools = Map.of();
    private GolemFishingLoot() {}
    public static Map<String, List<Entry>> decode(JsonObject json) {
        var decoded = new HashMap<String, List<Entry>>();
        for (var key : List.of("junk", "treasure", "fish")) {
            // Weights are summed in a long so the check below can reject totals above
            // Integer.MAX_VALUE, which keeps the int sum in select from overflowing.
            var entries = new ArrayList<Entry>(); long total = 0;
            for (var element : json.getAsJsonArray(key)) {
                var object = element.getAsJsonObject();
                var entry = new Entry(LegacyLootTemplates.decode(object.getAsJsonObject("stack")), object.get("weight").getAsInt(), object.get("damage").getAsFloat(), object.get("enchant").getAsBoolean());
                entries.add(entry); total += entry.weight();
            }
            // Each of the three pools must be present and non-empty, or the whole definition is
            // rejected.
            if (entries.isEmpty() || total > Integer.MAX_VALUE) throw new IllegalArgumentException("Invalid golem fishing pool "+key);
            decoded.put(key, List.copyOf(entries));
        }
        return Map.copyOf(decoded);
    }
    public static ItemStack select(String pool, RandomSource random) {
        var entries = pools.get(pool); if (entries == null) throw new IllegalStateException("Missing golem fishing pool "+pool);
        // value falls in [0, total). The loop subtracts each weight until value is below the
        // current one; with weights 3 and 5 and value 4, the first entry is skipped (4 − 3 = 1)
        // and the second is chosen.
        int value = random.m_188503_(entries.stream().mapToInt(Entry::weight).sum());
        for (var entry : entries) if (value < entry.weight()) {
            var stack = entry.stack();
            // Damage is set between 1 and the limit. With max damage 64 and damage 1, limit is 64
            // and earned falls in 1..64.
            if (entry.damage() > 0) { int limit = (int)(entry.damage()*stack.m_41776_()); int earned = stack.m_41776_() - random.m_188503_(random.m_188503_(limit)+1); stack.m_41721_(Math.max(1, Math.min(limit, earned))); }
            return entry.enchant() ? LegacyRandomEnchantments.apply(stack, 30, random) : stack;
        } else value -= entry.weight();
        throw new IllegalStateException("Invalid fishing selection");
    }
    public static void reload(AddReloadListenerEvent event) {
        event.addListener(new SimpleJsonResourceReloadListener(new Gson(), "golem_fishing") {
            protected void apply(Map<ResourceLocation, JsonElement> input, ResourceManager resources, ProfilerFiller profiler) {
                // Only one fixed definition id is read from the golem_fishing folder; if it is
                // absent, the reload fails.
                var definition = input.get(ResourceLocation.parse("thaumcraft:default")); if (definition == null) throw new IllegalArgumentException("Missing golem fishing definition");
                pools = decode(definition.getAsJsonObject());
            }
            @Override protected void m_5787_(Map<ResourceLocation, JsonElement> input, ResourceManager resources, ProfilerFiller profiler) { apply(input, resources, profiler); }
        });
    }
}
