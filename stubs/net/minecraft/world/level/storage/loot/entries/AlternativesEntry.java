// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.AlternativesEntry: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

// The first of its children whose conditions pass; in a file, {"type": "minecraft:alternatives", "children": [...]}.
public class AlternativesEntry extends LootPoolEntryContainer {
    private static final LootPoolEntryType TYPE = LootPoolEntryType.register("alternatives", new LootPoolEntryContainer.Serializer<AlternativesEntry>() {
        public void m_7219_(JsonObject json, AlternativesEntry value, JsonSerializationContext context) { json.add("children", context.serialize(value.children)); }
        // Reading gives null in this stub, unlike Minecraft, which builds the entry from its
        // children.
        public AlternativesEntry m_5921_(JsonObject json, JsonDeserializationContext context, LootItemCondition[] conditions) { return null; }
    });
    private final LootPoolEntryContainer[] children;

    AlternativesEntry(LootPoolEntryContainer[] children, LootItemCondition[] conditions) { super(conditions); this.children = children; }

    public LootPoolEntryType m_6751_() { return TYPE; }
    public static Builder m_79395_(LootPoolEntryContainer.Builder<?>... children) { return new Builder(children); }

    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        private final List<LootPoolEntryContainer> children = new ArrayList<>();

        Builder(LootPoolEntryContainer.Builder<?>... children) { for (LootPoolEntryContainer.Builder<?> child : children) this.children.add(child.m_7512_()); }
        protected Builder m_6897_() { return this; }
        public Builder m_7170_(LootPoolEntryContainer.Builder<?> otherwise) { children.add(otherwise.m_7512_()); return this; }
        public LootPoolEntryContainer m_7512_() { return new AlternativesEntry(children.toArray(new LootPoolEntryContainer[0]), m_79252_()); }
    }
}
