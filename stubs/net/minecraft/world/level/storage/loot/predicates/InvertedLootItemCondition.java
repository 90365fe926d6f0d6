// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.InvertedLootItemCondition: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.Serializer;

// Passes where its term fails; in a file, {"condition": "minecraft:inverted", "term": ...}.
public class InvertedLootItemCondition implements LootItemCondition {
    private static final LootItemConditionType TYPE = LootItemConditionType.register("inverted", new Serializer<InvertedLootItemCondition>() {
        public void m_6170_(JsonObject json, InvertedLootItemCondition value, JsonSerializationContext context) { json.add("term", context.serialize(value.term)); }
        // Reading gives null in this stub, unlike Minecraft, which reads the condition under
        // "term".
        public InvertedLootItemCondition m_7561_(JsonObject json, JsonDeserializationContext context) { return null; }
    });
    private final LootItemCondition term;

    InvertedLootItemCondition(LootItemCondition term) { this.term = term; }

    public LootItemConditionType m_7940_() { return TYPE; }
    public boolean test(LootContext context) { return !term.test(context); }
}
