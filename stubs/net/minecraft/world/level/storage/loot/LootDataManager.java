// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootDataManager: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class LootDataManager implements LootDataResolver {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootTable m_278676_(ResourceLocation id) { return tables.getOrDefault(id, LootTable.f_79105_); }
}
