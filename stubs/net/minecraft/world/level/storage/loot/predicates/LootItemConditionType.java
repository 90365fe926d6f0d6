// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemConditionType: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.world.level.storage.loot.Serializer;

public class LootItemConditionType {
    private final Serializer<? extends LootItemCondition> serializer;

    public LootItemConditionType(Serializer<? extends LootItemCondition> serializer) { this.serializer = serializer; }
}
