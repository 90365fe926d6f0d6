// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.MatchTool: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.world.level.storage.loot.LootContext;

public class MatchTool implements LootItemCondition {
    private final ItemPredicate.Builder predicate;

    MatchTool(ItemPredicate.Builder predicate) { this.predicate = predicate; }

    public LootItemConditionType m_7940_() { return null; }
    public boolean test(LootContext context) { return false; }
    public static LootItemCondition.Builder m_81997_(ItemPredicate.Builder predicate) { return () -> new MatchTool(predicate); }
}
