// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootContextUser: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot;

import java.util.Set;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public interface LootContextUser {
    default Set<LootContextParam<?>> m_6231_() { return Set.of(); }
}
