// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.Serializer;

public class LootItemRandomChanceCondition implements LootItemCondition {
    private static final LootItemConditionType TYPE = LootItemConditionType.register("random_chance", new Serializer<LootItemRandomChanceCondition>() {
        public void m_6170_(JsonObject json, LootItemRandomChanceCondition value, JsonSerializationContext context) { json.addProperty("chance", value.probability); }
        // Reading gives null in this stub, unlike Minecraft, which reads "chance".
        public LootItemRandomChanceCondition m_7561_(JsonObject json, JsonDeserializationContext context) { return null; }
    });
    private final float probability;

    LootItemRandomChanceCondition(float probability) { this.probability = probability; }

    public LootItemConditionType m_7940_() { return TYPE; }
    public boolean test(LootContext context) { return context.m_230907_().m_188501_() < probability; }
    public static LootItemCondition.Builder m_81927_(float probability) { return () -> new LootItemRandomChanceCondition(probability); }
}
