/*
 * Builds one JSON document that pairs each of this mod's item identifiers with a legacy item name
 * and a numeric metadata value, and writes it into the data pack when data generation runs. The
 * static definition method assembles the list from hand-written entries, fixed string tables, and
 * the values of several content enums and resource helpers. It appends every record to a single
 * items array in code order. The provider's writing method calls definition afresh and hands the
 * result, with a path under the data pack root, to a DataProvider helper that saves it through the
 * cache. The only state kept between calls is the pack output given to the constructor.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

import vellenix.content.ClusterType;
import vellenix.content.CrystalClusterBlock;
import vellenix.content.CultistEquipment;
import vellenix.content.ElementalRingType;
import vellenix.content.FoodType;
import vellenix.content.LootBagItem;
import vellenix.content.MagicalPlantBlock;
import vellenix.content.MaterialType;
import vellenix.content.MundaneBaubleType;
import vellenix.content.NuggetType;
import vellenix.content.RunicBaubleType;
import vellenix.content.ShardType;
import vellenix.content.ThaumiumArmorType;
import vellenix.content.ThaumiumToolType;
import vellenix.content.VoidEquipment;
import vellenix.content.WandComponent;

/**
 * Generates data/thaumcraft/legacy_item_mappings/thaumcraft.json from the implemented family data.
 */
public class TCItemMappingProvider implements DataProvider {

    /**
     * Pack output from the data generator. Only the writing method reads it, to locate the data
     * pack root.
     */
    private final PackOutput output;

    public TCItemMappingProvider(PackOutput output) {
        this.output = output;
    }

    /**
     * Builds the whole mapping from scratch on each call without touching instance state, so
     * callers can use it statically. Each record is an object with three fields: item is the new
     * identifier, legacy_item the old registry name, and metadata the old subtype value. Records
     * land in one array in exactly the order the code adds them. No record is checked against the
     * others for repeated identifiers or repeated legacy/metadata pairs.
     */
    public static JsonObject definition() {
        JsonObject json = new JsonObject();
        // The top-level keys end up in the order format, items, then groups, and format is always
        // the constant 1.
        json.addProperty("format", 1);
        JsonArray items = new JsonArray();

        JsonObject auraNode = new JsonObject();
        auraNode.addProperty("item", "thaumcraft:aura_node");
        auraNode.addProperty("legacy_item", "Thaumcraft:blockAiry");
        auraNode.addProperty("metadata", 0);
        items.add(auraNode);

        JsonObject magicBox = new JsonObject();
        magicBox.addProperty("item", "thaumcraft:magic_box");
        magicBox.addProperty("legacy_item", "Thaumcraft:blockMagicBox");
        magicBox.addProperty("metadata", 0);
        items.add(magicBox);

        JsonObject primalCrusher = new JsonObject();
        primalCrusher.addProperty("item", "thaumcraft:primal_crusher");
        primalCrusher.addProperty("legacy_item", "Thaumcraft:ItemPrimalCrusher");
        primalCrusher.addProperty("metadata", 0);
        items.add(primalCrusher);

        JsonObject boneBow = new JsonObject();
        boneBow.addProperty("item", "thaumcraft:bone_bow");
        boneBow.addProperty("legacy_item", "Thaumcraft:ItemBowBone");
        boneBow.addProperty("metadata", 0);
        items.add(boneBow);

        // Arrows take their suffix from the first six ShardType constants by position, so
        // ShardType needs at least six values or this throws ArrayIndexOutOfBoundsException.
        // Metadata is the loop index, not ShardType.metadata(). The first constant gives
        // primal_arrow_ plus its material with metadata 0, and the sixth gives metadata 5, all
        // under one legacy name.
        for (int i = 0; i < 6; i++) {
            JsonObject arrow = new JsonObject();
            arrow.addProperty("item", "thaumcraft:primal_arrow_" + ShardType.values()[i].material());
            arrow.addProperty("legacy_item", "Thaumcraft:PrimalArrow");
            arrow.addProperty("metadata", i);
            items.add(arrow);
        }

        JsonObject hungryChest = new JsonObject();
        hungryChest.addProperty("item", "thaumcraft:hungry_chest");
        hungryChest.addProperty("legacy_item", "Thaumcraft:blockChestHungry");
        hungryChest.addProperty("metadata", 0);
        items.add(hungryChest);

        // The golem fetter and the thaumium block below share one legacy block name and are told
        // apart only by metadata, 9 and 4.
        JsonObject golemFetter = new JsonObject();
        golemFetter.addProperty("item", "thaumcraft:golem_fetter");
        golemFetter.addProperty("legacy_item", "Thaumcraft:blockCosmeticSolid");
        golemFetter.addProperty("metadata", 9);
        items.add(golemFetter);

        JsonObject thaumiumBlock = new JsonObject();
        thaumiumBlock.addProperty("item", "thaumcraft:thaumium_block");
        thaumiumBlock.addProperty("legacy_item", "Thaumcraft:blockCosmeticSolid");
        thaumiumBlock.addProperty("metadata", 4);
        items.add(thaumiumBlock);

        // Golem identities carry their own path, legacy name and metadata. Both namespace prefixes
        // are added here, so the identities hold their names without a prefix.
        for (GolemResources.Identity i : GolemResources.identities()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + i.path());
            e.addProperty("legacy_item", "Thaumcraft:" + i.legacy());
            e.addProperty("metadata", i.metadata());
            items.add(e);
        }

