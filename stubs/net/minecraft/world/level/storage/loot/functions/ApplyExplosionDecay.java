// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.ApplyExplosionDecay: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

// Thins a drop by the explosion that broke the block ("minecraft:explosion_decay"); there are no explosions here.
public class ApplyExplosionDecay extends LootItemConditionalFunction {
    private static final LootItemFunctionType TYPE = LootItemFunctionType.register("explosion_decay", new LootItemConditionalFunction.Serializer<ApplyExplosionDecay>() {
        public ApplyExplosionDecay m_6821_(JsonObject json, JsonDeserializationContext context, LootItemCondition[] conditions) { return new ApplyExplosionDecay(conditions); }
    });

    ApplyExplosionDecay(LootItemCondition[] conditions) { super(conditions); }

    public LootItemFunctionType m_7162_() { return TYPE; }
    /**
     * The stack comes back unchanged here; Minecraft keeps each item with chance 1/explosion
     * radius.
     */
    protected ItemStack m_7372_(ItemStack stack, LootContext context) { return stack; }
    public static LootItemConditionalFunction.Builder<?> m_80943_() { return m_80683_(ApplyExplosionDecay::new); }
}
