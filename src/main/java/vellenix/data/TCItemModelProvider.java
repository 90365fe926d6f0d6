/*
 * Generates the item model JSON files for the thaumcraft namespace during data generation. The
 * constructor fixes that namespace, so every modLoc call in registerModels resolves under it.
 * registerModels then declares each model in turn: most are a flat item/generated sprite, an
 * item/handheld tool, a child of an existing block model, or a builtin/entity placeholder with
 * only a particle texture. Several models get overrides that swap in a variant model when an item
 * property reaches a threshold. Loops near the end look up builders already created by name and
 * pass them to inventoryBlock, which adds block-style display transforms, so those loops must stay
 * after the calls that first set up the parents and textures.
 */
package vellenix.data;

import java.util.List;

import net.minecraft.data.PackOutput;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.client.model.generators.ItemModelBuilder;
import net.minecraftforge.client.model.generators.ItemModelProvider;
import net.minecraftforge.client.model.generators.ModelBuilder;
import net.minecraftforge.client.model.generators.ModelFile;
import net.minecraftforge.common.data.ExistingFileHelper;

import vellenix.content.ClusterType;
import vellenix.content.CrystalClusterBlock;
import vellenix.content.ElementalRingType;
import vellenix.content.FoodType;
import vellenix.content.LegacyOreBlock;
import vellenix.content.LootBagItem;
import vellenix.content.MagicalPlantBlock;
import vellenix.content.MaterialType;
import vellenix.content.MundaneBaubleType;
import vellenix.content.NuggetType;
import vellenix.content.RunicBaubleType;
import vellenix.content.ShardType;
import vellenix.content.TCArcane;
import vellenix.content.TaintedAnimalEntity;
import vellenix.content.ThaumiumArmorType;
import vellenix.content.ThaumiumToolType;
import vellenix.content.VoidEquipment;
import vellenix.content.WandComponent;

/**
 * Forge's data generator calls registerModels and writes out each builder registered there as one
 * model file.
 */
public class TCItemModelProvider extends ItemModelProvider {
    public TCItemModelProvider(PackOutput output, ExistingFileHelper helper) {
        // The second argument is the namespace used by modLoc and the folder the files are written
        // under, so changing it moves every generated model and every texture reference made
        // through modLoc.
        super(output, "thaumcraft", helper);
    }

