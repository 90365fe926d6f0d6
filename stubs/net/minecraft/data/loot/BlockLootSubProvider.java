// Stand-in for Minecraft's net.minecraft.data.loot.BlockLootSubProvider: only what this mod calls, with plain bodies.
package net.minecraft.data.loot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.advancements.critereon.StatePropertiesPredicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.ApplyExplosionDecay;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.ExplosionCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemBlockStatePropertyCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.MatchTool;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

public abstract class BlockLootSubProvider implements LootTableSubProvider {
    // A tool with silk touch, and one without.
    protected static final LootItemCondition.Builder f_243678_ = MatchTool.m_81997_(ItemPredicate.Builder.m_45068_().enchanted("minecraft:silk_touch", 1));
    protected static final LootItemCondition.Builder f_244217_ = f_243678_.m_81807_();
    protected final Set<Item> f_243986_;
    protected final FeatureFlagSet f_243679_;
    protected final Map<ResourceLocation, LootTable.Builder> f_244441_ = new HashMap<>();

    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures) {
        this.f_243986_ = explosionResistant; this.f_243679_ = enabledFeatures;
    }

    protected abstract void m_245660_();

    /**
     * This stub gives no blocks, unlike Forge, whose default gives every block in the block
     * registry.
     */
    protected Iterable<Block> getKnownBlocks() { return List.of(); }

    @Override
    public void m_245126_(BiConsumer<ResourceLocation, LootTable.Builder> output) {
        // This stub passes every collected table on without checks. Minecraft walks the known
        // blocks and throws when a block that has a loot table got none built here, or when a
        // table was built that no block uses.
        m_245660_();
        f_244441_.forEach(output);
    }

    protected void m_247577_(Block block, LootTable.Builder builder) { f_244441_.put(block.m_60589_(), builder); }
    protected void m_246481_(Block block, Function<Block, LootTable.Builder> factory) { m_247577_(block, factory.apply(block)); }
    protected void m_245724_(Block block) { m_246125_(block, block); }
    protected void m_246125_(Block block, ItemLike drop) { m_247577_(block, m_247033_(drop)); }

    // One of the item, unless an explosion broke the block and the item is not explosion resistant.
    protected LootTable.Builder m_247033_(ItemLike item) {
        LootPool.Builder pool = LootPool.m_79043_().m_79076_(LootItem.m_79579_(item));
        return LootTable.m_79147_().m_79161_(f_243986_.contains(item.m_5456_()) ? pool : pool.m_79080_(ExplosionCondition.m_81661_()));
    }
    // The block itself to a silk touch tool, the given drop otherwise.
    protected LootTable.Builder m_247502_(Block block, LootPoolEntryContainer.Builder<?> otherwise) {
        return LootTable.m_79147_().m_79161_(LootPool.m_79043_().m_79076_(LootItem.m_79579_(block).m_79080_(f_243678_).m_7170_(otherwise)));
    }
    // The block itself to a silk touch tool, otherwise one of the item (unless an explosion broke the block).
    protected LootTable.Builder m_245514_(Block block, ItemLike drop) {
        LootPoolSingletonContainer.Builder<?> item = LootItem.m_79579_(drop);
        return m_247502_(block, f_243986_.contains(drop.m_5456_()) ? item : item.m_79080_(ExplosionCondition.m_81661_()));
    }
    // The slab, two of it from a double slab, thinned by an explosion that broke it.
    protected LootTable.Builder m_247233_(Block block) {
        LootPoolSingletonContainer.Builder<?> slab = LootItem.m_79579_(block).m_79078_(SetItemCountFunction.m_165412_(ConstantValue.m_165692_(2.0F))
                .m_79080_(LootItemBlockStatePropertyCondition.m_81769_(block).m_81784_(StatePropertiesPredicate.Builder.m_67693_().m_67697_(SlabBlock.f_56353_, SlabType.DOUBLE))));
        return LootTable.m_79147_().m_79161_(LootPool.m_79043_().m_79076_(f_243986_.contains(block.m_5456_()) ? slab : slab.m_79078_(ApplyExplosionDecay.m_80943_())));
    }
}
