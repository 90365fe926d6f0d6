// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable f_79105_ = new LootTable(new ArrayList<>());

    private final List<LootPool> pools;

    LootTable(List<LootPool> pools) { this.pools = pools; }

    public static Builder m_79147_() { return new Builder(); }
    public void m_79131_(LootContext context, Consumer<ItemStack> output) {}
    public ObjectArrayList<ItemStack> m_287195_(LootParams params) { return new ObjectArrayList<>(); }
    public ObjectArrayList<ItemStack> m_287214_(LootParams params, long seed) { return new ObjectArrayList<>(); }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public Builder m_79161_(LootPool.Builder pool) { pools.add(pool.m_79082_()); return this; }
        public LootTable m_79167_() { return new LootTable(pools); }
    }
}
