// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.CopyNbtFunction: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.functions;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.nbt.NbtProvider;

public class CopyNbtFunction extends LootItemConditionalFunction {
    private final NbtProvider source;
    private final List<String[]> operations;

    CopyNbtFunction(LootItemCondition[] conditions, NbtProvider source, List<String[]> operations) { super(conditions); this.source = source; this.operations = operations; }

    public LootItemFunctionType m_7162_() { return null; }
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
