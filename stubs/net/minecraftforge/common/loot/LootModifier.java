// Stand-in for Forge's net.minecraftforge.common.loot.LootModifier: only what this mod calls, with plain bodies.
package net.minecraftforge.common.loot;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    protected final LootItemCondition[] conditions;
    protected static <T extends LootModifier> Products.P1<RecordCodecBuilder.Mu<T>, LootItemCondition[]> codecStart(RecordCodecBuilder.Instance<T> instance) {
        // No field codec is given here for the conditions, while Forge builds one under the key
        // conditions.
        return instance.group((App<RecordCodecBuilder.Mu<T>, LootItemCondition[]>) null);
    }
    protected LootModifier(LootItemCondition[] conditionsIn) { this.conditions = conditionsIn; }
    @Override public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (LootItemCondition c : conditions) if (!c.test(context)) return generatedLoot;
        return doApply(generatedLoot, context);
    }
    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
