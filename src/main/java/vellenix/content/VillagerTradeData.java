/*
 * Loads trade definitions for the wizard and banker professions from villager_trades JSON on each
 * data reload and merges them into the trade tables. Reload.apply decodes both files and fails the
 * whole reload if either is missing or invalid. For each level it replaces earlier Listing entries
 * in VillagerTrades.f_35627_ while keeping other listings, then publishes an immutable snapshot.
 * trades reads that snapshot and makes the same replacement in the lists of a VillagerTradesEvent.
 * Listing turns one trade row into a MerchantOffer with a random item choice and count.
 */
package vellenix.content;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class VillagerTradeData {
    /**
     * volatile so that readers see the map each reload replaces. It starts empty, so trades does
     * nothing before the first reload.
     */
    private static volatile Map<ResourceLocation, VillagerTradeDefinition> definitions = Map.of();

    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new Reload());
    }

    public static void trades(VillagerTradesEvent event) {
        var definition = definitions.get(ForgeRegistries.VILLAGER_PROFESSIONS.getKey(event.getType()));
        if (definition == null) return;
        definition.levels().forEach((level, rows) -> {
            var listings = event.getTrades().get(level);
            // Removing earlier Listing entries first stops a repeated event from stacking
            // duplicate rows.
            listings.removeIf(Listing.class::isInstance);
            rows.forEach(row -> listings.add(new Listing(row)));
        });
    }

    public static Map<ResourceLocation, VillagerTradeDefinition> definitions() {
        return definitions;
    }

    public static class Listing implements VillagerTrades.ItemListing {
        private final VillagerTradeDefinition.Trade row;

        public Listing(VillagerTradeDefinition.Trade row) {
            this.row = row;
        }

        /**
         * A null spec gives ItemStack.f_41583_, which is how an optional second buy item is left
         * out. The count is min plus a random value from 0 to max - min; for example, min 2 and
         * max 5 gives 2 to 5.
         */
        private static ItemStack stack(VillagerTradeDefinition.Stack spec, RandomSource random) {
            if (spec == null) return ItemStack.f_41583_;
            var id = ResourceLocation.parse(spec.items().get(random.m_188503_(spec.items().size())));
            var result = new ItemStack(ForgeRegistries.ITEMS.getValue(id),
                    spec.min() + random.m_188503_(spec.max() - spec.min() + 1));
            // Reload has already parsed this NBT in validate, so an error here means the
            // definitions changed after loading.
            if (spec.nbt() != null) {
                try {
                    result.m_41751_(TagParser.m_129359_(spec.nbt()));
                } catch (CommandSyntaxException e) {
                    throw new IllegalArgumentException("Invalid trade NBT", e);
                }
            }
            return result;
        }

        @Override
        public MerchantOffer m_213663_(net.minecraft.world.entity.Entity merchant, RandomSource random) {
            var offer = new MerchantOffer(stack(row.buy(), random), stack(row.buyB(), random), stack(row.sell(), random),
                    row.maxUses(), row.xp(), row.multiplier());
            // When rewardExp is false, the flag is written into the offer's tag and the offer is
            // rebuilt from that tag.
            if (!row.rewardExp()) {
                var tag = offer.m_45384_();
                tag.m_128379_("rewardExp", false);
                offer = new MerchantOffer(tag);
            }
            return offer;
        }
    }

    /**
     * A null stack passes, since buyB is optional. Each id must be registered and must not be
     * minecraft:air, and any NBT must parse.
     */
    private static void validate(VillagerTradeDefinition.Stack stack) {
        if (stack == null) return;
        for (String item : stack.items())
            if (!ForgeRegistries.ITEMS.containsKey(ResourceLocation.parse(item)) || item.equals("minecraft:air"))
                throw new IllegalArgumentException("Unknown trade item: " + item);
        if (stack.nbt() != null) {
            try {
                TagParser.m_129359_(stack.nbt());
            } catch (CommandSyntaxException e) {
                throw new IllegalArgumentException("Invalid trade NBT", e);
            }
        }
    }

    public static class Reload extends SimpleJsonResourceReloadListener {
        public Reload() {
            super(new Gson(), "villager_trades");
        }

        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resources, ProfilerFiller profiler) {
            var loaded = new LinkedHashMap<ResourceLocation, VillagerTradeDefinition>();
            // Only these two ids are required or read; other files in the folder are ignored.
            for (var name : List.of("wizard", "banker")) {
                var id = ResourceLocation.parse("thaumcraft:" + name);
                if (!files.containsKey(id))
                    throw new IllegalArgumentException("Missing villager trades: " + id);
                try {
                    var definition = VillagerTradeDefinition.decode(files.get(id).getAsJsonObject());
                    definition.levels().values().forEach(rows -> rows.forEach(row -> {
                        validate(row.buy());
                        validate(row.buyB());
                        validate(row.sell());
                    }));
                    loaded.put(id, definition);
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException("Invalid villager trades " + id, e);
                }
            }
            loaded.forEach((id, definition) -> {
                var profession = ForgeRegistries.VILLAGER_PROFESSIONS.getValue(id);
                var registered = VillagerTrades.f_35627_
                        .computeIfAbsent(profession, ignored -> new Int2ObjectOpenHashMap<>());
                definition.levels().forEach((level, rows) -> {
                    var combined = new ArrayList<VillagerTrades.ItemListing>();
                    // Entries from other sources are kept, and earlier Listing entries are dropped
                    // so a reload replaces rows instead of adding to them. For example, [A, old
                    // Listing] plus two rows becomes [A, new1, new2].
                    if (registered.get(level) != null)
                        for (var trade : registered.get(level))
                            if (!(trade instanceof Listing))
                                combined.add(trade);
                    rows.forEach(row -> combined.add(new Listing(row)));
                    registered.put(level, combined.toArray(VillagerTrades.ItemListing[]::new));
                });
            });
            // The snapshot is published only after the shared table has been updated.
            definitions = Map.copyOf(loaded);
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler) {
            apply(files, manager, filler);
        }
    }
}
