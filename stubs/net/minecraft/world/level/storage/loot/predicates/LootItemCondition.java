// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemCondition: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootContextUser;

public interface LootItemCondition extends LootContextUser, Predicate<LootContext> {
    LootItemConditionType m_7940_();

    @FunctionalInterface
    interface Builder {
        LootItemCondition m_6409_();

        default Builder m_81807_() { return () -> new InvertedLootItemCondition(m_6409_()); }
    }
}
