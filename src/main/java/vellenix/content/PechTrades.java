/*
 * Loads Pech trade pools from the "pech_trades" JSON resources and picks reward stacks from them.
 * reload registers a listener that decodes the "thaumcraft:default" definition into three
 * per-profession lists, each holding value tiers 1 to 5, and swaps them into pools in one step.
 * select reads those pools, and until a reload has stored them the list is empty. dungeon draws
 * separately from the "thaumcraft:dungeon" chest table.
 */
package vellenix.content;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.AddReloadListenerEvent;

public class PechTrades {
    /**
     * The compact constructor and each stack() call both pass the stack through m_41777_ instead
     * of handing out the stored field.
     */
    public record Entry(int value, ItemStack stack) {
        public Entry {
            stack = stack.m_41777_();
        }

        @Override
        public ItemStack stack() {
            return stack.m_41777_();
        }
    }

    /**
     * Replaced as a whole, never edited, so a reader sees either the old set or the new complete
     * set.
     */
    private static volatile List<List<Entry>> pools = List.of();

    /**
     * Each row needs a value from 1 to 5 and a non-empty stack. Each profession must contain all
     * five tiers, and there must be exactly three professions, otherwise an
     * IllegalArgumentException is thrown. Example: a pool with no value-4 row fails with "Missing
     * Pech value tier 4".
     */
    public static List<List<Entry>> decode(JsonObject data) {
        List<List<Entry>> result = new ArrayList<>();
        for (JsonElement professionData : data.getAsJsonArray("professions")) {
            List<Entry> professionPool = new ArrayList<>();
            for (JsonElement row : professionData.getAsJsonArray()) {
                JsonObject object = row.getAsJsonObject();
                int value = object.get("value").getAsInt();
                ItemStack stack = LegacyLootTemplates.decode(object.getAsJsonObject("stack"));
                if (value < 1 || value > 5 || stack.m_41619_()) {
                    throw new IllegalArgumentException("Invalid Pech trade");
                }
                professionPool.add(new Entry(value, stack));
            }
            // This guarantee keeps the fallback list in select non-empty for any value from 1 to
            // 5.
            for (int value = 1; value <= 5; value++) {
                int requiredValue = value;
                if (professionPool.stream().noneMatch(entry -> entry.value() == requiredValue)) {
                    throw new IllegalArgumentException("Missing Pech value tier " + requiredValue);
                }
            }
            result.add(List.copyOf(professionPool));
        }
        if (result.size() != 3) throw new IllegalArgumentException("Pech requires all three professions");
        return List.copyOf(result);
    }

    /**
     * Draws uniformly from the whole pool up to 4096 times and returns the first entry with the
     * requested value. If every draw misses, it picks uniformly among the matching entries
     * instead, so either path gives each matching entry equal odds. Example: with 1 matching row
     * in 20, each draw hits with chance 1/20. Expects profession 0 to 2 and value 1 to 5.
     */
    public static ItemStack select(int profession, int value, RandomSource random) {
        List<Entry> pool = pools.get(profession);
        for (int attempts = 0; attempts < 4096; attempts++) {
            Entry candidate = pool.get(random.m_188503_(pool.size()));
            if (candidate.value() == value) return candidate.stack();
        }
        List<Entry> exact = pool.stream().filter(entry -> entry.value() == value).toList();
        return exact.get(random.m_188503_(exact.size())).stack();
    }

    /**
     * Random-book entries are rebuilt as a freshly enchanted book at level 30 with the original
     * counts and weight, which uses up random draws before selection. The 50 draws are uniform and
     * ignore weight.
     */
    public static ItemStack dungeon(RandomSource random) {
        List<LegacyChestContents.Entry> entries = new ArrayList<>();
        for (LegacyChestContents.Entry entry : LegacyChestTables.require(
                ResourceLocation.parse("thaumcraft:dungeon")).entries()) {
            entries.add(entry.randomBook()
                    ? new LegacyChestContents.Entry(LegacyRandomEnchantments.apply(
                    new ItemStack(Items.f_42517_), 30, random), entry.minimum(), entry.maximum(),
                    entry.weight())
                    : entry);
        }
        // Prefers a rare single item; otherwise keeps the last draw.
        LegacyChestContents.Entry selected = null;
        for (int attempts = 0; attempts < 50; attempts++) {
            selected = entries.get(random.m_188503_(entries.size()));
            if (selected.weight() <= 5 && selected.maximum() <= 1) break;
        }
        return selected == null ? ItemStack.f_41583_ : selected.stack();
    }

    public static void reload(AddReloadListenerEvent event) {
        event.addListener(new SimpleJsonResourceReloadListener(new Gson(), "pech_trades") {
            @Override
            protected void apply(Map<ResourceLocation, JsonElement> data, ResourceManager resources,
                                 ProfilerFiller profiler) {
                // Only the "thaumcraft:default" definition is used. Because pools is assigned only
                // after decode returns, a missing or invalid definition throws and leaves the
                // previous pools in place.
                JsonElement definition = data.get(ResourceLocation.parse("thaumcraft:default"));
                if (definition == null) throw new IllegalArgumentException("Missing Pech trades");
                pools = decode(definition.getAsJsonObject());
            }
        });
    }
}
