// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryType;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.LootNumberProviderType;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraftforge.registries.ForgeRegistry;

public class LootTable {
    public static final LootTable f_79105_ = new LootTable(null, new ArrayList<>());

    // The loot table file form: the table's type (its parameter set) and pools; a pool's rolls, entries and conditions; each
    // entry, condition, function and number under its registered type's id, with what that type's serializer writes (a
    // constant number is written as the number).
    public static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(LootTable.class, (JsonSerializer<LootTable>) (table, type, context) -> {
                JsonObject json = new JsonObject();
                if (table.paramSet != null) json.addProperty("type", LootContextParamSets.m_81426_(table.paramSet).toString());
                if (!table.pools.isEmpty()) json.add("pools", context.serialize(table.pools));
                return json;
            })
            .registerTypeHierarchyAdapter(LootPool.class, (JsonSerializer<LootPool>) (pool, type, context) -> {
                JsonObject json = new JsonObject();
                json.add("rolls", context.serialize(pool.rolls));
                json.add("entries", context.serialize(pool.entries));
                if (!pool.conditions.isEmpty()) json.add("conditions", context.serialize(pool.conditions));
                return json;
            })
            .registerTypeHierarchyAdapter(LootPoolEntryContainer.class, typed(Registries.f_257032_, "type", LootPoolEntryContainer::m_6751_, LootPoolEntryType::getSerializer))
            .registerTypeHierarchyAdapter(LootItemCondition.class, typed(Registries.f_256976_, "condition", LootItemCondition::m_7940_, LootItemConditionType::getSerializer))
            .registerTypeHierarchyAdapter(LootItemFunction.class, typed(Registries.f_257015_, "function", LootItemFunction::m_7162_, LootItemFunctionType::getSerializer))
            .registerTypeHierarchyAdapter(NumberProvider.class, (JsonSerializer<NumberProvider>) (number, type, context) -> number instanceof ConstantValue
                    ? new JsonPrimitive(number.m_142688_(null)) : typed(Registries.f_256829_, "type", NumberProvider::m_142587_, LootNumberProviderType::getSerializer).serialize(number, type, context))
            .create();

    private final LootContextParamSet paramSet;
    private final List<LootPool> pools;

    LootTable(LootContextParamSet paramSet, List<LootPool> pools) { this.paramSet = paramSet; this.pools = pools; }

    public static Builder m_79147_() { return new Builder(); }
    /**
     * Drops nothing here: the consumer is never called, unlike Minecraft, which rolls the table's
     * pools.
     */
    public void m_79131_(LootContext context, Consumer<ItemStack> output) {}
    /**
     * Always a new empty list here, whatever the params, unlike Minecraft, which rolls the pools.
     */
    public ObjectArrayList<ItemStack> m_287195_(LootParams params) { return new ObjectArrayList<>(); }
    /**
     * The seed is ignored and the list is always empty here.
     */
    public ObjectArrayList<ItemStack> m_287214_(LootParams params, long seed) { return new ObjectArrayList<>(); }

    @SuppressWarnings("unchecked")
    private static <T, K> JsonSerializer<T> typed(ResourceKey<? extends Registry<K>> registry, String field, Function<T, K> kind, Function<K, Serializer<?>> serializer) {
        return (value, type, context) -> {
            K key = kind.apply(value);
            JsonObject json = new JsonObject();
            json.addProperty(field, ForgeRegistry.of(registry).getKey(key).toString());
            ((Serializer<T>) serializer.apply(key)).m_6170_(json, value, context);
            return json;
        };
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();
        private LootContextParamSet paramSet;

        public Builder m_79161_(LootPool.Builder pool) { pools.add(pool.m_79082_()); return this; }
        public Builder m_79165_(LootContextParamSet paramSet) { this.paramSet = paramSet; return this; }
        public LootTable m_79167_() { return new LootTable(paramSet, pools); }
    }
}