        // The pickaxe and hoe are written out one by one, while axe, shovel and sword follow the
        // naming pattern in the loop below.
        JsonObject elementalPickaxe = new JsonObject();
        elementalPickaxe.addProperty("item", "thaumcraft:elemental_pickaxe");
        elementalPickaxe.addProperty("legacy_item", "Thaumcraft:ItemPickaxeElemental");
        elementalPickaxe.addProperty("metadata", 0);
        items.add(elementalPickaxe);

        JsonObject elementalHoe = new JsonObject();
        elementalHoe.addProperty("item", "thaumcraft:elemental_hoe");
        elementalHoe.addProperty("legacy_item", "Thaumcraft:ItemHoeElemental");
        elementalHoe.addProperty("metadata", 0);
        items.add(elementalHoe);

        // Each tool word is used twice: lower-cased for the new path and unchanged inside the
        // legacy name, so Axe yields elemental_axe and ItemAxeElemental. Locale.ROOT makes the
        // lower-casing independent of the default locale of the machine running generation.
        for (String tool : List.of("Axe", "Shovel", "Sword")) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:elemental_" + tool.toLowerCase(Locale.ROOT));
            e.addProperty("legacy_item", "Thaumcraft:Item" + tool + "Elemental");
            e.addProperty("metadata", 0);
            items.add(e);
        }

        // Each row is a string triple: path, legacy name without prefix, and metadata as decimal
        // text. A third element that is not an integer makes Integer.parseInt throw
        // NumberFormatException and stops generation.
        for (String[] i : ArcaneBoreResources.IDENTITIES) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + i[0]);
            e.addProperty("legacy_item", "Thaumcraft:" + i[1]);
            e.addProperty("metadata", Integer.parseInt(i[2]));
            items.add(e);
        }

        for (String[] i : ArcaneLampResources.IDENTITIES) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + i[0]);
            e.addProperty("legacy_item", "Thaumcraft:" + i[1]);
            e.addProperty("metadata", Integer.parseInt(i[2]));
            items.add(e);
        }

        // Fortress rows supply only a path and a legacy name. Metadata is written as 0 whatever
        // else the row holds.
        for (String[] i : FortressResources.all()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + i[0]);
            e.addProperty("legacy_item", "Thaumcraft:" + i[1]);
            e.addProperty("metadata", 0);
            items.add(e);
        }

        for (String[] i : CleansingResources.IDENTITIES) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + i[0]);
            e.addProperty("legacy_item", "Thaumcraft:" + i[1]);
            e.addProperty("metadata", Integer.parseInt(i[2]));
            items.add(e);
        }

        for (String[] i : UtilityDeviceResources.IDENTITIES) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + i[0]);
            e.addProperty("legacy_item", "Thaumcraft:" + i[1]);
            e.addProperty("metadata", Integer.parseInt(i[2]));
            items.add(e);
        }

        // Eldritch entries are records read through accessors, with metadata taken from each entry
        // rather than parsed from text.
        for (EldritchIdentities.Entry i : EldritchIdentities.all()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + i.name());
            e.addProperty("legacy_item", "Thaumcraft:" + i.legacy());
            e.addProperty("metadata", i.metadata());
            items.add(e);
        }

        // Cultist armour reads the path and legacy fields straight from each enum constant, and
        // metadata is fixed at 0.
        for (CultistEquipment.Armor a : CultistEquipment.Armor.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + a.path);
            e.addProperty("legacy_item", "Thaumcraft:" + a.legacy);
            e.addProperty("metadata", 0);
            items.add(e);
        }

        // The two crimson entries differ in both legacy name and metadata. crimson_rites maps to
        // ItemEldritchObject with metadata 1, and crimson_sword maps to ItemSwordCrimson with
        // metadata 0.
        for (String path : List.of("crimson_rites", "crimson_sword")) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + path);
            e.addProperty("legacy_item", "Thaumcraft:" + (path.equals("crimson_rites") ? "ItemEldritchObject" : "ItemSwordCrimson"));
            e.addProperty("metadata", path.equals("crimson_rites") ? 1 : 0);
            items.add(e);
        }

        JsonObject manaBean = new JsonObject();
        manaBean.addProperty("item", "thaumcraft:mana_bean");
        manaBean.addProperty("legacy_item", "Thaumcraft:ItemManaBean");
        manaBean.addProperty("metadata", 0);
        items.add(manaBean);

        // Every loot bag kind shares ItemLootBag and is distinguished only by the metadata stored
        // on its enum constant.
        for (LootBagItem.Kind k : LootBagItem.Kind.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + k.path);
            e.addProperty("legacy_item", "Thaumcraft:ItemLootBag");
            e.addProperty("metadata", k.metadata);
            items.add(e);
        }

        // This entry shares ItemEldritchObject with crimson_rites, and metadata 3 keeps the two
        // records apart.
        JsonObject primordialPearl = new JsonObject();
        primordialPearl.addProperty("item", "thaumcraft:primordial_pearl");
        primordialPearl.addProperty("legacy_item", "Thaumcraft:ItemEldritchObject");
        primordialPearl.addProperty("metadata", 3);
        items.add(primordialPearl);

        // Void tools, and the void armour in the next loop, read the legacyName field rather than
        // legacy, each with metadata 0.
        for (VoidEquipment.Tool i : VoidEquipment.Tool.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + i.path);
            e.addProperty("legacy_item", "Thaumcraft:" + i.legacyName);
            e.addProperty("metadata", 0);
            items.add(e);
        }
        for (VoidEquipment.Armor i : VoidEquipment.Armor.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + i.path);
            e.addProperty("legacy_item", "Thaumcraft:" + i.legacyName);
            e.addProperty("metadata", 0);
            items.add(e);
        }

        // Elemental rings, and the mundane baubles further down, both map to ItemBaubleBlanks.
        // Their enum metadata values together decide which blank each record names.
        for (ElementalRingType r : ElementalRingType.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + r.path());
            e.addProperty("legacy_item", "Thaumcraft:ItemBaubleBlanks");
            e.addProperty("metadata", r.metadata());
            items.add(e);
        }

        // Plant kinds share blockCustomPlant with the saplings and the ethereal bloom entry later
        // on, so all of these are separated only by metadata.
        for (MagicalPlantBlock.Kind k : MagicalPlantBlock.Kind.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + k.path);
            e.addProperty("legacy_item", "Thaumcraft:blockCustomPlant");
            e.addProperty("metadata", k.metadata);
            items.add(e);
        }

        // Index w selects the wood: 0 is greatwood and 1 is silverwood. Planks map to
        // blockWoodenDevice with metadata 6 + w, giving 6 and 7. Slabs map to
        // blockCosmeticSlabWood with metadata w. Stairs get a separate legacy block per wood and
        // metadata 0. For example, w = 1 with slab gives silverwood_slab, blockCosmeticSlabWood,
        // metadata 1.
        for (int w = 0; w < 2; w++) {
            for (String piece : new String[]{"planks", "slab", "stairs"}) {
                JsonObject e = new JsonObject();
                String namespace = w == 0 ? "greatwood" : "silverwood";
                e.addProperty("item", "thaumcraft:" + namespace + "_" + piece);
                String legacy = switch (piece) {
                    case "planks" -> "blockWoodenDevice";
                    case "slab" -> "blockCosmeticSlabWood";
                    default -> w == 0 ? "blockStairsGreatwood" : "blockStairsSilverwood";
                };
                e.addProperty("legacy_item", "Thaumcraft:" + legacy);
                e.addProperty("metadata", piece.equals("planks") ? 6 + w : piece.equals("slab") ? w : 0);
                items.add(e);
            }
        }

        // Log, leaves and sapling all take metadata w, so greatwood_sapling maps to
        // blockCustomPlant with 0 and silverwood_sapling to the same block with 1. The namespace
        // string here already ends with an underscore, unlike the loop above.
        for (int w = 0; w < 2; w++) {
            for (String part : new String[]{"log", "leaves", "sapling"}) {
                JsonObject e = new JsonObject();
                String namespace = w == 0 ? "greatwood_" : "silverwood_";
                e.addProperty("item", "thaumcraft:" + namespace + part);
                String legacy = switch (part) {
                    case "log" -> "blockMagicalLog";
                    case "leaves" -> "blockMagicalLeaves";
                    default -> "blockCustomPlant";
                };
                e.addProperty("legacy_item", "Thaumcraft:" + legacy);
                e.addProperty("metadata", w);
                items.add(e);
            }
        }

        // Crystal clusters, and the shards further down, both iterate ShardType and reuse each
        // constant's metadata. They differ only in path and legacy name.
        for (ShardType s : ShardType.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + CrystalClusterBlock.path(s));
            e.addProperty("legacy_item", "Thaumcraft:blockCrystal");
            e.addProperty("metadata", s.metadata());
            items.add(e);
        }

        // Runic baubles supply their own legacy name as well as metadata, unlike the ring and
        // mundane bauble loops that fix the legacy name.
        for (RunicBaubleType t : RunicBaubleType.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + t.path());
            e.addProperty("legacy_item", "Thaumcraft:" + t.legacy());
            e.addProperty("metadata", t.metadata());
            items.add(e);
        }

        // Wand components come from WandComponent.all(), and each supplies its own legacy item
        // name and metadata.
        for (WandComponent c : WandComponent.all()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + c.path());
            e.addProperty("legacy_item", "Thaumcraft:" + c.legacyItem());
            e.addProperty("metadata", c.metadata());
            items.add(e);
        }

        // Thaumium tools and armour, like food below, read legacyName from each constant and
        // always use metadata 0.
        for (ThaumiumToolType t : ThaumiumToolType.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + t.path());
            e.addProperty("legacy_item", "Thaumcraft:" + t.legacyName());
            e.addProperty("metadata", 0);
            items.add(e);
        }
        for (ThaumiumArmorType t : ThaumiumArmorType.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + t.path());
            e.addProperty("legacy_item", "Thaumcraft:" + t.legacyName());
            e.addProperty("metadata", 0);
            items.add(e);
        }

        for (MundaneBaubleType t : MundaneBaubleType.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + t.path());
            e.addProperty("legacy_item", "Thaumcraft:ItemBaubleBlanks");
            e.addProperty("metadata", t.metadata());
            items.add(e);
        }

        for (FoodType f : FoodType.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + f.path());
            e.addProperty("legacy_item", "Thaumcraft:" + f.legacyName());
            e.addProperty("metadata", 0);
            items.add(e);
        }

        // The item field is taken whole from s.id(), with no namespace prefix added here. Every
        // other record in this method adds one.
        for (ShardType s : ShardType.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", s.id());
            e.addProperty("legacy_item", "Thaumcraft:ItemShard");
            e.addProperty("metadata", s.metadata());
            items.add(e);
        }

        JsonObject thaumometer = new JsonObject();
        thaumometer.addProperty("item", "thaumcraft:thaumometer");
        thaumometer.addProperty("legacy_item", "Thaumcraft:ItemThaumometer");
        thaumometer.addProperty("metadata", 0);
        items.add(thaumometer);

        // Rows are path, full legacy name and metadata text. Unlike the resource tables above, the
        // legacy name already includes the Thaumcraft: prefix, so the loop below uses it
        // unchanged. Several rows share one legacy name and are separated only by metadata; for
        // example, blockCustomOre runs from 0 for cinnabar_ore to 7 for amber_ore.
        String[][] legacyItems = {
                {"knowledge_fragment", "Thaumcraft:ItemResource", "9"}, {"silverwood_node_log", "Thaumcraft:blockMagicalLog", "2"}, {"thaumonomicon", "Thaumcraft:ItemThaumonomicon", "0"}, {"cheat_thaumonomicon", "Thaumcraft:ItemThaumonomicon", "42"},
                {"zombie_brain", "Thaumcraft:ItemZombieBrain", "0"}, {"sanity_checker", "Thaumcraft:ItemSanityChecker", "0"}, {"sinister_stone", "Thaumcraft:ItemCompassStone", "0"},
                {"travel_paving_stone", "Thaumcraft:blockCosmeticSolid", "2"}, {"warding_paving_stone", "Thaumcraft:blockCosmeticSolid", "3"},
                {"cinnabar_ore", "Thaumcraft:blockCustomOre", "0"}, {"air_infused_stone", "Thaumcraft:blockCustomOre", "1"}, {"fire_infused_stone", "Thaumcraft:blockCustomOre", "2"},
                {"water_infused_stone", "Thaumcraft:blockCustomOre", "3"}, {"earth_infused_stone", "Thaumcraft:blockCustomOre", "4"}, {"order_infused_stone", "Thaumcraft:blockCustomOre", "5"},
                {"entropy_infused_stone", "Thaumcraft:blockCustomOre", "6"}, {"amber_ore", "Thaumcraft:blockCustomOre", "7"}, {"obsidian_node_totem", "Thaumcraft:blockCosmeticSolid", "8"},
                {"obsidian_totem", "Thaumcraft:blockCosmeticSolid", "0"}, {"metal_grate", "Thaumcraft:blockMetalDevice", "5"}, {"arcane_spa", "Thaumcraft:blockStoneDevice", "12"}, {"flux_scrubber", "Thaumcraft:blockStoneDevice", "14"},
                {"deconstruction_table", "Thaumcraft:blockTable", "14"}, {"arcane_workbench", "Thaumcraft:blockTable", "15"}, {"primal_charm", "Thaumcraft:ItemResource", "15"},
                {"casting_wand", "Thaumcraft:WandCasting", "0"}, {"wisp_essence", "Thaumcraft:ItemWispEssence", "0"}, {"taint_hive_spawn_egg", "Thaumcraft:ItemSpawnerEgg", "20"},
                {"taint_swarm_spawn_egg", "Thaumcraft:ItemSpawnerEgg", "21"}, {"tainted_chicken_spawn_egg", "Thaumcraft:ItemSpawnerEgg", "22"}, {"tainted_cow_spawn_egg", "Thaumcraft:ItemSpawnerEgg", "23"},
                {"tainted_creeper_spawn_egg", "Thaumcraft:ItemSpawnerEgg", "24"}, {"tainted_pig_spawn_egg", "Thaumcraft:ItemSpawnerEgg", "25"}, {"tainted_sheep_spawn_egg", "Thaumcraft:ItemSpawnerEgg", "26"},
                {"tainted_villager_spawn_egg", "Thaumcraft:ItemSpawnerEgg", "27"}, {"tainted_goo", "Thaumcraft:ItemResource", "11"}, {"tainted_tendril", "Thaumcraft:ItemResource", "12"},
                {"nitor", "Thaumcraft:ItemResource", "1"}, {"crucible", "Thaumcraft:blockMetalDevice", "0"}, {"bellows", "Thaumcraft:blockWoodenDevice", "0"},
                {"arcane_pedestal", "Thaumcraft:blockStoneDevice", "1"}, {"alumentum", "Thaumcraft:ItemResource", "0"}, {"essentia_resonator", "Thaumcraft:ItemResonator", "0"},
                {"alchemy_furnace", "Thaumcraft:blockStoneDevice", "0"}, {"alembic", "Thaumcraft:blockMetalDevice", "1"}, {"essentia_reservoir", "Thaumcraft:blockEssentiaReservoir", "0"},
                {"essentia_mirror", "Thaumcraft:blockMirror", "6"}, {"item_mirror", "Thaumcraft:blockMirror", "0"}, {"hand_mirror", "Thaumcraft:HandMirror", "0"},
                {"liquid_death_bucket", "Thaumcraft:ItemBucketDeath", "0"}, {"purifying_water_bucket", "Thaumcraft:ItemBucketPure", "0"}, {"liquid_death", "Thaumcraft:blockFluidDeath", "0"},
                {"taint_bottle", "Thaumcraft:ItemBottleTaint", "0"}, {"essence_crystal", "Thaumcraft:ItemCrystalEssence", "0"}, {"warded_glass", "Thaumcraft:blockCosmeticOpaque", "2"},
                {"arcane_door", "Thaumcraft:ItemArcaneDoor", "0"}, {"iron_key", "Thaumcraft:ArcaneDoorKey", "0"}, {"gold_key", "Thaumcraft:ArcaneDoorKey", "1"},
                {"arcane_pressure_plate", "Thaumcraft:blockWoodenDevice", "2"}, {"ethereal_bloom", "Thaumcraft:blockCustomPlant", "4"}, {"alchemy_centrifuge", "Thaumcraft:blockTube", "2"},
                {"essentia_crystallizer", "Thaumcraft:blockTube", "7"}, {"alchemical_construct", "Thaumcraft:blockMetalDevice", "9"}, {"advanced_alchemical_construct", "Thaumcraft:blockMetalDevice", "3"},
                {"mnemonic_matrix", "Thaumcraft:blockMetalDevice", "12"}, {"essentia_tube", "Thaumcraft:blockTube", "0"}, {"essentia_valve", "Thaumcraft:blockTube", "1"}, {"essentia_filter", "Thaumcraft:blockTube", "3"}, {"essentia_buffer", "Thaumcraft:blockTube", "4"}, {"essentia_restrictor", "Thaumcraft:blockTube", "5"}, {"essentia_oneway", "Thaumcraft:blockTube", "6"},
                {"infusion_matrix", "Thaumcraft:blockStoneDevice", "2"}, {"brain_jar", "Thaumcraft:blockJar", "1"}, {"essentia_jar", "Thaumcraft:blockJar", "0"}, {"void_jar", "Thaumcraft:blockJar", "3"}, {"filled_essentia_jar", "Thaumcraft:BlockJarFilledItem", "0"}, {"filled_void_jar", "Thaumcraft:BlockJarFilledItem", "3"}, {"jar_label", "Thaumcraft:ItemResource", "13"}, {"empty_phial", "Thaumcraft:ItemEssence", "0"}, {"essentia_phial", "Thaumcraft:ItemEssence", "1"}, {"node_jar", "Thaumcraft:BlockJarNodeItem", "0"},
                {"taint_crust", "Thaumcraft:blockTaint", "0"}, {"taint_soil", "Thaumcraft:blockTaint", "1"}, {"flesh_block", "Thaumcraft:blockTaint", "2"}, {"taint_fibres", "Thaumcraft:blockTaintFibres", "0"},
                {"taint_grass", "Thaumcraft:blockTaintFibres", "1"}, {"taint_plant", "Thaumcraft:blockTaintFibres", "2"}, {"taint_spore_stalk", "Thaumcraft:blockTaintFibres", "3"}, {"taint_spore_stalk_mature", "Thaumcraft:blockTaintFibres", "4"},
                {"wand_pedestal", "Thaumcraft:blockStoneDevice", "5"}, {"wand_pedestal_focus", "Thaumcraft:blockStoneDevice", "8"}, {"lesser_vis_amulet", "Thaumcraft:ItemAmuletVis", "0"}, {"vis_amulet", "Thaumcraft:ItemAmuletVis", "1"}, {"focus_pouch", "Thaumcraft:FocusPouch", "0"}, {"focus_shock", "Thaumcraft:FocusShock", "0"}, {"focus_fire", "Thaumcraft:FocusFire", "0"}, {"focus_frost", "Thaumcraft:FocusFrost", "0"}, {"focus_excavation", "Thaumcraft:FocusExcavation", "0"}, {"focus_pech", "Thaumcraft:FocusPech", "0"}, {"focus_portable_hole", "Thaumcraft:FocusPortableHole", "0"}, {"focus_trade", "Thaumcraft:FocusTrade", "0"}, {"focus_warding", "Thaumcraft:FocusWarding", "0"}, {"focus_hellbat", "Thaumcraft:FocusHellbat", "0"}, {"focus_primal", "Thaumcraft:FocusPrimal", "0"}, {"goggles", "Thaumcraft:ItemGoggles", "0"}, {"robe_chest", "Thaumcraft:ItemChestplateRobe", "0"}, {"robe_legs", "Thaumcraft:ItemLeggingsRobe", "0"}, {"robe_boots", "Thaumcraft:ItemBootsRobe", "0"},
                {"focal_manipulator", "Thaumcraft:blockStoneDevice", "13"}, {"vis_relay", "Thaumcraft:blockMetalDevice", "14"}, {"workbench_charger", "Thaumcraft:blockMetalDevice", "2"}, {"node_stabilizer", "Thaumcraft:blockStoneDevice", "9"},
                {"advanced_node_stabilizer", "Thaumcraft:blockStoneDevice", "10"}, {"node_converter", "Thaumcraft:blockStoneDevice", "11"}, {"arcane_stone", "Thaumcraft:blockCosmeticSolid", "6"}, {"arcane_stone_bricks", "Thaumcraft:blockCosmeticSolid", "7"},
                {"arcane_stone_slab", "Thaumcraft:blockCosmeticSlabStone", "0"}, {"arcane_stone_stairs", "Thaumcraft:blockStairsArcaneStone", "0"}, {"research_notes", "Thaumcraft:ItemResearchNotes", "0"}, {"unknown_research_notes", "Thaumcraft:ItemResearchNotes", "42"}, {"discovery", "Thaumcraft:ItemResearchNotes", "64"}, {"scribing_tools", "Thaumcraft:ItemInkwell", "0"}, {"table", "Thaumcraft:blockTable", "0"}, {"research_table", "Thaumcraft:blockTable", "2"}
        };
        // This uses the same parse as the earlier tables, so a non-numeric third element throws
        // NumberFormatException.
        for (String[] i : legacyItems) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + i[0]);
            e.addProperty("legacy_item", i[1]);
            e.addProperty("metadata", Integer.parseInt(i[2]));
            items.add(e);
        }

        // Sixteen candles, one per metadata value from 0 to 15, with a path suffix equal to the
        // metadata. For example, tallow_candle_7 maps to blockCandle with metadata 7.
        for (int meta = 0; meta < 16; meta++) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:tallow_candle_" + meta);
            e.addProperty("legacy_item", "Thaumcraft:blockCandle");
            e.addProperty("metadata", meta);
            items.add(e);
        }

        // The items array is put into the object here, before the material, cluster and nugget
        // records are appended to that same array object below. Those later records go into items,
        // not into groups.
        json.add("items", items);
        // Material records map to ItemResource, which the table above also uses for
        // knowledge_fragment at 9, nitor at 1 and primal_charm at 15. MaterialType metadata
        // therefore shares that value space.
        for (MaterialType material : MaterialType.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + material.path());
            e.addProperty("legacy_item", "Thaumcraft:ItemResource");
            e.addProperty("metadata", material.metadata());
            items.add(e);
        }
        // groups is always written as an empty array.
        json.add("groups", new JsonArray());
        // Clusters and nuggets both map to ItemNugget, so the metadata values of ClusterType and
        // NuggetType together decide which legacy nugget each record names.
        for (ClusterType type : ClusterType.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + type.path());
            e.addProperty("legacy_item", "Thaumcraft:ItemNugget");
            e.addProperty("metadata", type.metadata());
            items.add(e);
        }
        for (NuggetType nugget : NuggetType.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("item", "thaumcraft:" + nugget.path());
            e.addProperty("legacy_item", "Thaumcraft:ItemNugget");
            e.addProperty("metadata", nugget.metadata());
            items.add(e);
        }
        return json;
    }

    /**
     * Builds a fresh definition() and hands it to a static DataProvider helper, with the path
     * thaumcraft/legacy_item_mappings/thaumcraft.json resolved under the data pack root taken from
     * output. The helper writes through the cache, and its future is returned unchanged.
     */
    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        return DataProvider.m_253162_(cache, definition(),
                output.m_247566_(PackOutput.Target.DATA_PACK)
                        .resolve("thaumcraft/legacy_item_mappings/thaumcraft.json"));
    }

    /**
     * Returns a fixed label for this provider. It plays no part in the generated file.
     */
    public String m_6055_() {
        return "TC4 implemented item family identities";
    }
}
