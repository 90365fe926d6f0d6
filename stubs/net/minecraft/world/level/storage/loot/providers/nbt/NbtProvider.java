// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.nbt.NbtProvider: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.providers.nbt;

import net.minecraft.world.level.storage.loot.LootContextUser;

public interface NbtProvider extends LootContextUser {
}
