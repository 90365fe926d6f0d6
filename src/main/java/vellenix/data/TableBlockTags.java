/*
 * Generates block tag data: a Forge BlockTagsProvider under the fixed "thaumcraft" namespace whose
 * override m_6577_ puts the mod's blocks into vanilla, Forge and mod-defined tags. m_6577_ first
 * calls noteMaterials, which walks TableScanProvider.rules() and sorts each block by its legacy
 * item key into the ArcaneEarListening rock, glass or wood tags, then adds fixed blocks to each of
 * them. The rest of m_6577_ handles ores, cosmetic and eldritch blocks, infusion stabilizers, wood
 * and tool tags and the PortableHoleFocusItem blacklist. Its block sets come from
 * TableScanProvider, EldritchIdentities and TCArcane's lists, and it also names single registry
 * objects directly. Blocks found by id go through ForgeRegistries.BLOCKS, so each id built here
 * must match a registered name.
 */
package vellenix.data;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.data.BlockTagsProvider;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.ArcaneEarListening;
import vellenix.content.CrucibleBlock;
import vellenix.content.ExcavationFocusItem;
import vellenix.content.InfusionLayout;
import vellenix.content.LegacyOreBlock;
import vellenix.content.PortableHoleFocusItem;
import vellenix.content.ShardType;
import vellenix.content.TCArcane;
import vellenix.content.TCCleansing;
import vellenix.content.TCEldritch;
import vellenix.content.TCTables;
import vellenix.content.WardingBarrierBlock;

public class TableBlockTags extends BlockTagsProvider {

    /**
     * Takes no namespace from the caller: the string "thaumcraft" is always passed to the
     * superclass.
     */
    public TableBlockTags(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup,
                          ExistingFileHelper helper) {
        super(output, lookup, "thaumcraft", helper);
    }

