// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.LootItemFunctionType: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.level.storage.loot.Serializer;

public class LootItemFunctionType {
    private final Serializer<? extends LootItemFunction> serializer;

    public LootItemFunctionType(Serializer<? extends LootItemFunction> serializer) { this.serializer = serializer; }
}
