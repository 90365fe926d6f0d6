// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.number.LootNumberProviderType: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.Serializer;

public class LootNumberProviderType {
    private final Serializer<? extends NumberProvider> serializer;

    public LootNumberProviderType(Serializer<? extends NumberProvider> serializer) { this.serializer = serializer; }
    public Serializer<? extends NumberProvider> getSerializer() { return serializer; }
}
