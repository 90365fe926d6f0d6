/*
 * Loads weighted loot-bag pools from JSON data under legacy_bag_loot and rolls bag contents for
 * rarity 0 to 2. A reload decodes every file in key order and swaps the whole map into a volatile
 * field at once, so readers see either the old set or the new one; stopping the server empties it.
 * generate looks up the thaumcraft:bags pool and throws until it has loaded. A roll may first be
 * diverted to random gear, with odds that grow with rarity; otherwise an entry is picked by
 * cumulative weight for that rarity.
 */
package vellenix.content;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public class LegacyLootBags {

    /**
     * The map is replaced whole and never mutated. It is empty before the first reload and after
     * the server stops.
     */
    private static volatile Map<ResourceLocation, Pool> pools = Map.of();

    private static final ResourceLocation DEFAULT =
            ResourceLocation.parse("thaumcraft:bags");

    private LegacyLootBags() {
    }

    private static class Entry {

        ItemStack stack;

        /**
         * Holds one weight for each of rarities 0, 1 and 2; decode ensures none is negative.
         */
        final int[] weights;

        Entry(ItemStack stack, int[] weights) {
            this.stack = stack.m_41777_();
            this.weights = weights.clone();
        }
    }

    public static class Pool {

        private final List<Entry> entries;

        private final int[] totals = new int[3];

        private Pool(List<Entry> entries) {
            this.entries = List.copyOf(entries);

            // Sums are taken in a long so that overflow is caught. A rarity whose weights total 0,
            // such as when every entry has 0 there or the list is empty, rejects the pool, which
            // keeps the random bound used by generate positive.
            for (int rarity = 0; rarity < 3; rarity++) {
                long total = 0L;

                for (Entry entry : entries)
                    total += entry.weights[rarity];

                if (total < 1L || total > Integer.MAX_VALUE)
                    throw new IllegalArgumentException("Invalid bag weight total");

                totals[rarity] = (int) total;
            }
        }

        public int totalWeight(int rarity) {
            return totals[rarity];
        }

        public ItemStack generate(int rarity, RandomSource random) {

            if (rarity < 0 || rarity > 2)
                throw new IllegalArgumentException("Invalid bag rarity");

            // Gear odds are 2.5% per rarity step: 2.5% at rarity 1, 5% at rarity 2, and never at
            // rarity 0.
            if (rarity > 0 && random.m_188501_() < 0.025F * rarity)
                return gear(rarity, random);

            // Each entry's weight is subtracted until the roll goes negative. For weights 3, 5 and
            // 2 (total 10), a roll of 4 becomes 1 and then -4, which picks the second entry. A
            // zero-weight entry never goes negative, so it is never picked.
            int roll = random.m_188503_(totals[rarity]);

            for (Entry entry : entries) {

                roll -= entry.weights[rarity];

                if (roll >= 0)
                    continue;

                // Only entries holding this one item are enchanted, using a power computed from
                // the rarity.
                if (entry.stack.m_150930_(Items.f_42517_))
                    entry.stack = LegacyRandomEnchantments.apply(
                            entry.stack,
                            enchantingPower(rarity, random),
                            random
                    );

                // Returning a copy keeps callers from changing the pool's stack.
                return entry.stack.m_41777_();
            }

            throw new IllegalStateException("Invalid bag selection");
        }
    }

    /**
     * Requires an entries array in which each row has exactly three non-negative integer weights
     * and a non-empty stack. Any violation throws IllegalArgumentException, and the Pool
     * constructor then checks the per-rarity totals.
     */
    public static Pool decode(JsonObject json) {

        ArrayList<Entry> entries = new ArrayList<>();

        for (JsonElement element : GsonHelper.m_13933_(json, "entries")) {

            JsonObject row = element.getAsJsonObject();

            JsonArray raw = GsonHelper.m_13933_(row, "weights");

            if (raw.size() != 3)
                throw new IllegalArgumentException("A bag entry needs three rarity weights");

            int[] weights = new int[3];

            for (int rarity = 0; rarity < 3; rarity++) {

                weights[rarity] = raw.get(rarity).getAsInt();

                if (weights[rarity] < 0)
                    throw new IllegalArgumentException("Negative bag weight");
            }

            ItemStack stack = LegacyLootTemplates.decode(
                    GsonHelper.m_13930_(row, "stack")
            );

            if (stack.m_41619_())
                throw new IllegalArgumentException("Empty bag entry");

            entries.add(new Entry(stack, weights));
        }

        return new Pool(entries);
    }

    public static ItemStack generate(int rarity, RandomSource random) {
        Pool pool = pools.get(DEFAULT);
        if (pool == null)
            throw new IllegalStateException("Legacy loot bags have not loaded");
        return pool.generate(rarity, random);
    }

    private static int enchantingPower(int rarity, RandomSource random) {
        // The power is 5 plus rarity times 0.75 times a roll from 0 to 17, truncated. Rarity 0
        // always gives 5, and rarity 2 with a roll of 17 gives 30.5, truncated to 30.
        return (int) (5f + rarity * 0.75f * random.m_188503_(18));
    }

    private static ItemStack gear(int rarity, RandomSource random) {
        // Quality starts at 0 or 1, and five independent chances can each add 1, so it ranges from
        // 0 to 6, exactly the range gearItem accepts.
        int quality = random.m_188503_(2);

        for (float chance : new float[] {
                0.2f,
                0.15f,
                0.1f,
                0.095f,
                0.095f
        })
            if (random.m_188501_() < chance)
                quality++;

        ItemStack stack = new ItemStack(
                gearItem(random.m_188503_(5), quality)
        );
        stack.m_41721_(random.m_188503_(1 + stack.m_41776_() / 6));

        // The chance of enchanting is rarity in 4: 25% at rarity 1 and 50% at rarity 2.
        if (random.m_188503_(4) < rarity)
            stack = LegacyRandomEnchantments.apply(
                    stack,
                    enchantingPower(rarity, random),
                    random
            );

        return stack.m_41777_();
    }

    /**
     * Slot 0 selects the sword line and slots 1 to 4 select boots, leggings, chestplate and
     * helmet. Quality 4 selects thaumium, quality 6 selects void, and the other qualities use the
     * table below. Out-of-range arguments throw.
     */
    public static Item gearItem(int slot, int quality) {

        if (slot < 0 || slot > 4 || quality < 0 || quality > 6)
            throw new IllegalArgumentException("Invalid old loot equipment slot/quality");

        if (slot == 0)
            return switch (quality) {
                case 0 -> Items.f_42386_;
                case 1 -> Items.f_42383_;
                case 2 -> Items.f_42433_;
                case 3 -> Items.f_42430_;
                case 4 -> TCItems.tool(ThaumiumToolType.SWORD);
                case 5 -> Items.f_42388_;
                default -> TCItems.voidTool(VoidEquipment.Tool.SWORD);
            };

        if (quality == 4)
            return TCItems.armor(
                    switch (slot) {
                        case 1 -> ThaumiumArmorType.BOOTS;
                        case 2 -> ThaumiumArmorType.LEGGINGS;
                        case 3 -> ThaumiumArmorType.CHESTPLATE;
                        default -> ThaumiumArmorType.HELMET;
                    }
            );

        if (quality == 6)
            return TCItems.voidArmor(
                    switch (slot) {
                        case 1 -> VoidEquipment.Armor.BOOTS;
                        case 2 -> VoidEquipment.Armor.LEGGINGS;
                        case 3 -> VoidEquipment.Armor.CHESTPLATE;
                        default -> VoidEquipment.Armor.HELMET;
                    }
            );

        // Rows by quality, columns boots/leggings/chestplate/helmet
        Item[][] vanilla = {
                {
                        Items.f_42463_,
                        Items.f_42462_,
                        Items.f_42408_,
                        Items.f_42407_
                },
                {
                        Items.f_42479_,
                        Items.f_42478_,
                        Items.f_42477_,
                        Items.f_42476_
                },
                {
                        Items.f_42467_,
                        Items.f_42466_,
                        Items.f_42465_,
                        Items.f_42464_
                },
                {
                        Items.f_42471_,
                        Items.f_42470_,
                        Items.f_42469_,
                        Items.f_42468_
                },
                {
                        Items.f_42475_,
                        Items.f_42474_,
                        Items.f_42473_,
                        Items.f_42472_
                }
        };

        // Qualities 4 and 6 have already returned, so row 4 serves only quality 5, and rows 0 to 3
        // serve qualities 0 to 3. For example, slot 3 with quality 5 reads vanilla[4][2].
        return vanilla[quality == 5 ? 4 : quality][slot - 1];
    }

    /**
     * Neither this method nor stopped is subscribed here, so both must be registered for the pools
     * to load and reset.
     */
    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new Reload());
    }

    public static void stopped(ServerStoppedEvent event) {
        pools = Map.of();
    }

    private static class Reload extends SimpleJsonResourceReloadListener {

        Reload() {
            super(new Gson(), "legacy_bag_loot");
        }

        protected void apply(
                Map<ResourceLocation, JsonElement> input,
                ResourceManager manager,
                ProfilerFiller profiler
        ) {
            // Files are sorted by key so that decoding order, and therefore which bad file throws
            // first, stays the same. Any decode failure throws before the assignment below,
            // leaving the previous pools in place.
            LinkedHashMap<ResourceLocation, Pool> store = new LinkedHashMap<>();

            input.entrySet()
                    .stream()
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(entry ->
                            store.put(
                                    entry.getKey(),
                                    decode(entry.getValue().getAsJsonObject())
                            )
                    );

            // The immutable copy is published in a single volatile write.
            pools = Map.copyOf(store);
        }

        @Override
        protected void m_5787_(
                Map<ResourceLocation, JsonElement> input,
                ResourceManager manager,
                ProfilerFiller profiler
        ) {
            apply(input, manager, profiler);
        }
    }
}
