// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootPool: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    final List<LootPoolEntryContainer> entries;
    final List<LootItemCondition> conditions;
    final NumberProvider rolls;

    LootPool(List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions, NumberProvider rolls) { this.entries = entries; this.conditions = conditions; this.rolls = rolls; }

    public static Builder m_79043_() { return new Builder(); }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.m_165692_(1.0F);

        public Builder m_165133_(NumberProvider rolls) { this.rolls = rolls; return this; }
        public Builder m_79076_(LootPoolEntryContainer.Builder<?> entry) { entries.add(entry.m_7512_()); return this; }
        public Builder m_79080_(LootItemCondition.Builder condition) { conditions.add(condition.m_6409_()); return this; }
        /**
         * The pool keeps the builder's own lists, so entries or conditions added afterwards show
         * up in it, unlike Minecraft, which copies them into arrays.
         */
        public LootPool m_79082_() { return new LootPool(entries, conditions, rolls); }
    }
}
