// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.SetItemCountFunction: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class SetItemCountFunction extends LootItemConditionalFunction {
    private static final LootItemFunctionType TYPE = LootItemFunctionType.register("set_count", new LootItemConditionalFunction.Serializer<SetItemCountFunction>() {
        public void m_6170_(JsonObject json, SetItemCountFunction value, JsonSerializationContext context) {
            super.m_6170_(json, value, context);
            json.add("count", context.serialize(value.value));
        }
        // Reading gives null in this stub, unlike Minecraft, which reads "count".
        public SetItemCountFunction m_6821_(JsonObject json, JsonDeserializationContext context, LootItemCondition[] conditions) { return null; }
    });
    private final NumberProvider value;

    SetItemCountFunction(LootItemCondition[] conditions, NumberProvider value) { super(conditions); this.value = value; }

    public LootItemFunctionType m_7162_() { return TYPE; }
    /**
     * The stack is returned unchanged in this stub, unlike Minecraft, which sets its count from
     * the number provider.
     */
    protected ItemStack m_7372_(ItemStack stack, LootContext context) { return stack; }
    public static LootItemConditionalFunction.Builder<?> m_165412_(NumberProvider value) { return m_80683_(conditions -> new SetItemCountFunction(conditions, value)); }
}
