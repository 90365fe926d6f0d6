// Stand-in for Minecraft's net.minecraft.data.loot.BlockLootSubProvider: only what this mod calls, with plain bodies.
package net.minecraft.data.loot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class BlockLootSubProvider implements LootTableSubProvider {
    protected static final LootItemCondition.Builder f_243678_ = () -> null;
    protected static final LootItemCondition.Builder f_244217_ = () -> null;
    protected final Set<Item> f_243986_;
    protected final FeatureFlagSet f_243679_;
    protected final Map<ResourceLocation, LootTable.Builder> f_244441_ = new HashMap<>();

    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures) {
        this.f_243986_ = explosionResistant; this.f_243679_ = enabledFeatures;
    }

    protected abstract void m_245660_();

    protected Iterable<Block> getKnownBlocks() { return List.of(); }

    @Override
    public void m_245126_(BiConsumer<ResourceLocation, LootTable.Builder> output) {
        m_245660_();
        f_244441_.forEach(output);
    }

    protected void m_247577_(Block block, LootTable.Builder builder) { f_244441_.put(block.m_60589_(), builder); }
    protected void m_246481_(Block block, Function<Block, LootTable.Builder> factory) { m_247577_(block, factory.apply(block)); }
    protected void m_245724_(Block block) { m_246125_(block, block); }
    protected void m_246125_(Block block, ItemLike drop) { m_247577_(block, m_245514_(block, drop)); }
    protected LootTable.Builder m_245514_(Block block, ItemLike drop) {
        return LootTable.m_79147_().m_79161_(LootPool.m_79043_().m_79076_(LootItem.m_79579_(drop)));
    }
    protected LootTable.Builder m_247502_(Block block, LootPoolSingletonContainer.Builder<?> otherwise) {
        return LootTable.m_79147_().m_79161_(LootPool.m_79043_().m_79076_(otherwise));
    }
    protected LootTable.Builder m_247233_(Block block) { return m_245514_(block, block); }
}
