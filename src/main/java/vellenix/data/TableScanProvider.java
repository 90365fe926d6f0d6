/*
 * Builds the table of block scan identities that links each thaumcraft block id to a target id and
 * a legacy name with metadata, and writes that table as one data-pack JSON file. A block id can be
 * narrowed by block-state property values. The static rules() assembles the list from inline
 * tables, numeric loops and the identity sets held by EldritchIdentities and CleansingResources.
 * The provider method encodes that list through BlockScanMapping and saves it. rules() keeps no
 * state, so each call builds a fresh list.
 */
package vellenix.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.content.LegacyOreBlock;

/**
 * Data generator that needs only the pack output root; every value it writes comes from rules().
 */
public class TableScanProvider implements DataProvider {
    private final PackOutput output;

    public TableScanProvider(PackOutput output) { this.output = output; }

    /**
     * Each rule reads as a block id, the property values it requires (an empty map sets no
     * condition), and a target holding a target id, which may be null, plus a legacy key of name
     * and metadata. Rules appear in the order they are appended below.
     */
    public static List<BlockScanMapping.Rule> rules() {
        // The three part values of the table block give three rules: single maps to
        // thaumcraft:table with metadata 0, while master and extension both map to
        // thaumcraft:research_table with metadata 2. The stream result is copied into an ArrayList
        // because Stream.toList() returns a list that cannot be appended to.
        var rules = new ArrayList<>(List.of("single", "master", "extension").stream().map(part -> new BlockScanMapping.Rule("thaumcraft:table", Map.of("part", part), new BlockScanMapping.Target(part.equals("single") ? "thaumcraft:table" : "thaumcraft:research_table", new RecipeAspectData.Key("Thaumcraft:blockTable", part.equals("single") ? 0 : 2)))).toList());
        rules.add(new BlockScanMapping.Rule("thaumcraft:magic_box", Map.of(), new BlockScanMapping.Target("thaumcraft:magic_box", new RecipeAspectData.Key("Thaumcraft:blockMagicBox", 0))));
        rules.add(new BlockScanMapping.Rule("thaumcraft:travel_paving_stone", Map.of(), new BlockScanMapping.Target("thaumcraft:travel_paving_stone", new RecipeAspectData.Key("Thaumcraft:blockCosmeticSolid", 2))));
        rules.add(new BlockScanMapping.Rule("thaumcraft:warding_paving_stone", Map.of(), new BlockScanMapping.Target("thaumcraft:warding_paving_stone", new RecipeAspectData.Key("Thaumcraft:blockCosmeticSolid", 3))));
        // This rule and the later ones built with a null target id carry only the legacy key.
        rules.add(new BlockScanMapping.Rule("thaumcraft:warding_barrier", Map.of(), new BlockScanMapping.Target(null, new RecipeAspectData.Key("Thaumcraft:blockAiry", 4))));
        // Ore indices 0 through 7 use the same LegacyOreBlock path as both block and target id,
        // and the index doubles as metadata, so ore 3 becomes a rule for thaumcraft:path(3) with
        // key blockCustomOre:3.
        for (int ore = 0; ore < 8; ore++) rules.add(new BlockScanMapping.Rule("thaumcraft:" + LegacyOreBlock.path(ore), Map.of(), new BlockScanMapping.Target("thaumcraft:" + LegacyOreBlock.path(ore), new RecipeAspectData.Key("Thaumcraft:blockCustomOre", ore))));
        rules.add(new BlockScanMapping.Rule("thaumcraft:obsidian_totem", Map.of(), new BlockScanMapping.Target("thaumcraft:obsidian_totem", new RecipeAspectData.Key("Thaumcraft:blockCosmeticSolid", 0))));
        rules.add(new BlockScanMapping.Rule("thaumcraft:obsidian_node_totem", Map.of(), new BlockScanMapping.Target("thaumcraft:obsidian_node_totem", new RecipeAspectData.Key("Thaumcraft:blockCosmeticSolid", 8))));
        // Each value of closed gets its own rule with the same target and key, so the grate maps
        // identically in either state.
        for (boolean closed : new boolean[]{false, true}) rules.add(new BlockScanMapping.Rule("thaumcraft:metal_grate", Map.of("closed", Boolean.toString(closed)), new BlockScanMapping.Target("thaumcraft:metal_grate", new RecipeAspectData.Key("Thaumcraft:blockMetalDevice", 5))));
        rules.add(new BlockScanMapping.Rule("thaumcraft:arcane_spa", Map.of(), new BlockScanMapping.Target("thaumcraft:arcane_spa", new RecipeAspectData.Key("Thaumcraft:blockStoneDevice", 12))));
        rules.add(new BlockScanMapping.Rule("thaumcraft:flux_scrubber", Map.of(), new BlockScanMapping.Target("thaumcraft:flux_scrubber", new RecipeAspectData.Key("Thaumcraft:blockStoneDevice", 14))));
        rules.add(new BlockScanMapping.Rule("thaumcraft:deconstruction_table", Map.of(), new BlockScanMapping.Target("thaumcraft:deconstruction_table", new RecipeAspectData.Key("Thaumcraft:blockTable", 14))));
        rules.add(new BlockScanMapping.Rule("thaumcraft:arcane_workbench", Map.of(), new BlockScanMapping.Target("thaumcraft:arcane_workbench", new RecipeAspectData.Key("Thaumcraft:blockTable", 15))));
        rules.add(new BlockScanMapping.Rule("thaumcraft:thaumium_block", Map.of(), new BlockScanMapping.Target("thaumcraft:thaumium_block", new RecipeAspectData.Key("Thaumcraft:blockCosmeticSolid", 4))));
        rules.add(new BlockScanMapping.Rule("thaumcraft:hungry_chest", Map.of(), new BlockScanMapping.Target("thaumcraft:hungry_chest", new RecipeAspectData.Key("Thaumcraft:blockChestHungry", 0))));
        rules.add(new BlockScanMapping.Rule("thaumcraft:golem_fetter", Map.of(), new BlockScanMapping.Target("thaumcraft:golem_fetter", new RecipeAspectData.Key("Thaumcraft:blockCosmeticSolid", 9))));
        // Each row holds a block path, a legacy name without its Thaumcraft: prefix, and metadata
        // as text; the same path serves as block and target id. Metadata goes through
        // Integer.parseInt, so a non-numeric entry would throw NumberFormatException during
        // generation. These rows are not filtered, so item-style names such as ItemResource are
        // kept.
        for (var identity : new String[][] {{"ethereal_bloom", "blockCustomPlant", "4"}, {"alchemy_centrifuge", "blockTube", "2"}, {"essentia_crystallizer", "blockTube", "7"}, {"vis_relay", "blockMetalDevice", "14"}, {"workbench_charger", "blockMetalDevice", "2"}, {"nitor", "ItemResource", "1"}, {"crucible", "blockMetalDevice", "0"}, {"bellows", "blockWoodenDevice", "0"}, {"arcane_pedestal", "blockStoneDevice", "1"}, {"alchemy_furnace", "blockStoneDevice", "0"}, {"alembic", "blockMetalDevice", "1"}, {"essentia_reservoir", "blockEssentiaReservoir", "0"}, {"essentia_mirror", "blockMirror", "6"}, {"item_mirror", "blockMirror", "0"}, {"liquid_death", "blockFluidDeath", "0"}, {"arcane_door", "ItemArcaneDoor", "0"}, {"warded_glass", "blockCosmeticOpaque", "2"}, {"alchemical_construct", "blockMetalDevice", "9"}, {"advanced_alchemical_construct", "blockMetalDevice", "3"}, {"mnemonic_matrix", "blockMetalDevice", "12"}, {"essentia_tube", "blockTube", "0"}, {"essentia_valve", "blockTube", "1"}, {"essentia_filter", "blockTube", "3"}, {"essentia_buffer", "blockTube", "4"}, {"essentia_restrictor", "blockTube", "5"}, {"essentia_oneway", "blockTube", "6"}, {"infusion_matrix", "blockStoneDevice", "2"}, {"brain_jar", "blockJar", "1"}, {"essentia_jar", "blockJar", "0"}, {"void_jar", "blockJar", "3"}, {"taint_crust", "blockTaint", "0"}, {"taint_soil", "blockTaint", "1"}, {"flesh_block", "blockTaint", "2"}, {"wand_pedestal", "blockStoneDevice", "5"}, {"wand_pedestal_focus", "blockStoneDevice", "8"}, {"node_stabilizer", "blockStoneDevice", "9"}, {"advanced_node_stabilizer", "blockStoneDevice", "10"}, {"node_converter", "blockStoneDevice", "11"}, {"focal_manipulator", "blockStoneDevice", "13"}, {"arcane_stone", "blockCosmeticSolid", "6"}, {"arcane_stone_bricks", "blockCosmeticSolid", "7"}, {"arcane_stone_slab", "blockCosmeticSlabStone", "0"}, {"arcane_stone_stairs", "blockStairsArcaneStone", "0"}})
            rules.add(new BlockScanMapping.Rule("thaumcraft:" + identity[0], Map.of(), new BlockScanMapping.Target("thaumcraft:" + identity[0], new RecipeAspectData.Key("Thaumcraft:" + identity[1], Integer.parseInt(identity[2])))));
        // Only identities flagged as blocks add rules, each with its own legacy name and metadata.
        for (var entry : EldritchIdentities.all()) if (entry.block()) rules.add(new BlockScanMapping.Rule("thaumcraft:" + entry.name(), Map.of(), new BlockScanMapping.Target("thaumcraft:" + entry.name(), new RecipeAspectData.Key("Thaumcraft:" + entry.legacy(), entry.metadata()))));
        // Unlike the inline table above, these rows are filtered: only legacy names starting with
        // block are kept. Metadata is again parsed from the third string.
        for (var entry : CleansingResources.IDENTITIES) if (entry[1].startsWith("block")) rules.add(new BlockScanMapping.Rule("thaumcraft:" + entry[0], Map.of(), new BlockScanMapping.Target("thaumcraft:" + entry[0], new RecipeAspectData.Key("Thaumcraft:" + entry[1], Integer.parseInt(entry[2])))));
        // One rule per variant value 0 through 4 of the fibres block; the variant indexes the name
        // array for the target and is reused as metadata, so variant 2 maps to
        // thaumcraft:taint_plant with blockTaintFibres:2.
        for (int variant = 0; variant <= 4; variant++) rules.add(new BlockScanMapping.Rule("thaumcraft:taint_fibres", Map.of("variant", Integer.toString(variant)), new BlockScanMapping.Target("thaumcraft:" + (new String[] {"taint_fibres", "taint_grass", "taint_plant", "taint_spore_stalk", "taint_spore_stalk_mature"})[variant], new RecipeAspectData.Key("Thaumcraft:blockTaintFibres", variant))));
        // Both values of upper point at the alchemical_construct target and the same
        // blockMetalDevice:9 key that its own row in the table above uses.
        for (boolean upper : new boolean[] {false, true}) rules.add(new BlockScanMapping.Rule("thaumcraft:thaumatorium", Map.of("upper", Boolean.toString(upper)), new BlockScanMapping.Target("thaumcraft:alchemical_construct", new RecipeAspectData.Key("Thaumcraft:blockMetalDevice", 9))));
        // The pressure plate gets one rule per powered value, and both share one key.
        for (boolean powered : new boolean[] {false, true}) rules.add(new BlockScanMapping.Rule("thaumcraft:arcane_pressure_plate", Map.of("powered", Boolean.toString(powered)), new BlockScanMapping.Target("thaumcraft:arcane_pressure_plate", new RecipeAspectData.Key("Thaumcraft:blockWoodenDevice", 2))));
        // Every part value of the two multi-part furnaces (0 to 4 here, 0 to 10 below) maps to a
        // null target and metadata 0, so all parts of one furnace share one legacy key.
        for (int part = 0; part <= 4; part++) rules.add(new BlockScanMapping.Rule("thaumcraft:advanced_alchemy_furnace", Map.of("part", Integer.toString(part)), new BlockScanMapping.Target(null, new RecipeAspectData.Key("Thaumcraft:blockAlchemyFurnace", 0))));
        for (int part = 0; part <= 10; part++) rules.add(new BlockScanMapping.Rule("thaumcraft:infernal_furnace", Map.of("part", Integer.toString(part)), new BlockScanMapping.Target(null, new RecipeAspectData.Key("Thaumcraft:blockArcaneFurnace", 0))));
        // Sixteen candle blocks, numbered 0 to 15, each map to themselves, with their number as
        // the blockCandle metadata.
        for (int candle = 0; candle < 16; candle++) rules.add(new BlockScanMapping.Rule("thaumcraft:tallow_candle_" + candle, Map.of(), new BlockScanMapping.Target("thaumcraft:tallow_candle_" + candle, new RecipeAspectData.Key("Thaumcraft:blockCandle", candle))));
        // Pillar and pillar top share a legacy name and differ only in metadata, 7 and 6.
        rules.add(new BlockScanMapping.Rule("thaumcraft:infusion_pillar", Map.of(), new BlockScanMapping.Target(null, new RecipeAspectData.Key("Thaumcraft:blockStoneDevice", 7))));
        rules.add(new BlockScanMapping.Rule("thaumcraft:infusion_pillar_top", Map.of(), new BlockScanMapping.Target(null, new RecipeAspectData.Key("Thaumcraft:blockStoneDevice", 6))));
        // Rows of block path and legacy name; each gets a null target and metadata 0.
        for (var identity : new String[][] {{"portable_hole", "blockHole"}, {"eldritch_void", "blockEldritchNothing"}, {"eldritch_portal", "blockPortalEldritch"}, {"flux_gas", "blockFluxGas"}, {"flux_goo", "blockFluxGoo"}})
            rules.add(new BlockScanMapping.Rule("thaumcraft:" + identity[0], Map.of(), new BlockScanMapping.Target(null, new RecipeAspectData.Key("Thaumcraft:" + identity[1], 0))));
        // These rows have four columns: block path, target path, the full legacy name with its
        // prefix, and metadata. Block and target differ in two rows: silverwood_node_log points at
        // silverwood_log, and mana_pod points at mana_bean with an item legacy name.
        for (var identity : new String[][] {{"air_crystal_cluster","air_crystal_cluster","Thaumcraft:blockCrystal","0"},{"amber_block","amber_block","Thaumcraft:blockCosmeticOpaque","0"},{"arcane_bore","arcane_bore","Thaumcraft:blockWoodenDevice","5"},{"arcane_bore_base","arcane_bore_base","Thaumcraft:blockWoodenDevice","4"},{"arcane_ear","arcane_ear","Thaumcraft:blockWoodenDevice","1"},{"arcane_lamp","arcane_lamp","Thaumcraft:blockMetalDevice","7"},{"cinderpearl","cinderpearl","Thaumcraft:blockCustomPlant","3"},{"earth_crystal_cluster","earth_crystal_cluster","Thaumcraft:blockCrystal","3"},{"entropy_crystal_cluster","entropy_crystal_cluster","Thaumcraft:blockCrystal","5"},{"fertility_lamp","fertility_lamp","Thaumcraft:blockMetalDevice","13"},{"fire_crystal_cluster","fire_crystal_cluster","Thaumcraft:blockCrystal","1"},{"greatwood_leaves","greatwood_leaves","Thaumcraft:blockMagicalLeaves","0"},{"greatwood_log","greatwood_log","Thaumcraft:blockMagicalLog","0"},{"greatwood_planks","greatwood_planks","Thaumcraft:blockWoodenDevice","6"},{"greatwood_sapling","greatwood_sapling","Thaumcraft:blockCustomPlant","0"},{"greatwood_slab","greatwood_slab","Thaumcraft:blockCosmeticSlabWood","0"},{"greatwood_stairs","greatwood_stairs","Thaumcraft:blockStairsGreatwood","0"},{"growth_lamp","growth_lamp","Thaumcraft:blockMetalDevice","8"},{"levitator","levitator","Thaumcraft:blockLifter","0"},{"mixed_crystal_cluster","mixed_crystal_cluster","Thaumcraft:blockCrystal","6"},{"order_crystal_cluster","order_crystal_cluster","Thaumcraft:blockCrystal","4"},{"shimmerleaf","shimmerleaf","Thaumcraft:blockCustomPlant","2"},{"silverwood_leaves","silverwood_leaves","Thaumcraft:blockMagicalLeaves","1"},{"silverwood_log","silverwood_log","Thaumcraft:blockMagicalLog","1"},{"silverwood_node_log","silverwood_log","Thaumcraft:blockMagicalLog","1"},{"silverwood_planks","silverwood_planks","Thaumcraft:blockWoodenDevice","7"},{"silverwood_sapling","silverwood_sapling","Thaumcraft:blockCustomPlant","1"},{"silverwood_slab","silverwood_slab","Thaumcraft:blockCosmeticSlabWood","1"},{"silverwood_stairs","silverwood_stairs","Thaumcraft:blockStairsSilverwood","0"},{"vishroom","vishroom","Thaumcraft:blockCustomPlant","5"},{"water_crystal_cluster","water_crystal_cluster","Thaumcraft:blockCrystal","2"},{"mana_pod","mana_bean","Thaumcraft:ItemManaBean","0"}})
            rules.add(new BlockScanMapping.Rule("thaumcraft:" + identity[0], Map.of(), new BlockScanMapping.Target("thaumcraft:" + identity[1], new RecipeAspectData.Key(identity[2], Integer.parseInt(identity[3])))));
        // List.copyOf freezes the assembled list, so callers cannot change the generated rules.
        return List.copyOf(rules);
    }

    /**
     * Encodes a freshly built rule list and saves it under
     * thaumcraft/block_scan_targets/tables.json in the data-pack output folder, returning the
     * future from the DataProvider save helper.
     */
    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) { return DataProvider.m_253162_(cache, BlockScanMapping.encode(rules()), output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft/block_scan_targets/tables.json")); }
    /**
     * Fixed label for this provider.
     */
    @Override
    public String m_6055_() { return "TC4 table scan identities"; }
}
