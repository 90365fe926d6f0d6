// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.LootItem: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import java.util.function.Consumer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.registries.ForgeRegistries;

public class LootItem extends LootPoolSingletonContainer {
    private static final LootPoolEntryType TYPE = LootPoolEntryType.register("item", new LootPoolSingletonContainer.Serializer<LootItem>() {
        public void m_7219_(JsonObject json, LootItem value, JsonSerializationContext context) {
            super.m_7219_(json, value, context);
            json.addProperty("name", ForgeRegistries.ITEMS.getKey(value.item).toString());
        }
        // Reading gives null in this stub, unlike Minecraft, which reads the item from "name".
        protected LootItem m_7267_(JsonObject json, JsonDeserializationContext context, int weight, int quality, LootItemCondition[] conditions, LootItemFunction[] functions) { return null; }
    });
    private final Item item;

    LootItem(Item item, int weight, int quality, LootItemCondition[] conditions, LootItemFunction[] functions) { super(weight, quality, conditions, functions); this.item = item; }

    public LootPoolEntryType m_6751_() { return TYPE; }
    protected void m_6948_(Consumer<ItemStack> output, LootContext context) { output.accept(new ItemStack(item)); }
    public static LootPoolSingletonContainer.Builder<?> m_79579_(ItemLike item) { return m_79687_((weight, quality, conditions, functions) -> new LootItem(item.m_5456_(), weight, quality, conditions, functions)); }
}
