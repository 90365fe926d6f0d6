// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootDataResolver: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public interface LootDataResolver {
    LootTable m_278676_(ResourceLocation id);
}
