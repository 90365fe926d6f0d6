// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.number.NumberProvider: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootContextUser;

public interface NumberProvider extends LootContextUser {
    float m_142688_(LootContext context);
    default int m_142683_(LootContext context) { return Math.round(m_142688_(context)); }
    LootNumberProviderType m_142587_();
}
