// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.CopyNbtFunction: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.nbt.NbtProvider;

public class CopyNbtFunction extends LootItemConditionalFunction {
    private static final LootItemFunctionType TYPE = LootItemFunctionType.register("copy_nbt", new LootItemConditionalFunction.Serializer<CopyNbtFunction>() {
        public void m_6170_(JsonObject json, CopyNbtFunction value, JsonSerializationContext context) {
            super.m_6170_(json, value, context);
            json.addProperty("source", value.source.toString());
            JsonArray ops = new JsonArray();
            for (String[] operation : value.operations) {
                JsonObject op = new JsonObject();
                op.addProperty("source", operation[0]);
                op.addProperty("target", operation[1]);
                op.addProperty("op", "replace");
                ops.add(op);
            }
            json.add("ops", ops);
        }
        // Reading gives null in this stub, unlike Minecraft, which builds the function from
        // "source" and "ops".
        public CopyNbtFunction m_6821_(JsonObject json, JsonDeserializationContext context, LootItemCondition[] conditions) { return null; }
    });
    private final NbtProvider source;
    private final List<String[]> operations;

    CopyNbtFunction(LootItemCondition[] conditions, NbtProvider source, List<String[]> operations) { super(conditions); this.source = source; this.operations = operations; }

    public LootItemFunctionType m_7162_() { return TYPE; }
    /**
     * The stack comes back unchanged in this stub, unlike Minecraft, which copies the named NBT
     * paths from the source onto the item.
     */
    protected ItemStack m_7372_(ItemStack stack, LootContext context) { return stack; }
    public static Builder m_165180_(NbtProvider source) { return new Builder(source); }

    public static class Builder extends LootItemConditionalFunction.Builder<Builder> {
        private final NbtProvider source;
        private final List<String[]> operations = new ArrayList<>();

        Builder(NbtProvider source) { this.source = source; }
        public Builder m_80279_(String from, String to) { operations.add(new String[] { from, to }); return this; }
        protected Builder m_6477_() { return this; }
        public LootItemFunction m_7453_() { return new CopyNbtFunction(m_80699_(), source, operations); }
    }
}
