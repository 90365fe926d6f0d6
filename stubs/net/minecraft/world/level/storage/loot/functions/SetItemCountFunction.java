// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.SetItemCountFunction: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class SetItemCountFunction extends LootItemConditionalFunction {
    private final NumberProvider value;

    SetItemCountFunction(LootItemCondition[] conditions, NumberProvider value) { super(conditions); this.value = value; }

    public LootItemFunctionType m_7162_() { return null; }
    protected ItemStack m_7372_(ItemStack stack, LootContext context) { return stack; }
    public static LootItemConditionalFunction.Builder<?> m_165412_(NumberProvider value) { return m_80683_(conditions -> new SetItemCountFunction(conditions, value)); }
}
