// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootItemConditionalFunction implements LootItemFunction {
    protected final LootItemCondition[] f_80676_;

    protected LootItemConditionalFunction(LootItemCondition[] conditions) { this.f_80676_ = conditions; }

    public final ItemStack apply(ItemStack stack, LootContext context) {
        for (LootItemCondition condition : f_80676_) if (!condition.test(context)) return stack;
        return m_7372_(stack, context);
    }
    protected abstract ItemStack m_7372_(ItemStack stack, LootContext context);

    protected static Builder<?> m_80683_(Function<LootItemCondition[], LootItemFunction> constructor) { return new DummyBuilder(constructor); }

    public abstract static class Builder<T extends Builder<T>> implements LootItemFunction.Builder {
        private final List<LootItemCondition> conditions = new ArrayList<>();

        public T m_79080_(LootItemCondition.Builder condition) { conditions.add(condition.m_6409_()); return m_6477_(); }
        protected abstract T m_6477_();
        protected LootItemCondition[] m_80699_() { return conditions.toArray(new LootItemCondition[0]); }
    }

    static final class DummyBuilder extends Builder<DummyBuilder> {
        private final Function<LootItemCondition[], LootItemFunction> constructor;

        DummyBuilder(Function<LootItemCondition[], LootItemFunction> constructor) { this.constructor = constructor; }
        protected DummyBuilder m_6477_() { return this; }
        public LootItemFunction m_7453_() { return constructor.apply(m_80699_()); }
    }

    public abstract static class Serializer<T extends LootItemConditionalFunction> implements net.minecraft.world.level.storage.loot.Serializer<T> {
        public void m_6170_(JsonObject json, T value, JsonSerializationContext context) {
            if (value.f_80676_.length > 0) json.add("conditions", context.serialize(value.f_80676_));
        }
        /**
         * The JSON's "conditions" are ignored in this stub and an empty array is passed on, unlike
         * Minecraft, which reads them from the object.
         */
        public final T m_7561_(JsonObject json, JsonDeserializationContext context) { return m_6821_(json, context, new LootItemCondition[0]); }
        public abstract T m_6821_(JsonObject json, JsonDeserializationContext context, LootItemCondition[] conditions);
    }
}
