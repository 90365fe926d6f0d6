// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.world.level.storage.loot.LootContext;

public class LootItemRandomChanceCondition implements LootItemCondition {
    private final float probability;

    LootItemRandomChanceCondition(float probability) { this.probability = probability; }

    public LootItemConditionType m_7940_() { return null; }
    public boolean test(LootContext context) { return context.m_230907_().m_188501_() < probability; }
    public static LootItemCondition.Builder m_81927_(float probability) { return () -> new LootItemRandomChanceCondition(probability); }
}
