// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.MatchTool: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.Serializer;

public class MatchTool implements LootItemCondition {
    private static final LootItemConditionType TYPE = LootItemConditionType.register("match_tool", new Serializer<MatchTool>() {
        public void m_6170_(JsonObject json, MatchTool value, JsonSerializationContext context) { json.add("predicate", value.predicate.m_45048_()); }
        public MatchTool m_7561_(JsonObject json, JsonDeserializationContext context) { return null; }
    });
    private final ItemPredicate predicate;

    MatchTool(ItemPredicate predicate) { this.predicate = predicate; }

    public LootItemConditionType m_7940_() { return TYPE; }
    /**
     * This stub always fails, unlike Minecraft, which tests the context's tool against the
     * predicate.
     */
    public boolean test(LootContext context) { return false; }
    public static LootItemCondition.Builder m_81997_(ItemPredicate.Builder predicate) { return () -> new MatchTool(predicate.m_45077_()); }
}
