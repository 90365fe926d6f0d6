// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.EmptyLootItem: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class EmptyLootItem extends LootPoolSingletonContainer {
    private static final LootPoolEntryType TYPE = LootPoolEntryType.register("empty", new LootPoolSingletonContainer.Serializer<EmptyLootItem>() {
        protected EmptyLootItem m_7267_(JsonObject json, JsonDeserializationContext context, int weight, int quality, LootItemCondition[] conditions, LootItemFunction[] functions) { return new EmptyLootItem(weight, quality, conditions, functions); }
    });

    EmptyLootItem(int weight, int quality, LootItemCondition[] conditions, LootItemFunction[] functions) { super(weight, quality, conditions, functions); }

    public LootPoolEntryType m_6751_() { return TYPE; }
    protected void m_6948_(Consumer<ItemStack> output, LootContext context) {}
    public static LootPoolSingletonContainer.Builder<?> m_79533_() { return m_79687_(EmptyLootItem::new); }
}
