// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.LootItemFunctionType: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.storage.loot.Serializer;
import net.minecraftforge.registries.ForgeRegistry;

public class LootItemFunctionType {
    private final Serializer<? extends LootItemFunction> serializer;

    public LootItemFunctionType(Serializer<? extends LootItemFunction> serializer) { this.serializer = serializer; }
    public Serializer<? extends LootItemFunction> getSerializer() { return serializer; }
    // One of the game's own types, registered under its id.
    static LootItemFunctionType register(String id, Serializer<? extends LootItemFunction> serializer) { LootItemFunctionType type = new LootItemFunctionType(serializer); ForgeRegistry.of(Registries.f_257015_).register(id, type); return type; }
}
