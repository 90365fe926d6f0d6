// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemConditionType: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.storage.loot.Serializer;
import net.minecraftforge.registries.ForgeRegistry;

public class LootItemConditionType {
    private final Serializer<? extends LootItemCondition> serializer;

    public LootItemConditionType(Serializer<? extends LootItemCondition> serializer) { this.serializer = serializer; }
    public Serializer<? extends LootItemCondition> getSerializer() { return serializer; }
    // One of the game's own types, registered under its id.
    static LootItemConditionType register(String id, Serializer<? extends LootItemCondition> serializer) { LootItemConditionType type = new LootItemConditionType(serializer); ForgeRegistry.of(Registries.f_256976_).register(id, type); return type; }
}
