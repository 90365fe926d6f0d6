// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.storage.loot.LootContextUser;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolEntryContainer implements LootContextUser {
    protected final LootItemCondition[] f_79636_;

    protected LootPoolEntryContainer(LootItemCondition[] conditions) { this.f_79636_ = conditions; }
    public abstract LootPoolEntryType m_6751_();

    public abstract static class Builder<T extends Builder<T>> {
        protected final List<LootItemCondition> conditions = new ArrayList<>();

        protected abstract T m_6897_();
        public T m_79080_(LootItemCondition.Builder condition) { conditions.add(condition.m_6409_()); return m_6897_(); }
        protected LootItemCondition[] m_79252_() { return conditions.toArray(new LootItemCondition[0]); }
        public abstract LootPoolEntryContainer m_7512_();
        // This entry, or else the given one when this one's conditions fail.
        public AlternativesEntry.Builder m_7170_(Builder<?> otherwise) { return AlternativesEntry.m_79395_(this, otherwise); }
    }

    public abstract static class Serializer<T extends LootPoolEntryContainer> implements net.minecraft.world.level.storage.loot.Serializer<T> {
        public final void m_6170_(JsonObject json, T value, JsonSerializationContext context) {
            if (value.f_79636_.length > 0) json.add("conditions", context.serialize(value.f_79636_));
            m_7219_(json, value, context);
        }
        /**
         * The JSON's "conditions" are never read in this stub, which always passes an empty array
         * on, unlike Minecraft, which reads them from the object.
         */
        public final T m_7561_(JsonObject json, JsonDeserializationContext context) { return m_5921_(json, context, new LootItemCondition[0]); }
        public abstract void m_7219_(JsonObject json, T value, JsonSerializationContext context);
        public abstract T m_5921_(JsonObject json, JsonDeserializationContext context, LootItemCondition[] conditions);
    }
}
