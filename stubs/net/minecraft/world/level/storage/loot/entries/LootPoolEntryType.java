// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.LootPoolEntryType: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.level.storage.loot.Serializer;

public class LootPoolEntryType {
    private final Serializer<? extends LootPoolEntryContainer> serializer;

    public LootPoolEntryType(Serializer<? extends LootPoolEntryContainer> serializer) { this.serializer = serializer; }
}
