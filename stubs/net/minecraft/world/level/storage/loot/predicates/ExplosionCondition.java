// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.ExplosionCondition: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.Serializer;

// A drop that survives the explosion that broke the block ("minecraft:survives_explosion"); there are no explosions here.
public class ExplosionCondition implements LootItemCondition {
    private static final LootItemConditionType TYPE = LootItemConditionType.register("survives_explosion", new Serializer<ExplosionCondition>() {
        public void m_6170_(JsonObject json, ExplosionCondition value, JsonSerializationContext context) {}
        public ExplosionCondition m_7561_(JsonObject json, JsonDeserializationContext context) { return new ExplosionCondition(); }
    });

    public LootItemConditionType m_7940_() { return TYPE; }
    /**
     * Always passes here; Minecraft passes with chance 1/explosion radius when one is set.
     */
    public boolean test(LootContext context) { return true; }
    public static LootItemCondition.Builder m_81661_() { return ExplosionCondition::new; }
}