    @Override
    protected void registerModels() {
        // builtin/entity makes the game draw the item through a custom renderer instead of baked
        // quads; the unchecked parent avoids the existence check that withExistingParent performs,
        // since builtin/entity is not a real model file.
        getBuilder("aura_node").parent(new ModelFile.UncheckedModelFile(mcLoc("builtin/entity")));
        // A full cube with one texture on all six faces; this one takes a mod texture, and the
        // next one takes the vanilla lava texture.
        withExistingParent("book_empty_space", mcLoc("block/cube_all")).texture("all", modLoc("blocks/empty"));
        withExistingParent("book_lava", mcLoc("block/cube_all")).texture("all", mcLoc("block/lava_still"));
        withExistingParent("sanity_checker", mcLoc("item/generated")).texture("layer0", modLoc("item/sanitychecker"));
        // Built before sinister_stone so that the override below can point at this finished model.
        var sanityActive = withExistingParent("sinister_stone_active", mcLoc("item/generated")).texture("layer0", modLoc("item/sinister_stone_active"));
        // When the sinister item property reports 1 or more, the client shows
        // sinister_stone_active instead of the base sprite.
        withExistingParent("sinister_stone", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/sinister_stone")).override().predicate(modLoc("sinister"), 1F)
                .model(sanityActive).end();
        withExistingParent("primal_crusher", mcLoc("item/handheld")).texture("layer0", modLoc("item/primal_crusher"));
        // Base bow model; the loop below creates one pulling model per draw stage and registers
        // each one as an override on it.
        var primalBow = withExistingParent("bone_bow", mcLoc("item/bow")).texture("layer0", modLoc("item/bonebow"));
        // pull 0..2 maps to thresholds 1, 2 and 3 on bone_pull; the overrides are listed in
        // ascending order and a later matching override wins, so a property value of 2.4 matches
        // thresholds 1 and 2 and shows bone_bow_pulling_1.
        for (int pull = 0; pull < 3; pull++) {
            var pulling = withExistingParent("bone_bow_pulling_" + pull, mcLoc("item/bow"))
                    .texture("layer0", modLoc("item/bonebow_pulling_" + pull));
            primalBow.override().predicate(modLoc("bone_pull"), pull + 1).model(pulling).end();
        }
        // Takes only the first six ShardType constants by index, so ShardType must keep at least
        // six values or values()[i] throws; a material name m gives the model primal_arrow_m with
        // the texture item/el_arrow_m.
        for (int i = 0; i < 6; i++) {
            String material = ShardType.values()[i].material();
            withExistingParent("primal_arrow_" + material, mcLoc("item/generated"))
                    .texture("layer0", modLoc("item/el_arrow_" + material));
        }
        // These point straight at block models in the same namespace without any existence check,
        // so a missing block model only shows up when the game loads the item.
        for (String block : List.of("thaumium_block", "golem_fetter")) {
            getBuilder(block).parent(new ModelFile.UncheckedModelFile(modLoc("block/" + block)));
        }
        getBuilder("hungry_chest").parent(new ModelFile.UncheckedModelFile(mcLoc("builtin/entity")))
                .texture("particle", modLoc("blocks/woodplain"));
        // Each golem identity gets one of three shapes, chosen by its legacy name: TrunkSpawner
        // gets a builtin/entity placeholder and skips the rest of the body, ItemGolemPlacer gets a
        // flat sprite plus three configured variants, and every other identity gets only the flat
        // sprite.
        for (var golem : GolemResources.identities()) {
            if (golem.legacy().equals("TrunkSpawner")) {
                getBuilder(golem.path()).parent(new ModelFile.UncheckedModelFile(mcLoc("builtin/entity")))
                        .texture("particle", modLoc("models/trunk"));
                continue;
            }
            var model = withExistingParent(golem.path(), mcLoc("item/generated"))
                    .texture("layer0", modLoc("item/" + golem.texture()));
            if (golem.legacy().equals("ItemGolemPlacer")) {
                // c runs from 1 to 3 as a two-bit mask: bit 1 puts golem_over_adv in layer1 and
                // bit 2 puts golem_over_core in layer2, with blank filling an unset layer. So c=1
                // shows adv only, c=2 core only and c=3 both, and a golem_configuration value of c
                // selects model _c because the later matching override takes precedence.
                for (int c = 1; c <= 3; c++) {
                    var configured = withExistingParent(golem.path() + "_" + c, mcLoc("item/generated"))
                            .texture("layer0", modLoc("item/" + golem.texture()));
                    configured.texture("layer1", modLoc("item/" + ((c & 1) != 0 ? "golem_over_adv" : "blank")));
                    configured.texture("layer2", modLoc("item/" + ((c & 2) != 0 ? "golem_over_core" : "blank")));
                    model.override().predicate(modLoc("golem_configuration"), c).model(configured).end();
                }
            }
        }
        // Spawn egg models only name the vanilla template_spawn_egg parent and set no textures of
        // their own.
        for (String legacy : List.of(
                "brainy_zombie",
                "giant_brainy_zombie",
                "wisp")) {
            withExistingParent(legacy + "_spawn_egg", mcLoc("item/template_spawn_egg"));
        }
        // One egg per TaintedAnimalEntity.Kind, named from kind.id(), so adding a kind adds its
        // egg model with no change here.
        for (var kind : TaintedAnimalEntity.Kind.values()) {
            withExistingParent(kind.id() + "_spawn_egg", mcLoc("item/template_spawn_egg"));
        }
        for (String id : List.of("taint_hive", "taint_swarm")) {
            withExistingParent(id + "_spawn_egg", mcLoc("item/template_spawn_egg"));
        }
        withExistingParent("pech_spawn_egg", mcLoc("item/template_spawn_egg"));
        // Sixteen candle item models, indices 0 to 15, all inheriting the single tallow_candle
        // block model; a loop near the end adds display transforms to these same sixteen builders.
        for (int color = 0; color < 16; color++) {
            withExistingParent("tallow_candle_" + color, modLoc("block/tallow_candle"));
        }
        // Each row is {model path, texture file name}, because the sprite names differ from the
        // item paths.
        for (var row : new String[][]{{"arcane_door", "arcanedoor"}, {"iron_key", "keyiron"}, {"gold_key", "keygold"}}) {
            withExistingParent(row[0], mcLoc("item/generated")).texture("layer0", modLoc("item/" + row[1]));
        }
        withExistingParent("alchemical_construct", modLoc("block/alchemical_construct"));
        withExistingParent("warded_glass", modLoc("block/warded_glass"));
        withExistingParent("arcane_pressure_plate", modLoc("block/arcane_pressure_plate"));
        withExistingParent("advanced_alchemical_construct", modLoc("block/advanced_alchemical_construct"));
        withExistingParent("mnemonic_matrix", modLoc("block/mnemonic_matrix"));
        // Some item sprites reuse block textures, such as the fluid and seed textures here.
        withExistingParent("liquid_death", mcLoc("item/generated")).texture("layer0", modLoc("block/fluiddeath"));
        withExistingParent("purifying_water_bucket", mcLoc("item/generated")).texture("layer0", modLoc("item/bucket_pure"));
        withExistingParent("liquid_death_bucket", mcLoc("item/generated")).texture("layer0", modLoc("item/bucket_death"));
        withExistingParent("ethereal_bloom", mcLoc("item/generated")).texture("layer0", modLoc("block/purifier_seed"));
        withExistingParent("taint_bottle", mcLoc("item/generated")).texture("layer0", modLoc("item/bottle_taint"));
        withExistingParent("essence_crystal", mcLoc("item/generated")).texture("layer0", modLoc("item/crystalessence"));
        // The linked variant keeps the frame but shows the open pane in layer1; it has to exist
        // before item_mirror so the override can reference it.
        var linkedItemMirror = withExistingParent("item_mirror_linked", mcLoc("item/generated"))
                .texture("layer0", modLoc("block/mirrorframe")).texture("layer1", modLoc("block/mirrorpaneopen"));
        // A linked property value of 1 or above swaps in the linked model.
        withExistingParent("item_mirror", mcLoc("item/generated"))
                .texture("layer0", modLoc("block/mirrorframe"))
                .texture("layer1", modLoc("block/mirrorpane"))
                .override().predicate(modLoc("linked"), 1F).model(linkedItemMirror).end();
        withExistingParent("hand_mirror", mcLoc("item/generated")).texture("layer0", modLoc("item/mirrorhand"));
        // Same linked and unlinked pairing as the item mirror, but using the second frame texture.
        var linkedMirror = withExistingParent("essentia_mirror_linked", mcLoc("item/generated"))
                .texture("layer0", modLoc("block/mirrorframe2")).texture("layer1", modLoc("block/mirrorpaneopen"));
        withExistingParent("essentia_mirror", mcLoc("item/generated"))
                .texture("layer0", modLoc("block/mirrorframe2"))
                .texture("layer1", modLoc("block/mirrorpane"))
                .override().predicate(modLoc("linked"), 1F).model(linkedMirror).end();
        withExistingParent("mana_bean", mcLoc("item/generated")).texture("layer0", modLoc("items/mana_bean"));
        // Each loot bag kind carries its own path and texture fields, so the model name and the
        // sprite name can differ.
        for (var bag : LootBagItem.Kind.values()) {
            withExistingParent(bag.path, mcLoc("item/generated"))
                    .texture("layer0", modLoc("item/" + bag.texture));
        }
        withExistingParent("primordial_pearl", mcLoc("item/generated")).texture("layer0", modLoc("item/eldritch_object_3"));
        // Void tools use the handheld parent so they are held like tools, while the void armor
        // below uses a flat generated sprite.
        for (var tool : VoidEquipment.Tool.values()) {
            withExistingParent(tool.path, mcLoc("item/handheld")).texture("layer0", modLoc("item/" + tool.texture));
        }
        for (var armor : VoidEquipment.Armor.values()) {
            withExistingParent(armor.path, mcLoc("item/generated")).texture("layer0", modLoc("item/" + armor.texture));
        }
        // Every elemental ring shares the iron ring sprite; only the model path differs per type.
        for (var ring : ElementalRingType.values()) {
            withExistingParent(ring.path(), mcLoc("item/generated")).texture("layer0", modLoc("item/bauble_ring_iron"));
        }
        for (var plant : MagicalPlantBlock.Kind.values()) {
            withExistingParent(plant.path, mcLoc("item/generated"))
                    .texture("layer0", modLoc("block/" + plant.texture()));
        }
        // Woodwork names double as block model names, so each item simply inherits its block
        // model.
        for (String wood : TCArcane.woodworkNames()) {
            withExistingParent(wood, modLoc("block/" + wood));
        }
        withExistingParent("silverwood_node_log", modLoc("block/silverwood_node_log"));
        // Both woods get their log and leaves items from the block models, while saplings show a
        // flat sprite whose name drops the underscore; greatwood gives block/greatwoodsapling.
        for (String wood : List.of("greatwood", "silverwood")) {
            withExistingParent(wood + "_log", modLoc("block/" + wood + "_log"));
            withExistingParent(wood + "_leaves", modLoc("block/" + wood + "_leaves"));
            withExistingParent(wood + "_sapling", mcLoc("item/generated")).texture("layer0", modLoc("block/" + wood + "sapling"));
        }
        // One custom-rendered crystal cluster per ShardType; the crystal texture only serves as
        // the particle, and the block transforms are added further down.
        for (var type : ShardType.values()) {
            getBuilder(CrystalClusterBlock.path(type)).parent(new ModelFile.UncheckedModelFile(mcLoc("builtin/entity")))
                    .texture("particle", modLoc("block/crystal"));
        }
        for (var type : RunicBaubleType.values()) {
            withExistingParent(type.path(), mcLoc("item/generated")).texture("layer0", modLoc("item/" + type.path()));
        }
        withExistingParent("focus_primal", mcLoc("item/generated")).texture("layer0", modLoc("item/focus_primal"));
        withExistingParent("focus_primal_depth", mcLoc("item/generated")).texture("layer0", modLoc("item/focus_primal_depth"));
        withExistingParent("taint_fibres", mcLoc("item/generated")).texture("layer0", modLoc("block/taint_fibres"));
        // Rows map taint item paths to block textures whose names differ from those paths.
        for (var row : new String[][]{
                {"taint_grass", "taintgrass1"},
                {"taint_plant", "taintgrass2"},
                {"taint_spore_stalk", "taint_spore_stalk_1"},
                {"taint_spore_stalk_mature", "taint_spore_stalk_2"}}) {
            withExistingParent(row[0], mcLoc("item/generated")).texture("layer0", modLoc("block/" + row[1]));
        }
        // Custom-rendered placeholder; it receives its inventory transforms in the loop near the
        // end.
        getBuilder("bellows").parent(new ModelFile.UncheckedModelFile(mcLoc("builtin/entity")))
                .texture("particle", modLoc("blocks/woodplain"));
        // The cutout render type draws fully transparent pixels in the crucible textures as holes
        // instead of as opaque pixels.
        withExistingParent("crucible", mcLoc("block/cube_bottom_top")).renderType("minecraft:cutout")
                .texture("bottom", modLoc("block/crucible2"))
                .texture("top", modLoc("block/crucible4"))
                .texture("side", modLoc("block/crucible3"));
        withExistingParent("tainted_goo", mcLoc("item/generated")).texture("layer0", modLoc("item/taint_slime"));
        withExistingParent("tainted_tendril", mcLoc("item/generated")).texture("layer0", modLoc("item/taint_tendril"));
        for (var stone : List.of("arcane_stone", "arcane_stone_bricks", "arcane_stone_slab", "arcane_stone_stairs")) {
            withExistingParent(stone, modLoc("block/" + stone));
        }
        withExistingParent("focus_shock", mcLoc("item/generated")).texture("layer0", modLoc("item/focus_shock"));
        withExistingParent("focus_fire", mcLoc("item/generated")).texture("layer0", modLoc("item/focus_fire"));
        withExistingParent("focus_frost", mcLoc("item/generated")).texture("layer0", modLoc("item/focus_frost"));
        withExistingParent("focus_excavation", mcLoc("item/generated")).texture("layer0", modLoc("item/focus_excavation"));
        withExistingParent("focus_pech", mcLoc("item/generated")).texture("layer0", modLoc("item/focus_pech"));
        withExistingParent("focus_portable_hole", mcLoc("item/generated")).texture("layer0", modLoc("item/focus_portablehole"));
        // Focus models with an ornament stack the _orn sprite in layer0 under the focus sprite in
        // layer1; the separate _orn models show the ornament alone.
        withExistingParent("focus_trade", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/focus_trade_orn"))
                .texture("layer1", modLoc("item/focus_trade"));
        withExistingParent("focus_trade_orn", mcLoc("item/generated")).texture("layer0", modLoc("item/focus_trade_orn"));
        withExistingParent("focus_whatever_orn", mcLoc("item/generated")).texture("layer0", modLoc("item/focus_whatever_orn"));
        withExistingParent("focus_warding", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/focus_warding_orn"))
                .texture("layer1", modLoc("item/focus_warding"));
        withExistingParent("focus_warding_orn", mcLoc("item/generated")).texture("layer0", modLoc("item/focus_warding_orn"));
        withExistingParent("focus_hellbat", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/focus_hellbat_orn"))
                .texture("layer1", modLoc("item/focus_hellbat"));
        withExistingParent("focus_hellbat_orn", mcLoc("item/generated")).texture("layer0", modLoc("item/focus_hellbat_orn"));
        withExistingParent("goggles", mcLoc("item/generated")).texture("layer0", modLoc("item/gogglesrevealing"));
        // Each robe piece layers its cloth sprite under an over sprite; chest uses clothchest and
        // clothchestover.
        for (var robe : List.of("chest", "legs", "boots")) {
            withExistingParent("robe_" + robe, mcLoc("item/generated"))
                    .texture("layer0", modLoc("item/cloth" + robe))
                    .texture("layer1", modLoc("item/cloth" + robe + "over"));
        }
        withExistingParent("focus_pouch", mcLoc("item/generated")).texture("layer0", modLoc("item/focuspouch"));
        withExistingParent("primal_charm", mcLoc("item/generated")).texture("layer0", modLoc("item/charm"));
        // Custom-rendered wand placeholder; blank serves only as its particle texture.
        getBuilder("casting_wand").parent(new ModelFile.UncheckedModelFile(mcLoc("builtin/entity")))
                .texture("particle", modLoc("item/blank"));
        // Wand components use their path as both the model name and the sprite name.
        for (var component : WandComponent.all()) {
            withExistingParent(component.path(), mcLoc("item/generated")).texture("layer0", modLoc("item/" + component.path()));
        }
        withExistingParent("thaumonomicon", mcLoc("item/generated")).texture("layer0", modLoc("item/thaumonomicon"));
        withExistingParent("cheat_thaumonomicon", mcLoc("item/generated")).texture("layer0", modLoc("item/thaumonomiconcheat"));
        // As with the void set, thaumium tools use the handheld parent and thaumium armor a flat
        // sprite.
        for (var tool : ThaumiumToolType.values()) {
            withExistingParent(tool.path(), mcLoc("item/handheld")).texture("layer0", modLoc("item/" + tool.texture()));
        }
        for (var armor : ThaumiumArmorType.values()) {
            withExistingParent(armor.path(), mcLoc("item/generated")).texture("layer0", modLoc("item/" + armor.texture()));
        }
        for (var bauble : MundaneBaubleType.values()) {
            withExistingParent(bauble.path(), mcLoc("item/generated")).texture("layer0", modLoc("item/" + bauble.texture()));
        }
        for (var food : FoodType.values()) {
            withExistingParent(food.path(), mcLoc("item/generated")).texture("layer0", modLoc("item/" + food.texture()));
        }
        withExistingParent("zombie_brain", mcLoc("item/generated")).texture("layer0", modLoc("item/brain"));
        for (var cluster : ClusterType.values()) {
            withExistingParent(cluster.path(), mcLoc("item/generated")).texture("layer0", modLoc("item/" + cluster.texture()));
        }
        for (var nugget : NuggetType.values()) {
            withExistingParent(nugget.path(), mcLoc("item/generated")).texture("layer0", modLoc("item/" + nugget.texture()));
        }
        for (var material : MaterialType.values()) {
            withExistingParent(material.path(), mcLoc("item/generated")).texture("layer0", modLoc("item/" + material.texture()));
        }
        for (var shard : ShardType.values()) {
            withExistingParent(shard.path(), mcLoc("item/generated")).texture("layer0", modLoc("item/" + shard.texture()));
        }
        withExistingParent("knowledge_fragment", mcLoc("item/generated")).texture("layer0", modLoc("item/knowledgefragment"));
        withExistingParent("wisp_essence", mcLoc("item/generated")).texture("layer0", modLoc("item/wispessence"));
        withExistingParent("nitor", mcLoc("item/generated")).texture("layer0", modLoc("item/nitor"));
        withExistingParent("wand_pedestal", modLoc("block/wand_pedestal"));
        withExistingParent("arcane_pedestal", modLoc("block/arcane_pedestal"));
        withExistingParent("alumentum", mcLoc("item/generated")).texture("layer0", modLoc("item/alumentum"));
        withExistingParent("essentia_resonator", mcLoc("item/generated")).texture("layer0", modLoc("item/resonator"));
        // The furnace item is a cube with the front-off texture on all four sides and the top
        // texture on both the top and the bottom.
        withExistingParent("alchemy_furnace", mcLoc("block/cube_bottom_top"))
                .texture("side", modLoc("block/al_furnace_front_off"))
                .texture("top", modLoc("block/al_furnace_top"))
                .texture("bottom", modLoc("block/al_furnace_top"));
        withExistingParent("empty_phial", mcLoc("item/generated")).texture("layer0", modLoc("item/phial"));
        // The essence sprite is drawn as a second layer over the same phial sprite that
        // empty_phial uses.
        withExistingParent("essentia_phial", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/phial"))
                .texture("layer1", modLoc("item/essence"));
        withExistingParent("jar_label", mcLoc("item/generated")).texture("layer0", modLoc("item/label"));
        withExistingParent("wand_pedestal_focus", modLoc("block/wand_pedestal_focus"));
        withExistingParent("lesser_vis_amulet", mcLoc("item/generated")).texture("layer0", modLoc("item/vis_amulet_lesser"));
        withExistingParent("vis_amulet", mcLoc("item/generated")).texture("layer0", modLoc("item/vis_amulet"));
        withExistingParent("scribing_tools", mcLoc("item/generated")).texture("layer0", modLoc("item/inkwell"));
        withExistingParent("pipe_valve_handle", mcLoc("item/generated")).texture("layer0", modLoc("block/pipe_valve"));
        withExistingParent("travel_paving_stone", modLoc("block/travel_paving_stone"));
        withExistingParent("warding_paving_stone", modLoc("block/warding_paving_stone"));
        // Ore variants 0 to 7 each inherit a dedicated _inventory block model named after
        // LegacyOreBlock.path(variant).
        for (int variant = 0; variant < 8; variant++) {
            withExistingParent(LegacyOreBlock.path(variant), modLoc("block/" + LegacyOreBlock.path(variant) + "_inventory"));
        }
        // Both totem items share one inventory block model.
        withExistingParent("obsidian_node_totem", modLoc("block/obsidian_totem_inventory"));
        withExistingParent("obsidian_totem", modLoc("block/obsidian_totem_inventory"));
        withExistingParent("metal_grate", modLoc("block/metal_grate"));
        withExistingParent("arcane_spa", modLoc("block/arcane_spa"));
        // The particle texture is picked by name in this order: vis_relay and workbench_charger
        // use the vanilla iron block, brain_jar uses the jar side, infusion_matrix,
        // focal_manipulator and any name containing node_ (node_jar, both node stabilizers and
        // node_converter) use the pedestal top, and every other name uses the plain wood texture.
        for (String logistics : List.of("essentia_tube", "essentia_valve", "essentia_filter", "essentia_buffer", "essentia_restrictor", "essentia_oneway", "essentia_reservoir", "alembic", "brain_jar", "essentia_jar", "void_jar", "filled_essentia_jar", "filled_void_jar", "infusion_matrix", "node_jar", "alchemy_centrifuge", "essentia_crystallizer", "table", "research_table", "deconstruction_table", "flux_scrubber", "arcane_workbench", "focal_manipulator", "vis_relay", "workbench_charger", "node_stabilizer", "advanced_node_stabilizer", "node_converter")) {
            // Item models are builtin/entity placeholders; the inventory transforms
            // make them display upright like regular block items.
            var logisticsModel = getBuilder(logistics).parent(new ModelFile.UncheckedModelFile(mcLoc("builtin/entity")))
                    .texture("particle", logistics.equals("vis_relay") || logistics.equals("workbench_charger")
                            ? mcLoc("block/iron_block")
                            : logistics.equals("brain_jar")
                            ? modLoc("block/jar_side")
                            : modLoc(logistics.equals("infusion_matrix") || logistics.equals("focal_manipulator")
                            || logistics.contains("node_")
                            ? "block/pedestal_top"
                            : "blocks/woodplain"));
            // These values equal the ones in inventoryBlock; keeping them equal keeps these items
            // sized and angled like the models passed to inventoryBlock.
            var logisticsTransforms = logisticsModel.transforms();
            // In the GUI the model tilts 30 degrees on X and turns 225 degrees on Y to show three
            // faces, at 0.625 scale.
            logisticsTransforms.transform(ItemDisplayContext.GUI)
                    .rotation(30F, 225F, 0F).scale(0.625F).end();
            // Dropped items are lifted 3 model pixels and drawn at quarter size.
            logisticsTransforms.transform(ItemDisplayContext.GROUND)
                    .translation(0F, 3F, 0F).scale(0.25F).end();
            logisticsTransforms.transform(ItemDisplayContext.FIXED)
                    .rotation(0F, 180F, 0F).scale(0.5F).end();
            logisticsTransforms.transform(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)
                    .rotation(75F, 45F, 0F).translation(0F, 2.5F, 0F).scale(0.375F).end();
            logisticsTransforms.transform(ItemDisplayContext.THIRD_PERSON_LEFT_HAND)
                    .rotation(75F, 45F, 0F).translation(0F, 2.5F, 0F).scale(0.375F).end();
            logisticsTransforms.transform(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND)
                    .rotation(0F, 45F, 0F).scale(0.40F).end();
            logisticsTransforms.transform(ItemDisplayContext.FIRST_PERSON_LEFT_HAND)
                    .rotation(0F, 225F, 0F).scale(0.40F).end();
        }
        // discovery uses its own sprite pair, while both research note items share researchnotes,
        // with researchnotesoverlay in layer1.
        for (String note : List.of("research_notes", "unknown_research_notes", "discovery")) {
            String texture = note.equals("discovery") ? "discovery" : "researchnotes";
            withExistingParent(note, mcLoc("item/generated")).texture("layer0", modLoc("item/" + texture))
                    .texture("layer1", modLoc("item/" + texture + "overlay"));
        }
        // getBuilder returns the builder already made under that name in this run, so these calls
        // add transforms to models set up above rather than replacing them; a name not built
        // earlier gets a new builder that holds only the transforms.
        for (String block : List.of("aura_node", "wand_pedestal", "wand_pedestal_focus", "arcane_pedestal",
                "arcane_pressure_plate", "bellows", "traveling_trunk", "hungry_chest")) {
            inventoryBlock(getBuilder(block));
        }
        // Uses the same sixteen candle indices as the earlier candle loop, so both loops must keep
        // the same range.
        for (int color = 0; color < 16; color++) {
            inventoryBlock(getBuilder("tallow_candle_" + color));
        }
        // Looks up the crystal cluster models from the ShardType loop above by the same
        // CrystalClusterBlock.path name.
        for (var type : ShardType.values()) {
            inventoryBlock(getBuilder(CrystalClusterBlock.path(type)));
        }
        // Unlike the placeholders above, the thaumometer is given no inventory transforms here.
        getBuilder("thaumometer").parent(new ModelFile.UncheckedModelFile(mcLoc("builtin/entity")))
                .texture("particle", modLoc("item/blank"));
    }

    /**
     * Inventory transform block — items render with proper rotation
     * instead of flat 2D.
     */
    private static void inventoryBlock(net.minecraftforge.client.model.generators.ItemModelBuilder model) {
        // Sets seven display contexts on the given builder; any context left out, such as the head
        // slot, is left to the parent model or the default.
        ModelBuilder.TransformsBuilder t = model.transforms();
        t.transform(ItemDisplayContext.GUI)
                .rotation(30F, 225F, 0F).scale(0.625F).end();
        t.transform(ItemDisplayContext.GROUND)
                .translation(0F, 3F, 0F).scale(0.25F).end();
        // Item frames show the model turned 180 degrees at half size.
        t.transform(ItemDisplayContext.FIXED)
                .rotation(0F, 180F, 0F).scale(0.5F).end();
        // Both third-person hands use the same values: tilted 75 degrees forward, raised 2.5
        // pixels and shrunk to 0.375.
        t.transform(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)
                .rotation(75F, 45F, 0F).translation(0F, 2.5F, 0F).scale(0.375F).end();
        t.transform(ItemDisplayContext.THIRD_PERSON_LEFT_HAND)
                .rotation(75F, 45F, 0F).translation(0F, 2.5F, 0F).scale(0.375F).end();
        // The two first-person hands differ only in Y rotation, 45 degrees for the right and 225
        // for the left, which is 180 degrees apart.
        t.transform(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND)
                .rotation(0F, 45F, 0F).scale(0.40F).end();
        t.transform(ItemDisplayContext.FIRST_PERSON_LEFT_HAND)
                .rotation(0F, 225F, 0F).scale(0.40F).end();
    }
}
