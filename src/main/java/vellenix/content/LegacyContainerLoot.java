/*
 * Loot pool entry type, registered as thaumcraft:legacy_container, that expands into several rolls
 * of a second loot table chosen by rarity. register must be given the mod event bus so that TYPES,
 * and with it the type returned by m_6751_, gets registered. entry builds instances in code, and
 * Serializer gives a JSON round trip through the required rarity field.
 */
package vellenix.content;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryType;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class LegacyContainerLoot extends LootPoolSingletonContainer {
    private static final DeferredRegister<LootPoolEntryType> TYPES = DeferredRegister.create(
            Registries.f_257032_, "thaumcraft");
    private static final RegistryObject<LootPoolEntryType> TYPE = TYPES.register("legacy_container",
            () -> new LootPoolEntryType(new Serializer()));
    private final int rarity;

    private LegacyContainerLoot(int rarity, int weight, int quality, LootItemCondition[] conditions,
            LootItemFunction[] functions) {
        super(weight, quality, conditions, functions);
        // Only rarities 0, 1 and 2 are allowed, because each one names an existing bag table,
        // thaumcraft:bags/roll_0 through roll_2.
        if (rarity < 0 || rarity > 2) {
            throw new IllegalArgumentException("Invalid container rarity");
        }
        this.rarity = rarity;
    }

    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }

    /**
     * The rarity check runs when the factory constructs the entry, not when entry is called.
     */
    public static LootPoolSingletonContainer.Builder<?> entry(int rarity) {
        return m_79687_((weight, quality, conditions, functions) ->
                new LegacyContainerLoot(rarity, weight, quality, conditions, functions));
    }

    @Override
    public LootPoolEntryType m_6751_() {
        return TYPE.get();
    }

    @Override
    protected void m_6948_(Consumer<ItemStack> output, LootContext context) {
        RandomSource random = context.m_230907_();
        // When m_188503_(3) gives 0 to 2, rarity 0 yields 1 to 3 rolls and rarity 2 yields 3 to 5.
        int count = 1 + rarity + random.m_188503_(3);
        // The bag table is looked up on every generation, and every roll shares the same context
        // and output consumer.
        LootTable table = context.m_278643_().m_278676_(
                ResourceLocation.parse("thaumcraft:bags/roll_" + rarity));
        for (int roll = 0; roll < count; roll++) {
            table.m_79131_(context, output);
        }
    }

    public static class Serializer extends LootPoolSingletonContainer.Serializer<LegacyContainerLoot> {
        @Override
        public void m_7219_(JsonObject json, LegacyContainerLoot value, JsonSerializationContext context) {
            super.m_7219_(json, value, context);
            // Adds rarity after the superclass fields. The deserializer reads it with no fallback
            // argument and passes it through the constructor, so out-of-range JSON throws.
            json.addProperty("rarity", value.rarity);
        }

        @Override
        protected LegacyContainerLoot m_7267_(JsonObject json, JsonDeserializationContext context, int weight,
                int quality, LootItemCondition[] conditions, LootItemFunction[] functions) {
            return new LegacyContainerLoot(GsonHelper.m_13927_(json, "rarity"), weight, quality, conditions, functions);
        }
    }
}
