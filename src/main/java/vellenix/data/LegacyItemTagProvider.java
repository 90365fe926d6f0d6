/*
 * Fills item tags under the thaumcraft namespace. The constructor resolves each item's key through
 * the Forge item registry, and the populating method adds items from a registry scan, from block
 * items, from enum-driven content families and from fixed entries. Per-type tags are filled first
 * and then nested inside an umbrella forge tag (clusters, nuggets, materials, shards), so those
 * umbrella tags hold tag references rather than repeated item entries.
 */
package vellenix.data;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.ClusterType;
import vellenix.content.ElementalRingType;
import vellenix.content.LegacyOreBlock;
import vellenix.content.LegacyRepairEnchantment;
import vellenix.content.MaterialType;
import vellenix.content.MundaneBaubleType;
import vellenix.content.NuggetType;
import vellenix.content.RepairableItem;
import vellenix.content.RunicBaubleType;
import vellenix.content.ShardType;
import vellenix.content.TCArcane;
import vellenix.content.TCItems;

public class LegacyItemTagProvider extends IntrinsicHolderTagsProvider<Item> {
    public LegacyItemTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup, ExistingFileHelper helper) {
        // The key function throws when an item is absent from the Forge item registry, so every
        // item handed to the builders below must already be registered.
        super(output, Registries.f_256913_, lookup, item -> ForgeRegistries.ITEMS.getResourceKey(item).orElseThrow(), "thaumcraft", helper);
    }

    @Override
    protected void m_6577_(HolderLookup.Provider lookup) {
        // Both builders are fetched once and reused across the whole registry scan.
        var repairable = m_206424_(LegacyRepairEnchantment.REPAIRABLE);
        var hotbar = m_206424_(LegacyRepairEnchantment.HOTBAR);
        // Every registered item is checked, including other mods' items, so any RepairableItem
        // joins the repairable tag. An item reaches the hotbar add only after the repairable add,
        // so the hotbar tag is always a subset of the repairable tag.
        ForgeRegistries.ITEMS.forEach(item -> {
            if (item instanceof RepairableItem damaged) {
                repairable.m_255245_(item);
                if (damaged.allowHotbarRepair()) hotbar.m_255245_(item);
            }
        });
        m_206424_(ItemTags.create(ResourceLocation.parse("forge:storage_blocks"))).m_255245_(TCArcane.THAUMIUM_BLOCK.get().m_5456_());
        // Eight colors, each with a stone and a deepslate ore, give sixteen entries in forge:ores
        // and two entries in each per-color tag from LegacyOreBlock.tag.
        for (int color = 0; color < 8; color++) {
            for (var block : List.of(TCArcane.ore(color), TCArcane.deepslateOre(color))) {
                var item = block.m_5456_();
                m_206424_(ItemTags.create(ResourceLocation.parse(LegacyOreBlock.tag(color)))).m_255245_(item);
                m_206424_(ItemTags.create(ResourceLocation.parse("forge:ores"))).m_255245_(item);
            }
        }
        // Sixteen candle colors, 0 through 15, all go into the one tallow candle tag.
        for (int color = 0; color < 16; color++) m_206424_(ItemTags.create(ResourceLocation.parse("thaumcraft:tallow_candles"))).m_255245_(TCItems.candle(color));
        // The tag is chosen by name suffix: names ending in planks or slab get their own tags, and
        // every other name falls through to the third tag, so a new woodwork name with a different
        // suffix lands there without any error.
        for (var name : TCArcane.woodworkNames()) m_206424_(name.endsWith("planks") ? ItemTags.f_13168_ : name.endsWith("slab") ? ItemTags.f_13175_ : ItemTags.f_13174_).m_255245_(TCItems.woodwork(name));
        m_206424_(ItemTags.f_13182_).m_255179_(TCItems.GREATWOOD_LOG.get(), TCItems.SILVERWOOD_LOG.get());
        m_206424_(ItemTags.f_13181_).m_255179_(TCItems.GREATWOOD_LOG.get(), TCItems.SILVERWOOD_LOG.get());
        m_206424_(ItemTags.f_13143_).m_255179_(TCItems.GREATWOOD_LEAVES.get(), TCItems.SILVERWOOD_LEAVES.get());
        m_206424_(ItemTags.f_13180_).m_255179_(TCItems.GREATWOOD_SAPLING.get(), TCItems.SILVERWOOD_SAPLING.get());
        // Each runic bauble goes to the curios tag named by its slot, so types that share a slot
        // share one tag.
        for (var type : RunicBaubleType.values()) m_206424_(ItemTags.create(ResourceLocation.parse("curios:" + type.slot()))).m_255245_(TCItems.runicBauble(type));
        for (var type : ElementalRingType.values()) m_206424_(ItemTags.create(ResourceLocation.parse("curios:ring"))).m_255245_(TCItems.elementalRing(type));
        m_206424_(ItemTags.create(ResourceLocation.parse("curios:necklace"))).m_255179_(TCItems.LESSER_VIS_AMULET.get(), TCItems.VIS_AMULET.get());
        m_206424_(ItemTags.create(ResourceLocation.parse("curios:head"))).m_255245_(TCItems.GOGGLES.get());
        m_206424_(ItemTags.f_13139_).m_255245_(TCItems.ARCANE_STONE_SLAB.get());
        m_206424_(ItemTags.f_13138_).m_255245_(TCItems.ARCANE_STONE_STAIRS.get());
        for (var type : MundaneBaubleType.values()) m_206424_(ItemTags.create(ResourceLocation.parse("curios:" + type.slot()))).m_255245_(TCItems.bauble(type));
        // Each cluster gets its own tag from its type, and forge:clusters references that tag
        // rather than the item.
        for (var type : ClusterType.values()) {
            var tag = ItemTags.create(ResourceLocation.parse(type.tag()));
            m_206424_(tag).m_255245_(TCItems.cluster(type));
            m_206424_(ItemTags.create(ResourceLocation.parse("forge:clusters"))).m_206428_(tag);
        }
        // Nugget types with no tag name are skipped entirely, so they appear in neither their own
        // tag nor forge:nuggets.
        for (var type : NuggetType.values()) type.tag().ifPresent(name -> {
            var tag = ItemTags.create(ResourceLocation.parse(name));
            m_206424_(tag).m_255245_(TCItems.nugget(type));
            m_206424_(ItemTags.create(ResourceLocation.parse("forge:nuggets"))).m_206428_(tag);
        });
        for (var type : MaterialType.values()) for (var name : type.tags()) {
            var tag = ItemTags.create(ResourceLocation.parse(name));
            m_206424_(tag).m_255245_(TCItems.material(type));
            // For a name like forge:ingots/thaumium, the slash sits at index 12, so forge:ingots
            // is made to include the subtag. A name with no slash gives -1, and a leading slash
            // gives 0, so neither gets a parent.
            int slash = name.indexOf('/');
            if (slash > 0) m_206424_(ItemTags.create(ResourceLocation.parse(name.substring(0, slash)))).m_206428_(tag);
        }
        m_206424_(ItemTags.create(ResourceLocation.parse("curios:belt"))).m_255179_(TCItems.FOCUS_POUCH.get(), TCItems.HOVER_GIRDLE.get());
        m_206424_(ItemTags.create(ResourceLocation.parse("forge:raw_fishes"))).m_255179_(Items.f_42526_, Items.f_42527_, Items.f_42528_, Items.f_42529_);
        var shards = m_206424_(ItemTags.create(ResourceLocation.parse("thaumcraft:shards")));
        var oreShards = m_206424_(ItemTags.create(ResourceLocation.parse("forge:shards")));
        for (var type : ShardType.values()) {
            shards.m_255245_(TCItems.shard(type));
            // The balanced shard is placed only in thaumcraft:shards. Every other type also gets
            // forge:shards/<material>, and forge:shards then includes that tag.
            if (type == ShardType.BALANCED) continue;
            var tag = ItemTags.create(ResourceLocation.parse("forge:shards/" + type.material()));
            m_206424_(tag).m_255245_(TCItems.shard(type));
            oreShards.m_206428_(tag);
        }
    }
}
