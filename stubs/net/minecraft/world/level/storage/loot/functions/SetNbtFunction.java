// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.SetNbtFunction: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class SetNbtFunction extends LootItemConditionalFunction {
    private static final LootItemFunctionType TYPE = LootItemFunctionType.register("set_nbt", new LootItemConditionalFunction.Serializer<SetNbtFunction>() {
        public void m_6170_(JsonObject json, SetNbtFunction value, JsonSerializationContext context) {
            super.m_6170_(json, value, context);
            json.addProperty("tag", value.tag.toString());
        }
        // Reading gives null in this stub, unlike Minecraft, which parses the "tag" string.
        public SetNbtFunction m_6821_(JsonObject json, JsonDeserializationContext context, LootItemCondition[] conditions) { return null; }
    });
    private final CompoundTag tag;

    SetNbtFunction(LootItemCondition[] conditions, CompoundTag tag) { super(conditions); this.tag = tag; }

    public LootItemFunctionType m_7162_() { return TYPE; }
    /**
     * The stack is returned unchanged in this stub, unlike Minecraft, which merges the tag into
     * the item's NBT.
     */
    protected ItemStack m_7372_(ItemStack stack, LootContext context) { return stack; }
    public static LootItemConditionalFunction.Builder<?> m_81187_(CompoundTag tag) { return m_80683_(conditions -> new SetNbtFunction(conditions, tag)); }
}
