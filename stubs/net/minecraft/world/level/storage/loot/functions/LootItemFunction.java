// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.LootItemFunction: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.functions;

import java.util.function.BiFunction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootContextUser;

public interface LootItemFunction extends LootContextUser, BiFunction<ItemStack, LootContext, ItemStack> {
    LootItemFunctionType m_7162_();

    interface Builder {
        LootItemFunction m_7453_();
    }
}
