/*
 * Maps a legacy item identity (item id, metadata and optional NBT text) to display entries loaded
 * from a bundled JSON table, and turns research stacks into ItemStacks for display. A stack with
 * no table entry is built straight from the item registry with its own count and NBT. A stack with
 * an entry either resolves to nothing, when the entry is marked missing, or to one of its
 * variants, picked by the current time. That variant can have its count forced to one and its
 * damage cycled. The bundled table is read once, on the first call to bundled().
 */
package vellenix.research;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ResearchDisplayItems {
    /**
     * Identities are equal only when item, metadata and raw NBT text all match, so the same item
     * with different metadata or differently written NBT needs its own entry.
     */
    public record Identity(String item, int metadata, Optional<String> nbt) {
        /**
         * Takes item and metadata from the stack's key and the NBT text from the stack; count and
         * the damageable flag play no part in lookup.
         */
        public static Identity of(ResearchDefinition.Stack stack) {
            return new Identity(stack.key().item(), stack.key().metadata(), stack.nbt());
        }

        public static Identity decode(JsonObject root) {
            return new Identity(root.get("item").getAsString(), root.get("metadata").getAsInt(),
                    ResearchPage.string(root, "nbt"));
        }
    }
    public record Variant(String item, Optional<String> tag) {}
    public record Entry(Identity identity, List<Variant> variants, boolean cycleDamage,
            boolean cycleCount, Optional<String> missing) {
        // An entry is either missing with no variants, or has variants; damage cycling needs exactly one.
        public Entry {
            variants = List.copyOf(variants);
            if (variants.isEmpty() != missing.isPresent() || cycleDamage && variants.size() != 1)
                throw new IllegalArgumentException("Invalid book display migration result");
        }
    }
    private final Map<Identity, Entry> entries;

    /**
     * Map.copyOf gives an unmodifiable map with no fixed iteration order.
     */
    private ResearchDisplayItems(Map<Identity, Entry> entries) { this.entries = Map.copyOf(entries); }
    public Map<Identity, Entry> entries() { return entries; }
    public Optional<Entry> find(ResearchDefinition.Stack stack) {
        return Optional.ofNullable(entries.get(Identity.of(stack)));
    }

    public Optional<ItemStack> resolve(ResearchDefinition.Stack original, long milliseconds) {
        Entry entry = find(original).orElse(null);
        if (entry == null) {
            // With no table entry the stack's own id is used, and an id that does not parse or is
            // not registered yields empty instead of throwing.
            ResourceLocation id = ResourceLocation.m_135820_(original.key().item());
            if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) return Optional.empty();
            ItemStack direct = new ItemStack(ForgeRegistries.ITEMS.getValue(id), original.count());
            // Bad NBT text throws instead of being skipped, so broken data shows up rather than
            // quietly rendering a plain item.
            original.nbt().ifPresent(text -> {
                try { direct.m_41751_(TagParser.m_129359_(text)); }
                catch (CommandSyntaxException failure) { throw new IllegalArgumentException("Invalid addon display NBT", failure); }
            });
            return direct.m_41619_() ? Optional.empty() : Optional.of(direct);
        }
        // An entry marked missing deliberately resolves to nothing.
        if (entry.missing().isPresent()) return Optional.empty();
        // Cycle through variants once per second.
        Variant variant = entry.variants().get(Math.floorMod(milliseconds / 1_000L, entry.variants().size()));
        // With three variants at 7,500 ms, 7 mod 3 picks index 1, and floorMod keeps a negative
        // time inside range. Unlike the fallback path, an unregistered variant item throws.
        var id = ResourceLocation.parse(variant.item());
        if (!ForgeRegistries.ITEMS.containsKey(id))
            throw new IllegalStateException("Missing registered display item " + id);
        // With count cycling the shown count is always 1; otherwise the research stack's count is
        // kept.
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id),
                entry.cycleCount() ? 1 : original.count());
        if (stack.m_41619_()) throw new IllegalStateException("Book display resolved to air " + id);
        variant.tag().ifPresent(text -> {
            try { stack.m_41751_(TagParser.m_129359_(text)); }
            catch (CommandSyntaxException failure) { throw new IllegalArgumentException("Invalid modern display tag", failure); }
        });
        // The damage value steps every 10 ms and wraps at the stack's own bound, which must be at
        // least 1. For example, with a bound of 250 at 12,345 ms, 1,234 mod 250 gives 234.
        if (entry.cycleDamage()) {
            if (stack.m_41776_() < 1) throw new IllegalStateException("Non-damageable display cycle " + id);
            stack.m_41721_(Math.floorMod(milliseconds / 10L, stack.m_41776_()));
        }
        return Optional.of(stack);
    }

    public static ResearchDisplayItems decode(JsonObject root) {
        // Only format 1 is accepted, and each row must have legacy, variants, cycle_damage and
        // cycle_count; Entry then checks the missing/variants rules.
        if (root.get("format").getAsInt() != 1)
            throw new IllegalArgumentException("Unsupported display item format");
        var entries = new LinkedHashMap<Identity, Entry>();
        for (JsonElement element : root.getAsJsonArray("entries")) {
            JsonObject row = element.getAsJsonObject();
            Identity identity = Identity.decode(row.getAsJsonObject("legacy"));
            var variants = new ArrayList<Variant>();
            for (JsonElement value : row.getAsJsonArray("variants")) {
                JsonObject variant = value.getAsJsonObject();
                variants.add(new Variant(variant.get("item").getAsString(),
                        ResearchPage.string(variant, "tag")));
            }
            Entry entry = new Entry(identity, variants, row.get("cycle_damage").getAsBoolean(),
                    row.get("cycle_count").getAsBoolean(), ResearchPage.string(row, "missing"));
            // Two rows with the same identity make the whole table fail instead of one silently
            // replacing the other.
            if (entries.putIfAbsent(identity, entry) != null)
                throw new IllegalArgumentException("Duplicate book display identity");
        }
        return new ResearchDisplayItems(entries);
    }

    /**
     * The holder class is initialised on the first call, so the table is read once, and a load
     * failure appears at that first call.
     */
    public static ResearchDisplayItems bundled() { return Bundled.VALUE; }
    private static class Bundled {
        private static final ResearchDisplayItems VALUE = read();

        private static ResearchDisplayItems read() {
            // A resource that cannot be found becomes a NullPointerException from requireNonNull;
            // read errors are rethrown as IllegalStateException.
            try (var reader = new InputStreamReader(Objects.requireNonNull(
                    ResearchDisplayItems.class.getResourceAsStream("/data/thaumcraft/research_display_items/legacy.json")),
                    StandardCharsets.UTF_8)) {
                return decode(JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException failure) {
                throw new IllegalStateException("Missing book display migration", failure);
            }
        }
    }
}
