// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolSingletonContainer extends LootPoolEntryContainer {
    protected final int f_79675_;
    protected final int f_79676_;
    protected final LootItemFunction[] f_79677_;

    protected LootPoolSingletonContainer(int weight, int quality, LootItemCondition[] conditions, LootItemFunction[] functions) {
        super(conditions);
        this.f_79675_ = weight; this.f_79676_ = quality; this.f_79677_ = functions;
    }

    protected abstract void m_6948_(Consumer<ItemStack> output, LootContext context);

    public static Builder<?> m_79687_(EntryConstructor constructor) { return new DummyBuilder(constructor); }

    @FunctionalInterface
    protected interface EntryConstructor {
        LootPoolSingletonContainer m_79726_(int weight, int quality, LootItemCondition[] conditions, LootItemFunction[] functions);
    }

    public abstract static class Builder<T extends Builder<T>> extends LootPoolEntryContainer.Builder<T> {
        protected int f_79752_ = 1;
        protected int f_79753_ = 0;
        private final List<LootItemFunction> functions = new ArrayList<>();

        public T m_79078_(LootItemFunction.Builder function) { functions.add(function.m_7453_()); return m_6897_(); }
        protected LootItemFunction[] m_79758_() { return functions.toArray(new LootItemFunction[0]); }
    }

    static class DummyBuilder extends Builder<DummyBuilder> {
        private final EntryConstructor constructor;

        DummyBuilder(EntryConstructor constructor) { this.constructor = constructor; }
        protected DummyBuilder m_6897_() { return this; }
        public LootPoolEntryContainer m_7512_() { return constructor.m_79726_(f_79752_, f_79753_, m_79252_(), m_79758_()); }
    }

    public abstract static class Serializer<T extends LootPoolSingletonContainer> extends LootPoolEntryContainer.Serializer<T> {
        public void m_7219_(JsonObject json, T value, JsonSerializationContext context) {
            if (value.f_79675_ != 1) json.addProperty("weight", value.f_79675_);
            if (value.f_79676_ != 0) json.addProperty("quality", value.f_79676_);
            if (value.f_79677_.length > 0) json.add("functions", context.serialize(value.f_79677_));
        }
        /**
         * This stub reads "weight" and "quality" but always passes an empty function array, so any
         * "functions" in the JSON are dropped, unlike Minecraft, which reads them too.
         */
        public final T m_5921_(JsonObject json, JsonDeserializationContext context, LootItemCondition[] conditions) {
            int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
            int quality = json.has("quality") ? json.get("quality").getAsInt() : 0;
            return m_7267_(json, context, weight, quality, conditions, new LootItemFunction[0]);
        }
        protected abstract T m_7267_(JsonObject json, JsonDeserializationContext context, int weight, int quality, LootItemCondition[] conditions, LootItemFunction[] functions);
    }
}
