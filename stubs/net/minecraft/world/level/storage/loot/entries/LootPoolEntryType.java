// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.LootPoolEntryType: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.storage.loot.Serializer;
import net.minecraftforge.registries.ForgeRegistry;

public class LootPoolEntryType {
    private final Serializer<? extends LootPoolEntryContainer> serializer;

    public LootPoolEntryType(Serializer<? extends LootPoolEntryContainer> serializer) { this.serializer = serializer; }
    public Serializer<? extends LootPoolEntryContainer> getSerializer() { return serializer; }
    // One of the game's own types, registered under its id.
    static LootPoolEntryType register(String id, Serializer<? extends LootPoolEntryContainer> serializer) { LootPoolEntryType type = new LootPoolEntryType(serializer); ForgeRegistry.of(Registries.f_257032_).register(id, type); return type; }
}