    /**
     * Every step in this method only adds entries and none removes any, so one block can end up in
     * several tags. For example, TCArcane.BELLOWS goes into both CrucibleBlock.BELLOWS and
     * BlockTags.f_144280_.
     */
    @Override
    protected void m_6577_(HolderLookup.Provider lookup) {
        m_206424_(BlockTags.f_144280_).m_255245_(TCArcane.MAGIC_BOX.get());
        m_206424_(ArcaneEarListening.WOOD).m_255245_(TCArcane.MAGIC_BOX.get());
        noteMaterials();
        // The last call takes ArcaneEarListening.ROCK, the same tag that noteMaterials fills on
        // the line above, alongside the vanilla set from ExcavationMaterials.
        m_206424_(ExcavationFocusItem.FAST_MATERIAL).m_255179_(ExcavationMaterials.vanilla()).m_206428_(ArcaneEarListening.ROCK);
        // Eight ore indices, each with a stone and a deepslate variant, give 16 blocks. Every one
        // of them gets f_144282_, its own per-index tag and the shared forge:ores tag.
        for (int t = 0; t < 8; t++) for (LegacyOreBlock block :
                List.of(TCArcane.ore(t), TCArcane.deepslateOre(t))) {
            m_206424_(BlockTags.f_144282_).m_255245_(block);
            // ores 0 and 7 need an iron tool
            if (t == 0 || t == 7) m_206424_(BlockTags.f_144285_).m_255245_(block);
            // LegacyOreBlock.tag(t) must return a namespaced id that ResourceLocation.parse
            // accepts; an invalid string throws and stops generation.
            m_206424_(BlockTags.create(ResourceLocation.parse(LegacyOreBlock.tag(t)))).m_255245_(block);
            m_206424_(BlockTags.create(ResourceLocation.parse("forge:ores"))).m_255245_(block);
        }
        m_206424_(BlockTags.f_144282_).m_255179_(TCArcane.OBSIDIAN_TOTEM.get(),
                TCArcane.OBSIDIAN_NODE_TOTEM.get(), TCArcane.METAL_GRATE.get(),
                TCArcane.TRAVEL_PAVING.get(), TCArcane.WARDING_PAVING.get());
        m_206424_(BlockTags.f_278411_).m_255245_(TCArcane.WARDING_BARRIER.get());
        // The cosmetic builder is kept in a variable so that both loops below and the tallow line
        // add to the same tag.
        var cosmetic = m_206424_(WardingBarrierBlock.LEGACY_COSMETIC);
        for (var rule : TableScanProvider.rules()) {
            // A rule's legacyKey() can be null, so it is checked before item() is read. Keys from
            // rules carry the "Thaumcraft:" prefix.
            if (rule.target().legacyKey() != null && rule.target().legacyKey().item()
                    .equals("Thaumcraft:blockCosmeticSolid"))
                cosmetic.m_255245_(ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse(rule.block())));
        }
        // EldritchIdentities legacy names have no "Thaumcraft:" prefix, so the match is on the
        // bare blockCosmeticSolid. The block id is rebuilt as "thaumcraft:" plus the entry name.
        for (EldritchIdentities.Entry entry : EldritchIdentities.all())
            if (entry.block() && entry.legacy().equals("blockCosmeticSolid"))
                cosmetic.m_255245_(ForgeRegistries.BLOCKS
                        .getValue(ResourceLocation.parse("thaumcraft:" + entry.name())));
        cosmetic.m_255245_(TCCleansing.TALLOW_BLOCK.get());
        m_206424_(BlockTags.f_144282_).m_255245_(TCArcane.THAUMIUM_BLOCK.get());
        m_206424_(BlockTags.f_144282_).m_255245_(TCArcane.GOLEM_FETTER.get());
        m_206424_(BlockTags.f_13079_).m_255179_(TCArcane.THAUMIUM_BLOCK.get(), TCArcane.GOLEM_FETTER.get());
        m_206424_(BlockTags.create(ResourceLocation.parse("forge:storage_blocks/thaumium")))
                .m_255245_(TCArcane.THAUMIUM_BLOCK.get());
        m_206424_(BlockTags.create(ResourceLocation.parse("forge:storage_blocks")))
                .m_255245_(TCArcane.THAUMIUM_BLOCK.get());
        m_206424_(BlockTags.f_144282_).m_255245_(TCCleansing.TALLOW_BLOCK.get());
        for (EldritchIdentities.Entry entry : EldritchIdentities.all()) {
            // Skips entries that are not blocks and any name starting with loot_, so those blocks
            // get neither f_144282_ nor the blacklist.
            if (!entry.block() || entry.name().startsWith("loot_")) continue;
            Block block = ForgeRegistries.BLOCKS
                    .getValue(ResourceLocation.parse("thaumcraft:" + entry.name()));
            m_206424_(BlockTags.f_144282_).m_255245_(block);
            // Only entries whose legacy name is exactly blockEldritch also join
            // PortableHoleFocusItem.BLACKLIST.
            if (entry.legacy().equals("blockEldritch"))
                m_206424_(PortableHoleFocusItem.BLACKLIST).m_255245_(block);
        }
        m_206424_(BlockTags.f_13031_).m_255245_(TCEldritch.SLAB.get());
        m_206424_(BlockTags.f_13030_).m_255245_(TCEldritch.STAIRS.get());
        m_206424_(InfusionLayout.STABILIZERS).m_255245_(TCEldritch.CRYSTAL.get());
        m_206424_(BlockTags.f_144282_).m_255179_(TCArcane.INFERNAL_FURNACE.get(),
                TCArcane.ADVANCED_ALCHEMY_FURNACE.get(), TCArcane.ADVANCED_ALCHEMICAL_CONSTRUCT.get(),
                TCArcane.ALCHEMICAL_CONSTRUCT.get(), TCArcane.MNEMONIC_MATRIX.get(), TCArcane.THAUMATORIUM.get());
        m_206424_(PortableHoleFocusItem.BLACKLIST).m_255245_(TCArcane.INFERNAL_FURNACE.get());
        for (String name : TCArcane.woodworkNames()) {
            Block block = TCArcane.woodwork(name);
            m_206424_(BlockTags.f_144280_).m_255245_(block);
            // The suffix picks the tag: planks is tested first, then slab, and anything else falls
            // to f_13096_. For example, a name ending in stairs lands in f_13096_.
            m_206424_(name.endsWith("planks") ? BlockTags.f_13090_
                    : name.endsWith("slab") ? BlockTags.f_13097_ : BlockTags.f_13096_).m_255245_(block);
        }
        m_206424_(BlockTags.f_13106_).m_255179_(TCArcane.GREATWOOD_LOG.get(), TCArcane.SILVERWOOD_LOG.get(),
                TCArcane.SILVERWOOD_NODE_LOG.get());
        m_206424_(BlockTags.f_13105_).m_255179_(TCArcane.GREATWOOD_LOG.get(), TCArcane.SILVERWOOD_LOG.get(),
                TCArcane.SILVERWOOD_NODE_LOG.get());
        m_206424_(BlockTags.f_144280_).m_255179_(TCArcane.GREATWOOD_LOG.get(), TCArcane.SILVERWOOD_LOG.get(),
                TCArcane.SILVERWOOD_NODE_LOG.get());
        m_206424_(BlockTags.f_13035_).m_255179_(
                TCArcane.GREATWOOD_LEAVES.get(), TCArcane.SILVERWOOD_LEAVES.get());
        m_206424_(BlockTags.f_13104_).m_255179_(TCArcane.GREATWOOD_SAPLING.get(), TCArcane.SILVERWOOD_SAPLING.get());
        // Candle colours are indices 0 to 15, one call to TCArcane.candle for each.
        for (int color = 0; color < 16; color++) m_206424_(InfusionLayout.STABILIZERS).m_255245_(TCArcane.candle(color));
        // Each ShardType crystal becomes a stabilizer here; noteMaterials also puts the same
        // crystals in the glass tag.
        for (ShardType shard : ShardType.values()) m_206424_(InfusionLayout.STABILIZERS).m_255245_(TCArcane.crystal(shard));
        m_206424_(CrucibleBlock.BELLOWS).m_255245_(TCArcane.BELLOWS.get());
        m_206424_(BlockTags.f_144280_).m_255245_(TCArcane.BELLOWS.get());
        m_206424_(BlockTags.f_144280_).m_255179_(TCArcane.LEVITATOR.get(), TCArcane.ARCANE_EAR.get());
        m_206424_(BlockTags.f_144280_).m_255179_(TCArcane.ARCANE_BORE_BASE.get(), TCArcane.ARCANE_BORE.get());
        m_206424_(BlockTags.f_144282_).m_255179_(TCArcane.ARCANE_LAMP.get(), TCArcane.GROWTH_LAMP.get(),
                TCArcane.FERTILITY_LAMP.get(), TCArcane.AMBER_BLOCK.get());
        m_206424_(BlockTags.f_144282_).m_255245_(TCArcane.CRUCIBLE.get());
        m_206424_(BlockTags.f_144282_).m_255179_(TCArcane.ALEMBIC.get(), TCArcane.ALCHEMY_FURNACE.get());
        TCArcane.essentiaTubes().forEach(tube -> m_206424_(BlockTags.f_144282_).m_255245_(tube));
        m_206424_(BlockTags.f_144282_).m_255245_(TCArcane.ARCANE_PEDESTAL.get());
        m_206424_(BlockTags.f_144282_).m_255179_(TCArcane.INFUSION_MATRIX.get(),
                TCArcane.INFUSION_PILLAR.get(), TCArcane.INFUSION_PILLAR_TOP.get());
        m_206424_(InfusionLayout.STABILIZERS).m_255179_(
                Blocks.f_50310_, Blocks.f_50311_, Blocks.f_50312_, Blocks.f_50313_,
                Blocks.f_50314_, Blocks.f_50315_, Blocks.f_50316_, Blocks.f_50317_,
                Blocks.f_50318_, Blocks.f_50319_);
        // optional Botania shiny flowers in every dye colour
        for (DyeColor color : DyeColor.values())
            m_206424_(InfusionLayout.STABILIZERS).m_176839_(
                    ResourceLocation.parse("botania:" + color.m_41065_() + "_shiny_flower"));
        // The blacklist combines two whole tags, four vanilla blocks and five thaumcraft ids. The
        // ids are passed as ResourceLocations through m_176839_, the same call used for the
        // Botania flowers, so they are listed by name rather than looked up in the registry.
        m_206424_(PortableHoleFocusItem.BLACKLIST).m_206428_(BlockTags.f_13038_).m_206428_(BlockTags.f_13103_)
                .m_255179_(Blocks.f_50039_, Blocks.f_50032_, Blocks.f_50040_, Blocks.f_50110_)
                .m_176839_(ResourceLocation.parse("thaumcraft:eldritch"))
                .m_176839_(ResourceLocation.parse("thaumcraft:eldritch_portal"))
                .m_176839_(ResourceLocation.parse("thaumcraft:flux_goo"))
                .m_176839_(ResourceLocation.parse("thaumcraft:flux_gas"))
                .m_176839_(ResourceLocation.parse("thaumcraft:arcane_furnace"));
        m_206424_(BlockTags.f_144280_).m_255179_(TCTables.TABLE.get(), TCArcane.BLOCK.get());
        m_206424_(BlockTags.f_144282_).m_255179_(TCArcane.VIS_RELAY.get(), TCArcane.WORKBENCH_CHARGER.get(),
                TCArcane.WAND_PEDESTAL.get(), TCArcane.WAND_PEDESTAL_FOCUS.get(),
                TCArcane.NODE_STABILIZER.get(), TCArcane.ADVANCED_NODE_STABILIZER.get(),
                TCArcane.NODE_CONVERTER.get(), TCArcane.FOCAL_BLOCK.get(), TCArcane.ARCANE_STONE.get(),
                TCArcane.ARCANE_STONE_BRICKS.get(), TCArcane.ARCANE_STONE_SLAB.get(),
                TCArcane.ARCANE_STONE_STAIRS.get());
        // The arcane stone slab and stairs already sit in f_144282_ above. Here they join f_13031_
        // and f_13030_, the same pair of tags given to TCEldritch.SLAB and STAIRS.
        m_206424_(BlockTags.f_13031_).m_255245_(TCArcane.ARCANE_STONE_SLAB.get());
        m_206424_(BlockTags.f_13030_).m_255245_(TCArcane.ARCANE_STONE_STAIRS.get());
    }

    /** Sorts blocks into the arcane ear's rock, glass and wood material tags. */
    private void noteMaterials() {
        var rock = m_206424_(ArcaneEarListening.ROCK);
        var glass = m_206424_(ArcaneEarListening.GLASS);
        var wood = m_206424_(ArcaneEarListening.WOOD);
        // The seen set holds block ids that are already handled, so a block reached by several
        // rules is sorted only once. The null check runs before seen.add, so a rule with no key
        // does not claim the block. A rule whose key falls to default does claim it, though, so a
        // later rule for that block with a listed key is skipped.
        HashSet<String> seen = new HashSet<>();
        for (var rule : TableScanProvider.rules()) {
            var key = rule.target().legacyKey();
            if (key == null || !seen.add(rule.block())) continue;
            // For example, a rule keyed Thaumcraft:blockJar sends its block to glass and one keyed
            // Thaumcraft:blockEldritch sends its block to rock. Any key not listed yields null,
            // and that block gets no material tag from this loop.
            var destination = switch (key.item()) {
                case "Thaumcraft:blockTable", "Thaumcraft:blockWoodenDevice",
                        "Thaumcraft:blockChestHungry", "Thaumcraft:blockLootCrate" -> wood;
                case "Thaumcraft:blockArcaneFurnace", "Thaumcraft:blockCosmeticSolid",
                        "Thaumcraft:blockCosmeticOpaque", "Thaumcraft:blockCosmeticSlabStone",
                        "Thaumcraft:blockCustomOre", "Thaumcraft:blockEldritch",
                        "Thaumcraft:blockStoneDevice", "Thaumcraft:blockStairsArcaneStone",
                        "Thaumcraft:blockStairsEldritch" -> rock;
                case "Thaumcraft:blockJar", "Thaumcraft:blockCrystal",
                        "Thaumcraft:blockMirror" -> glass;
                default -> null;
            };
            if (destination != null) destination.m_255245_(ForgeRegistries.BLOCKS
                    .getValue(ResourceLocation.parse(rule.block())));
        }
        // These direct additions bypass the seen set, so a block that a rule already sorted can
        // still be placed in a second material tag here.
        rock.m_255179_(TCArcane.AMBER_BLOCK.get(), TCArcane.INFUSION_PILLAR.get(),
                TCArcane.INFUSION_PILLAR_TOP.get(), TCArcane.WARDED.get(),
                TCArcane.PORTABLE_HOLE.get(), TCEldritch.VOID.get());
        glass.m_255245_(TCArcane.NODE_JAR.get());
        for (ShardType shard : ShardType.values()) glass.m_255245_(TCArcane.crystal(shard));
        wood.m_255179_(TCArcane.LEVITATOR.get(), TCArcane.ARCANE_EAR.get(),
                TCArcane.ARCANE_BORE.get(), TCArcane.ARCANE_BORE_BASE.get(),
                TCArcane.GREATWOOD_LOG.get(), TCArcane.SILVERWOOD_LOG.get(),
                TCArcane.SILVERWOOD_NODE_LOG.get());
        // Every woodwork block counts as wood whatever its suffix, while m_6577_ splits the same
        // names into separate tags by suffix.
        for (String name : TCArcane.woodworkNames()) wood.m_255245_(TCArcane.woodwork(name));
    }
}
