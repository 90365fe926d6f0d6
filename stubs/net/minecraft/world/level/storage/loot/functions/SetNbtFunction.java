// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.SetNbtFunction: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class SetNbtFunction extends LootItemConditionalFunction {
    private final CompoundTag tag;

    SetNbtFunction(LootItemCondition[] conditions, CompoundTag tag) { super(conditions); this.tag = tag; }

    public LootItemFunctionType m_7162_() { return null; }
    protected ItemStack m_7372_(ItemStack stack, LootContext context) { return stack; }
    public static LootItemConditionalFunction.Builder<?> m_81187_(CompoundTag tag) { return m_80683_(conditions -> new SetNbtFunction(conditions, tag)); }
}
