/*
 * Turns the lines of an old key=value language file into text for modern translation keys, and
 * hands each result to a caller-supplied callback instead of returning a map. The single static
 * method first indexes the lines by key, so a repeated key keeps its first position but its last
 * text. It then runs every stored line through one long run of independent checks. The checks are
 * plain ifs rather than an else-if chain, so one old key can yield several outputs, and some keys
 * are forwarded under their own name. Many old keys are built from the legacy names and metadata
 * of content enums and resource tables, and a few checks rewrite placeholders or add a spawn egg
 * suffix.
 */
package vellenix.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import vellenix.content.ClusterType;
import vellenix.content.CultistEquipment;
import vellenix.content.ElementalRingType;
import vellenix.content.FoodType;
import vellenix.content.LegacyOreNames;
import vellenix.content.LootBagItem;
import vellenix.content.MagicalPlantBlock;
import vellenix.content.MaterialType;
import vellenix.content.MundaneBaubleType;
import vellenix.content.NuggetType;
import vellenix.content.RunicBaubleType;
import vellenix.content.ShardType;
import vellenix.content.TaintedAnimalEntity;
import vellenix.content.ThaumiumArmorType;
import vellenix.content.ThaumiumToolType;
import vellenix.content.VoidEquipment;
import vellenix.content.WandComponent;

/**
 * Holds only static data and one static method, so nothing here carries state between calls to
 * append.
 */
public class LegacyLanguageTranslations {
    /**
     * Maps modern key to old key, the reverse of the direction a lookup needs, so append scans
     * every entry for each source line. Map.ofEntries builds an immutable map and fails at class
     * initialisation if a modern key appears twice. Some old keys here are also matched further
     * down. For example, tile.blockTable.15.name yields container.arcaneworkbench here and
     * block.thaumcraft.arcane_workbench below, and tile.blockMagicalLog.silverwood.name also
     * yields block.thaumcraft.silverwood_log.
     */
    private static final Map<String, String> EXTRA_ALIASES = Map.ofEntries(
        Map.entry("block.thaumcraft.silverwood_node_log", "tile.blockMagicalLog.silverwood.name"),
        Map.entry("block.thaumcraft.warding_barrier", "tile.blockAiry.4.name"),
        Map.entry("block.thaumcraft.lamp_air", "tile.blockAiry.3.name"),
        Map.entry("block.thaumcraft.shock_field", "tile.blockAiry.10.name"),
        Map.entry("block.thaumcraft.eldritch_field", "tile.blockAiry.11.name"),
        Map.entry("block.thaumcraft.eldritch_door_barrier", "tile.blockAiry.12.name"),
        Map.entry("block.thaumcraft.eldritch_portal", "tile.blockPortalEldritch.name"),
        Map.entry("block.thaumcraft.portable_hole", "tile.blockHole.name"),
        Map.entry("block.thaumcraft.warded", "tile.blockSecure.name"),
        Map.entry("container.arcaneworkbench", "tile.blockTable.15.name")
    );

    /**
     * Private so the class cannot be instantiated; all use goes through the static append.
     */
    private LegacyLanguageTranslations() {
    }

    /**
     * Each entry of sourceLines is expected as key=value. The flag only chooses the spawn egg
     * suffix. The callback receives (modern key, text) pairs in the order the checks below run,
     * and may be called zero, one or several times per source line. An empty list produces no
     * calls at all.
     */
    public static void append(List<String> sourceLines, boolean simplifiedChinese, BiConsumer<String, String> output) {
        // Keyed by old key and holding the whole line. A LinkedHashMap keeps the order in which
        // each key was first seen, and a later put replaces the stored line. For example, a=1,
        // b=2, a=3 iterates as a=3 then b=2.
        Map<String, String> sources = new LinkedHashMap<>();
        for (String line : sourceLines) {
            // The split is on the first '=', so a value may itself contain '='. Nothing is
            // trimmed, so "key = value" stores the key "key " with a trailing space, and that key
            // matches none of the exact checks below.
            int separator = line.indexOf('=');
            // A result of -1 drops lines with no '=', and 0 drops lines that start with '=',
            // because the key would be empty.
            if (separator > 0) {
                // The full line is stored rather than the value, so the loop below finds the
                // separator again to split key from text.
                sources.put(line.substring(0, separator), line);
            }
        }
        for (String line : sources.values()) {
            int separator = line.indexOf('=');
            if (separator <= 0) {
                continue;
            }
            // The text used throughout is everything after the first '='. A line like "x=" gives
            // empty text, and that empty text is still forwarded when the key matches.
            String key = line.substring(0, separator);
            // Every alias is tested, so if two modern keys shared one old key, both would be
            // emitted from a single line.
            EXTRA_ALIASES.forEach((modernKey, oldKey) -> {
                if (oldKey.equals(key)) {
                    output.accept(modernKey, line.substring(separator + 1));
                }
            });
            // item.warping and item.runic.charge are forwarded again under their own names further
            // down, so each of them produces two outputs.
            if (key.equals("item.warping")) {
                output.accept("attribute.name.thaumcraft.warp", line.substring(separator + 1));
            }
            if (key.equals("item.runic.charge")) {
                output.accept("attribute.name.thaumcraft.runic_shield", line.substring(separator + 1));
            }
            if (key.equals("item.ItemPrimalCrusher.name")) {
                output.accept("item.thaumcraft.primal_crusher", line.substring(separator + 1));
            }
            if (key.equals("item.ItemBowBone.name")) {
                output.accept("item.thaumcraft.bone_bow", line.substring(separator + 1));
            }
            // Metadata 0 to 5 picks the ShardType constant in declaration order. For example,
            // item.ItemPrimalArrow.2.name becomes item.thaumcraft.primal_arrow_ followed by the
            // material of the third constant. The array is indexed only after a key matches.
            for (int index = 0; index < 6; index++) {
                if (key.equals("item.ItemPrimalArrow." + index + ".name")) {
                    output.accept("item.thaumcraft.primal_arrow_" + ShardType.values()[index].material(), line.substring(separator + 1));
                }
            }
            // This is a prefix test, so a key such as death.attack.airarrow and any longer key
            // that starts with it are forwarded unchanged.
            for (String old : List.of("airarrow", "firearrow", "orderarrow")) {
                if (key.startsWith("death.attack." + old)) {
                    output.accept(key, line.substring(separator + 1));
                }
            }
            if (key.equals("tile.blockCosmeticSolid.4.name")) {
                output.accept("block.thaumcraft.thaumium_block", line.substring(separator + 1));
            }
            if (key.equals("tile.blockCosmeticSolid.9.name")) {
                output.accept("block.thaumcraft.golem_fetter", line.substring(separator + 1));
            }
            // Two legacy names use a key without metadata, and every other identity uses
            // item.<legacy>.<metadata>.name. For example, an identity with legacy X and metadata 2
            // is matched by item.X.2.name and emits item.thaumcraft.<path>.
            for (GolemResources.Identity identity : GolemResources.identities()) {
                String oldKey = identity.legacy().equals("GolemBell")
                    ? "item.GolemBell.name"
                    : identity.legacy().equals("ItemGolemCore")
                        ? "item.ItemGolemCore.name"
                        : "item." + identity.legacy() + "." + identity.metadata() + ".name";
                if (key.equals(oldKey)) {
                    output.accept("item.thaumcraft." + identity.path(), line.substring(separator + 1));
                }
            }
            // Entity names move from the entity.Thaumcraft.<Name>.name form to lower-case
            // entity.thaumcraft.<path> keys, one fixed pair per check.
            if (key.equals("entity.Thaumcraft.Golem.name")) {
                output.accept("entity.thaumcraft.golem", line.substring(separator + 1));
            }
            if (key.equals("entity.Thaumcraft.Dart.name")) {
                output.accept("entity.thaumcraft.golem_dart", line.substring(separator + 1));
            }
            if (key.equals("entity.Thaumcraft.GolemBobber.name")) {
                output.accept("entity.thaumcraft.golem_bobber", line.substring(separator + 1));
            }
            if (key.equals("entity.Thaumcraft.TravelingTrunk.name")) {
                output.accept("entity.thaumcraft.traveling_trunk", line.substring(separator + 1));
            }
            if (key.equals("item.TrunkSpawner.name")) {
                output.accept("item.thaumcraft.traveling_trunk", line.substring(separator + 1));
            }
            if (key.equals("tile.blockChestHungry.name")) {
                output.accept("block.thaumcraft.hungry_chest", line.substring(separator + 1));
            }
            // These texts keep their old keys; the prefix test forwards every key under
            // entity.trunk.
            if (key.startsWith("entity.trunk.") || key.equals("item.TrunkSpawner.text.1")) {
                output.accept(key, line.substring(separator + 1));
            }
            // item.ItemGolemCore.name also starts with item.ItemGolemCore., so besides the renamed
            // key from the identity loop it is forwarded here under its old name.
            if (key.startsWith("golemblurb.") || key.startsWith("golemthreat.") || key.startsWith("item.ItemGolemCore.")
                    || key.startsWith("item.ItemGolemUpgrade.") || key.startsWith("item.ItemGolemDecoration.")
                    || key.equals("tc.adv") || key.equals("tc.markedloc")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.equals("item.ItemEldritchObject.1.name")) {
                output.accept("item.thaumcraft.crimson_rites", line.substring(separator + 1));
            }
            if (key.equals("item.ItemSwordCrimson.name")) {
                output.accept("item.thaumcraft.crimson_sword", line.substring(separator + 1));
            }
            // Each cultist armour constant supplies the legacy item name to match and the modern
            // path to emit.
            for (CultistEquipment.Armor armor : CultistEquipment.Armor.values()) {
                if (key.equals("item." + armor.legacy + ".name")) {
                    output.accept("item.thaumcraft." + armor.path, line.substring(separator + 1));
                }
            }
            if (key.equals("item.ItemEldritchObject.0.name")) {
                output.accept("item.thaumcraft.eldritch_eye", line.substring(separator + 1));
            }
            // In each row, column 0 is the modern path and column 1 is the legacy name. Names
            // beginning with block use the tile./block. prefixes, and only blockCosmeticSolid
            // gains metadata 5. So {"p","blockCosmeticSolid"} matches
            // tile.blockCosmeticSolid.5.name and emits block.thaumcraft.p, while {"q","foo"}
            // matches item.foo.name and emits item.thaumcraft.q.
            for (String[] identity : CleansingResources.IDENTITIES) {
                if (key.equals((identity[1].startsWith("block") ? "tile." : "item.") + identity[1]
                        + (identity[1].equals("blockCosmeticSolid") ? ".5" : "") + ".name")) {
                    output.accept((identity[1].startsWith("block") ? "block.thaumcraft." : "item.thaumcraft.") + identity[0], line.substring(separator + 1));
                }
            }
            // A row longer than four entries takes its legacy item name from column 4, and a
            // shorter row takes it from column 1. Every match is emitted as an item under column
            // 0.
            for (String[] row : FortressResources.all()) {
                if (key.equals("item." + (row.length > 4 ? row[4] : row[1]) + ".name")) {
                    output.accept("item.thaumcraft." + row[0], line.substring(separator + 1));
                }
            }
            // The metadata string "0" is left out of the key, so {"p","blockX","0"} matches
            // tile.blockX.name and {"p","blockX","2"} matches tile.blockX.2.name. The comparison
            // is on the string, so "00" would not be left out.
            for (String[] row : UtilityDeviceResources.IDENTITIES) {
                if (key.equals("tile." + row[1] + (row[2].equals("0") ? "" : "." + row[2]) + ".name")) {
                    output.accept("block.thaumcraft." + row[0], line.substring(separator + 1));
                }
            }
            // Unlike the utility devices, lamp rows always carry their metadata, including 0.
            for (String[] row : ArcaneLampResources.IDENTITIES) {
                if (key.equals("tile." + row[1] + "." + row[2] + ".name")) {
                    output.accept("block.thaumcraft." + row[0], line.substring(separator + 1));
                }
            }
            // Bore rows follow the same always-with-metadata form as the lamps.
            for (String[] row : ArcaneBoreResources.IDENTITIES) {
                if (key.equals("tile." + row[1] + "." + row[2] + ".name")) {
                    output.accept("block.thaumcraft." + row[0], line.substring(separator + 1));
                }
            }
            if (key.equals("item.ItemPickaxeElemental.name")) {
                output.accept("item.thaumcraft.elemental_pickaxe", line.substring(separator + 1));
            }
            if (key.equals("item.ItemHoeElemental.name")) {
                output.accept("item.thaumcraft.elemental_hoe", line.substring(separator + 1));
            }
            if (key.equals("item.ItemAxeElemental.name")) {
                output.accept("item.thaumcraft.elemental_axe", line.substring(separator + 1));
            }
            if (key.equals("item.ItemShovelElemental.name")) {
                output.accept("item.thaumcraft.elemental_shovel", line.substring(separator + 1));
            }
            if (key.equals("item.ItemSwordElemental.name")) {
                output.accept("item.thaumcraft.elemental_sword", line.substring(separator + 1));
            }
            // The mask texts of the fortress helmet keep their old keys.
            if (key.startsWith("item.HelmetFortress.mask.")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.equals("item.ItemEldritchObject.2.name")) {
                output.accept("item.thaumcraft.runed_tablet", line.substring(separator + 1));
            }
            if (key.equals("entity.Thaumcraft.CultistPortal.name")) {
                output.accept("entity.thaumcraft.cultist_portal", line.substring(separator + 1));
            }
            if (key.equals("entity.Thaumcraft.Taintacle.name")) {
                output.accept("entity.thaumcraft.taintacle", line.substring(separator + 1));
            }
            if (key.equals("entity.Thaumcraft.TaintacleTiny.name")) {
                output.accept("entity.thaumcraft.taintacle_small", line.substring(separator + 1));
            }
            if (key.equals("entity.Thaumcraft.TaintacleGiant.name")) {
                output.accept("entity.thaumcraft.taintacle_giant", line.substring(separator + 1));
            }
            // Every %d in the text becomes %s, so the entity name's argument is a string
            // placeholder in the output. The same rewrite is applied to the other cultists, the
            // inhabited zombie and the eldritch warden.
            if (key.equals("entity.Thaumcraft.CultistKnight.name")) {
                output.accept("entity.thaumcraft.cultist_knight", line.substring(separator + 1).replace("%d", "%s"));
            }
            if (key.equals("entity.Thaumcraft.CultistCleric.name")) {
                output.accept("entity.thaumcraft.cultist_cleric", line.substring(separator + 1).replace("%d", "%s"));
            }
            if (key.equals("entity.Thaumcraft.CultistLeader.name")) {
                output.accept("entity.thaumcraft.cultist_leader", line.substring(separator + 1).replace("%d", "%s"));
            }
            if (key.equals("entity.Thaumcraft.BrainyZombie.name")) {
                output.accept("entity.thaumcraft.brainy_zombie", line.substring(separator + 1));
                // The spawn egg name is the entity text plus a suffix: a leading space and "Spawn
                // Egg" in English, or the Chinese suffix joined with no space. For example,
                // "Brainy Zombie" becomes "Brainy Zombie Spawn Egg".
                output.accept("item.thaumcraft.brainy_zombie_spawn_egg", line.substring(separator + 1) + (simplifiedChinese ? "刷怪蛋" : " Spawn Egg"));
            }
            if (key.equals("entity.Thaumcraft.GiantBrainyZombie.name")) {
                output.accept("entity.thaumcraft.giant_brainy_zombie", line.substring(separator + 1));
                output.accept("item.thaumcraft.giant_brainy_zombie_spawn_egg", line.substring(separator + 1) + (simplifiedChinese ? "刷怪蛋" : " Spawn Egg"));
            }
            if (key.equals("entity.Thaumcraft.Wisp.name")) {
                output.accept("entity.thaumcraft.wisp", line.substring(separator + 1));
                output.accept("item.thaumcraft.wisp_spawn_egg", line.substring(separator + 1) + (simplifiedChinese ? "刷怪蛋" : " Spawn Egg"));
            }
            if (key.equals("entity.Thaumcraft.InhabitedZombie.name")) {
                output.accept("entity.thaumcraft.inhabited_zombie", line.substring(separator + 1).replace("%d", "%s"));
            }
            if (key.equals("entity.Thaumcraft.EldritchGolem.name")) {
                output.accept("entity.thaumcraft.eldritch_golem", line.substring(separator + 1));
            }
            // Champion modifier texts keep their old keys.
            if (key.startsWith("champion.mod.")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.equals("entity.Thaumcraft.EldritchWarden.name")) {
                output.accept("entity.thaumcraft.eldritch_warden", line.substring(separator + 1).replace("%d", "%s"));
            }
            if (key.equals("entity.Thaumcraft.EldritchGuardian.name")) {
                output.accept("entity.thaumcraft.eldritch_guardian", line.substring(separator + 1));
            }
            if (key.equals("entity.Thaumcraft.EldritchOrb.name")) {
                output.accept("entity.thaumcraft.eldritch_orb", line.substring(separator + 1));
            }
            if (key.equals("entity.Thaumcraft.EldritchCrab.name")) {
                output.accept("entity.thaumcraft.eldritch_crab", line.substring(separator + 1));
            }
            // The position in this array is the legacy metadata, so the order must not change. For
            // example, tile.blockEldritch.3.name becomes block.thaumcraft.eldritch_cap. Metadata
            // 11 and above match nothing here.
            String[] eldritchBlocks = {"eldritch_altar", "eldritch_obelisk", "eldritch_obelisk_segment",
                "eldritch_cap", "eldritch_glowing_stone", "eldritch_glyphed_stone", "eldritch_carved_stone",
                "eldritch_door_frame", "eldritch_lock", "eldritch_crab_spawner", "eldritch_rune_trap"};
            for (int index = 0; index < eldritchBlocks.length; index++) {
                if (key.equals("tile.blockEldritch." + index + ".name")) {
                    output.accept("block.thaumcraft." + eldritchBlocks[index], line.substring(separator + 1));
                }
            }
            // Metadata 0 to 7 of the custom ore block are turned into modern paths by
            // LegacyOreNames.
            for (int index = 0; index < 8; index++) {
                if (key.equals("tile.blockCustomOre." + index + ".name")) {
                    output.accept("block.thaumcraft." + LegacyOreNames.path(index), line.substring(separator + 1));
                }
            }
            // One old name serves two modern blocks, the plain totem and the node totem.
            if (key.equals("tile.blockCosmeticSolid.0.name")) {
                output.accept("block.thaumcraft.obsidian_totem", line.substring(separator + 1));
                output.accept("block.thaumcraft.obsidian_node_totem", line.substring(separator + 1));
            }
            if (key.equals("tile.blockCosmeticSolid.1.name")) {
                output.accept("block.thaumcraft.obsidian_tile", line.substring(separator + 1));
            }
            if (key.equals("tile.blockCrystal.7.name")) {
                output.accept("block.thaumcraft.eldritch_crystal", line.substring(separator + 1));
            }
            if (key.equals("item.ItemEldritchObject.4.name")) {
                output.accept("item.thaumcraft.obelisk_placer", line.substring(separator + 1));
            }
            if (key.equals("entity.Thaumcraft.MindSpider.name")) {
                output.accept("entity.thaumcraft.mind_spider", line.substring(separator + 1));
            }
            // Position 0 corresponds to metadata 11, so this covers cosmetic solid metadata 11 to
            // 15. For example, tile.blockCosmeticSolid.13.name becomes
            // block.thaumcraft.eldritch_stone_nonspawning.
            String[] metalBlocks = {"eldritch_stone", "eldritch_rock", "eldritch_stone_nonspawning",
                "eldritch_crust", "eldritch_pedestal_stone"};
            for (int index = 0; index < metalBlocks.length; index++) {
                if (key.equals("tile.blockCosmeticSolid." + (11 + index) + ".name")) {
                    output.accept("block.thaumcraft." + metalBlocks[index], line.substring(separator + 1));
                }
            }
            if (key.equals("tile.blockStairsEldritch.name")) {
                output.accept("block.thaumcraft.eldritch_stairs", line.substring(separator + 1));
            }
            if (key.equals("tile.blockCosmeticSlabStone.eldritch.name")) {
                output.accept("block.thaumcraft.eldritch_slab", line.substring(separator + 1));
            }
            // The urn name is tested first, then the crate name. A match fans out to the three
            // rarity blocks 0, 1 and 2, so tile.blockLootCrate.name yields loot_crate_0,
            // loot_crate_1 and loot_crate_2 with the same text.
            for (boolean crate : new boolean[] {false, true}) {
                if (key.equals(crate ? "tile.blockLootCrate.name" : "tile.blockLootUrn.name")) {
                    for (int rarity = 0; rarity < 3; rarity++) {
                        output.accept("block.thaumcraft.loot_" + (crate ? "crate_" : "urn_") + rarity, line.substring(separator + 1));
                    }
                }
            }
            // Other checks below also test tile.blockCustomPlant keys, for the saplings at
            // metadata 0 and 1 and the ethereal bloom at 4. If a plant kind shares one of those
            // metadata values, one key feeds more than one block.
            for (MagicalPlantBlock.Kind plant : MagicalPlantBlock.Kind.values()) {
                if (key.equals("tile.blockCustomPlant." + plant.metadata + ".name")) {
                    output.accept("block.thaumcraft." + plant.path, line.substring(separator + 1));
                }
            }
            // Index 0 is greatwood and 1 is silverwood. Planks sit at wooden device metadata 6 and
            // 7, and saplings at custom plant metadata 0 and 1. For example, with silver equal to
            // 1, tile.blockWoodenDevice.7.name becomes block.thaumcraft.silverwood_planks.
            for (int silver = 0; silver < 2; silver++) {
                String wood = silver == 0 ? "greatwood" : "silverwood";
                if (key.equals("tile.blockWoodenDevice." + (silver + 6) + ".name")) {
                    output.accept("block.thaumcraft." + wood + "_planks", line.substring(separator + 1));
                }
                if (key.equals("tile.blockCosmeticSlabWood." + wood + ".name")) {
                    output.accept("block.thaumcraft." + wood + "_slab", line.substring(separator + 1));
                }
                if (key.equals("tile.blockStairs" + (silver == 0 ? "Greatwood" : "Silverwood") + ".name")) {
                    output.accept("block.thaumcraft." + wood + "_stairs", line.substring(separator + 1));
                }
                if (key.equals("tile.blockMagicalLog." + wood + ".name")) {
                    output.accept("block.thaumcraft." + wood + "_log", line.substring(separator + 1));
                }
                if (key.equals("tile.blockMagicalLeaves." + wood + ".name")) {
                    output.accept("block.thaumcraft." + wood + "_leaves", line.substring(separator + 1));
                }
                if (key.equals("tile.blockCustomPlant." + silver + ".name")) {
                    output.accept("block.thaumcraft." + wood + "_sapling", line.substring(separator + 1));
                }
            }
            // Runic baubles are matched by legacy item name plus metadata, as
            // item.<legacy>.<metadata>.name.
            for (RunicBaubleType type : RunicBaubleType.values()) {
                if (key.equals("item." + type.legacy() + "." + type.metadata() + ".name")) {
                    output.accept("item.thaumcraft." + type.path(), line.substring(separator + 1));
                }
            }
            // A crystal block metadata from a shard type is matched and emitted under that type's
            // crystal cluster path.
            for (ShardType type : ShardType.values()) {
                if (key.equals("tile.blockCrystal." + type.metadata() + ".name")) {
                    output.accept("block.thaumcraft." + type.crystalClusterPath(), line.substring(separator + 1));
                }
            }
            // This forwards item.runic.charge under its own name; the attribute key was already
            // emitted from the same text earlier in the pass.
            if (key.equals("item.runic.charge")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.equals("item.ItemResonator.name")) {
                output.accept("item.thaumcraft.essentia_resonator", line.substring(separator + 1));
            }
            if (key.startsWith("tc.resonator")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.equals("potion.visexhaust")) {
                output.accept("effect.thaumcraft.vis_exhaust", line.substring(separator + 1));
            }
            // Metal device metadata is spread over separate checks: 0, 1, 9, 3, 10, 12, 14, 2 and
            // 5 appear in different places in this method.
            if (key.equals("tile.blockMetalDevice.0.name")) {
                output.accept("block.thaumcraft.crucible", line.substring(separator + 1));
            }
            if (key.equals("tile.blockMetalDevice.1.name")) {
                output.accept("block.thaumcraft.alembic", line.substring(separator + 1));
            }
            if (key.equals("tile.blockEssentiaReservoir.name")) {
                output.accept("block.thaumcraft.essentia_reservoir", line.substring(separator + 1));
            }
            if (key.equals("tile.blockMirror.0.name")) {
                output.accept("block.thaumcraft.item_mirror", line.substring(separator + 1));
            }
            if (key.equals("item.HandMirror.name")) {
                output.accept("item.thaumcraft.hand_mirror", line.substring(separator + 1));
            }
            if (key.startsWith("tc.handmirror")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.equals("tile.blockMirror.6.name")) {
                output.accept("block.thaumcraft.essentia_mirror", line.substring(separator + 1));
            }
            if (key.equals("tile.blockArcaneFurnace.name")) {
                output.accept("block.thaumcraft.infernal_furnace", line.substring(separator + 1));
            }
            if (key.equals("tile.blockMetalDevice.9.name")) {
                output.accept("block.thaumcraft.alchemical_construct", line.substring(separator + 1));
            }
            if (key.equals("tile.blockCosmeticOpaque.2.name")) {
                output.accept("block.thaumcraft.warded_glass", line.substring(separator + 1));
            }
            if (key.equals("entity.Thaumcraft.Pech.name")) {
                output.accept("entity.thaumcraft.pech", line.substring(separator + 1));
                output.accept("item.thaumcraft.pech_spawn_egg", line.substring(separator + 1) + (simplifiedChinese ? "刷怪蛋" : " Spawn Egg"));
            }
            // The pech variant names keep their numeric suffix in the modern key, as
            // entity.thaumcraft.pech.1 and .2.
            if (key.equals("entity.Thaumcraft.Pech.1.name")) {
                output.accept("entity.thaumcraft.pech.1", line.substring(separator + 1));
            }
            if (key.equals("entity.Thaumcraft.Pech.2.name")) {
                output.accept("entity.thaumcraft.pech.2", line.substring(separator + 1));
            }
            // Candle metadata 0 to 15 is copied into the path, so tile.blockCandle.5.name becomes
            // block.thaumcraft.tallow_candle_5.
            for (int color = 0; color < 16; color++) {
                if (key.equals("tile.blockCandle." + color + ".name")) {
                    output.accept("block.thaumcraft.tallow_candle_" + color, line.substring(separator + 1));
                }
            }
            // One item name labels both the placed door block and its item.
            if (key.equals("item.ItemArcaneDoor.name")) {
                output.accept("block.thaumcraft.arcane_door", line.substring(separator + 1));
                output.accept("item.thaumcraft.arcane_door", line.substring(separator + 1));
            }
            if (key.equals("item.ArcaneDoorKey.0.name")) {
                output.accept("item.thaumcraft.iron_key", line.substring(separator + 1));
            }
            if (key.equals("item.ArcaneDoorKey.1.name")) {
                output.accept("item.thaumcraft.gold_key", line.substring(separator + 1));
            }
            if (key.startsWith("tc.key")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.equals("tile.blockWoodenDevice.2.name")) {
                output.accept("block.thaumcraft.arcane_pressure_plate", line.substring(separator + 1));
            }
            if (key.equals("tile.blockMetalDevice.3.name")) {
                output.accept("block.thaumcraft.advanced_alchemical_construct", line.substring(separator + 1));
            }
            if (key.equals("tile.blockAlchemyFurnace.name")) {
                output.accept("block.thaumcraft.advanced_alchemy_furnace", line.substring(separator + 1));
            }
            if (key.equals("tile.blockMetalDevice.10.name")) {
                output.accept("block.thaumcraft.thaumatorium", line.substring(separator + 1));
            }
            if (key.equals("tile.blockMetalDevice.12.name")) {
                output.accept("block.thaumcraft.mnemonic_matrix", line.substring(separator + 1));
            }
            // Tube metadata 2 and 7 are absent from this map because they are matched further down
            // as the centrifuge and the crystallizer. The map is rebuilt for every line.
            Map<Integer, String> tubes = Map.of(
                0, "essentia_tube",
                1, "essentia_valve",
                3, "essentia_filter",
                4, "essentia_buffer",
                5, "essentia_restrictor",
                6, "essentia_oneway"
            );
            // At most one entry can match, since each entry yields a different key, so the
            // unspecified iteration order of Map.of does not change the result.
            for (var tube : tubes.entrySet()) {
                if (key.equals("tile.blockTube." + tube.getKey() + ".name")) {
                    output.accept("block.thaumcraft." + tube.getValue(), line.substring(separator + 1));
                }
            }
            if (key.equals("tile.blockStoneDevice.0.name")) {
                output.accept("block.thaumcraft.alchemy_furnace", line.substring(separator + 1));
            }
            // The alchemy furnace container title and the alembic messages keep their old keys.
            if (key.equals("container.alchemyfurnace") || key.startsWith("tile.alembic.msg.")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.equals("tile.blockWoodenDevice.0.name")) {
                output.accept("block.thaumcraft.bellows", line.substring(separator + 1));
            }
            // Jar metadata maps as 0 essentia, 1 brain, 2 node and 3 void. Each key matches only
            // one check, so the order of the checks does not matter.
            if (key.equals("tile.blockJar.1.name")) {
                output.accept("block.thaumcraft.brain_jar", line.substring(separator + 1));
            }
            if (key.equals("tile.blockJar.2.name")) {
                output.accept("block.thaumcraft.node_jar", line.substring(separator + 1));
            }
            if (key.equals("tile.blockJar.0.name")) {
                output.accept("block.thaumcraft.essentia_jar", line.substring(separator + 1));
            }
            if (key.equals("tile.blockJar.3.name")) {
                output.accept("block.thaumcraft.void_jar", line.substring(separator + 1));
            }
            if (key.equals("item.ItemEssence.0.name")) {
                output.accept("item.thaumcraft.empty_phial", line.substring(separator + 1));
            }
            if (key.equals("item.ItemEssence.1.name")) {
                output.accept("item.thaumcraft.essentia_phial", line.substring(separator + 1));
            }
            if (key.equals("item.ItemResource.13.name")) {
                output.accept("item.thaumcraft.jar_label", line.substring(separator + 1));
            }
            if (key.equals("item.ItemResource.0.name")) {
                output.accept("item.thaumcraft.alumentum", line.substring(separator + 1));
            }
            // Filled jars use their own legacy item keys rather than block metadata.
            if (key.equals("item.BlockJarFilledItem.name")) {
                output.accept("item.thaumcraft.filled_essentia_jar", line.substring(separator + 1));
            }
            if (key.equals("item.BlockJarFilledItem.void.name")) {
                output.accept("item.thaumcraft.filled_void_jar", line.substring(separator + 1));
            }
            if (key.equals("tile.blockStoneDevice.1.name")) {
                output.accept("block.thaumcraft.arcane_pedestal", line.substring(separator + 1));
            }
            if (key.equals("tile.blockStoneDevice.2.name")) {
                output.accept("block.thaumcraft.infusion_matrix", line.substring(separator + 1));
            }
            if (key.equals("tile.blockStoneDevice.3.name")) {
                output.accept("block.thaumcraft.infusion_pillar", line.substring(separator + 1));
            }
            if (key.equals("tile.blockStoneDevice.4.name")) {
                output.accept("block.thaumcraft.infusion_pillar_top", line.substring(separator + 1));
            }
            // The pedestal container title keeps its old key.
            if (key.equals("container.pedestal")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.equals("tile.blockTaint.0.name")) {
                output.accept("block.thaumcraft.taint_crust", line.substring(separator + 1));
            }
            if (key.equals("tile.blockTaint.1.name")) {
                output.accept("block.thaumcraft.taint_soil", line.substring(separator + 1));
            }
            if (key.equals("tile.blockTaint.2.name")) {
                output.accept("block.thaumcraft.flesh_block", line.substring(separator + 1));
            }
            // Metadata 0 of the taint fibres is a block, while metadata 1 to 4 become items in the
            // loop below.
            if (key.equals("tile.blockTaintFibres.0.name")) {
                output.accept("block.thaumcraft.taint_fibres", line.substring(separator + 1));
            }
            // variant - 1 indexes the array, so tile.blockTaintFibres.3.name becomes
            // item.thaumcraft.taint_spore_stalk.
            for (int variant = 1; variant <= 4; variant++) {
                if (key.equals("tile.blockTaintFibres." + variant + ".name")) {
                    output.accept("item.thaumcraft." + new String[] {
                        "taint_grass", "taint_plant", "taint_spore_stalk", "taint_spore_stalk_mature"
                    }[variant - 1], line.substring(separator + 1));
                }
            }
            if (key.equals("tile.blockFluxGas.name")) {
                output.accept("block.thaumcraft.flux_gas", line.substring(separator + 1));
            }
            if (key.equals("tile.blockFluidDeath.name")) {
                output.accept("block.thaumcraft.liquid_death", line.substring(separator + 1));
            }
            if (key.equals("item.ItemBucketPure.name")) {
                output.accept("item.thaumcraft.purifying_water_bucket", line.substring(separator + 1));
            }
            if (key.equals("item.ItemBucketDeath.name")) {
                output.accept("item.thaumcraft.liquid_death_bucket", line.substring(separator + 1));
            }
            if (key.equals("item.ItemBottleTaint.name")) {
                output.accept("item.thaumcraft.taint_bottle", line.substring(separator + 1));
            }
            if (key.equals("tile.blockCustomPlant.4.name")) {
                output.accept("block.thaumcraft.ethereal_bloom", line.substring(separator + 1));
            }
            if (key.equals("tile.blockTube.2.name")) {
                output.accept("block.thaumcraft.alchemy_centrifuge", line.substring(separator + 1));
            }
            if (key.equals("tile.blockTube.7.name")) {
                output.accept("block.thaumcraft.essentia_crystallizer", line.substring(separator + 1));
            }
            if (key.equals("item.ItemCrystalEssence.name")) {
                output.accept("item.thaumcraft.essence_crystal", line.substring(separator + 1));
            }
            // All death messages under this prefix keep their old keys.
            if (key.startsWith("death.attack.dissolve")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.equals("tile.blockFluxGoo.name")) {
                output.accept("block.thaumcraft.flux_goo", line.substring(separator + 1));
            }
            if (key.equals("potion.fluxtaint")) {
                output.accept("effect.thaumcraft.flux_taint", line.substring(separator + 1));
            }
            // The taint item poison tooltip and all taint death messages keep their old keys.
            if (key.equals("tc.taint_item_poison") || key.startsWith("death.attack.taint")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.equals("entity.Thaumcraft.ThaumSlime.name")) {
                output.accept("entity.thaumcraft.thaumic_slime", line.substring(separator + 1));
            }
            // The first column is the legacy entity name and the second is the modern path. Each
            // match also yields a spawn egg name with the language-dependent suffix.
            for (String[] mob : new String[][] {{"TaintSwarmer", "taint_hive"}, {"TaintSwarm", "taint_swarm"}}) {
                if (key.equals("entity.Thaumcraft." + mob[0] + ".name")) {
                    output.accept("entity.thaumcraft." + mob[1], line.substring(separator + 1));
                    output.accept("item.thaumcraft." + mob[1] + "_spawn_egg", line.substring(separator + 1) + (simplifiedChinese ? "刷怪蛋" : " Spawn Egg"));
                }
            }
            // Tainted animal kinds supply the legacy name to match and the id used for both the
            // entity and its spawn egg.
            for (TaintedAnimalEntity.Kind mob : TaintedAnimalEntity.Kind.values()) {
                if (key.equals("entity.Thaumcraft." + mob.legacy + ".name")) {
                    output.accept("entity.thaumcraft." + mob.id(), line.substring(separator + 1));
                    output.accept("item.thaumcraft." + mob.id() + "_spawn_egg", line.substring(separator + 1) + (simplifiedChinese ? "刷怪蛋" : " Spawn Egg"));
                }
            }
            if (key.equals("entity.Thaumcraft.TaintSpider.name")) {
                output.accept("entity.thaumcraft.taint_spider", line.substring(separator + 1));
            }
            if (key.equals("entity.Thaumcraft.TaintSpore.name")) {
                output.accept("entity.thaumcraft.taint_spore", line.substring(separator + 1));
            }
            if (key.equals("item.ItemResource.11.name")) {
                output.accept("item.thaumcraft.tainted_goo", line.substring(separator + 1));
            }
            if (key.equals("item.ItemResource.12.name")) {
                output.accept("item.thaumcraft.tainted_tendril", line.substring(separator + 1));
            }
            if (key.equals("potion.infvisexhaust")) {
                output.accept("effect.thaumcraft.infectious_vis_exhaust", line.substring(separator + 1));
            }
            // Each potion.<old> key becomes effect.thaumcraft.<new>. Only the entry whose old name
            // equals the key's tail can match, so the map's iteration order has no effect.
            for (Map.Entry<String, String> effect : Map.of(
                "unhunger", "unnatural_hunger",
                "warpward", "warp_ward",
                "deathgaze", "death_gaze",
                "blurred", "blurred_vision",
                "sunscorned", "sun_scorned",
                "thaumarhia", "thaumarhia"
            ).entrySet()) {
                if (key.equals("potion." + effect.getKey())) {
                    output.accept("effect.thaumcraft." + effect.getValue(), line.substring(separator + 1));
                }
            }
            // The two enchantment names are also forwarded unchanged in the research block at the
            // end, so each appears under both keys.
            if (key.equals("enchantment.repair")) {
                output.accept("enchantment.thaumcraft.repair", line.substring(separator + 1));
            }
            if (key.equals("enchantment.haste")) {
                output.accept("enchantment.thaumcraft.haste", line.substring(separator + 1));
            }
            if (key.equals("item.ItemGoggles.name")) {
                output.accept("item.thaumcraft.goggles", line.substring(separator + 1));
            }
            if (key.equals("item.ItemChestplateRobe.name")) {
                output.accept("item.thaumcraft.robe_chest", line.substring(separator + 1));
            }
            if (key.equals("item.ItemLeggingsRobe.name")) {
                output.accept("item.thaumcraft.robe_legs", line.substring(separator + 1));
            }
            if (key.equals("item.ItemBootsRobe.name")) {
                output.accept("item.thaumcraft.robe_boots", line.substring(separator + 1));
            }
            if (key.equals("tc.visdiscount")) {
                output.accept(key, line.substring(separator + 1));
            }
            // Exact old key to modern block path, looked up directly instead of scanned. Map.of
            // rejects duplicate keys, so every key listed must stay distinct or each call to
            // append would fail.
            Map<String, String> arcaneMachines = Map.of(
                "tile.blockMetalDevice.14.name", "vis_relay",
                "tile.blockMetalDevice.2.name", "workbench_charger",
                "tile.blockStoneDevice.9.name", "node_stabilizer",
                "tile.blockStoneDevice.10.name", "advanced_node_stabilizer",
                "tile.blockStoneDevice.11.name", "node_converter",
                "tile.blockStoneDevice.13.name", "focal_manipulator",
                "tile.blockCosmeticSolid.6.name", "arcane_stone",
                "tile.blockCosmeticSolid.7.name", "arcane_stone_bricks",
                "tile.blockStairsArcaneStone.name", "arcane_stone_stairs",
                "tile.blockCosmeticSlabStone.arcane.name", "arcane_stone_slab"
            );
            if (arcaneMachines.containsKey(key)) {
                output.accept("block.thaumcraft." + arcaneMachines.get(key), line.substring(separator + 1));
            }
            if (key.equals("tile.blockStoneDevice.5.name")) {
                output.accept("block.thaumcraft.wand_pedestal", line.substring(separator + 1));
            }
            if (key.equals("tile.blockStoneDevice.8.name")) {
                output.accept("block.thaumcraft.wand_pedestal_focus", line.substring(separator + 1));
            }
            // These forwards keep wand table texts, focus upgrade texts and node type and modifier
            // texts under their old keys.
            if (key.startsWith("wandtable.text")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.startsWith("focus.upgrade.")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.startsWith("nodetype.") || key.startsWith("nodemod.")) {
                output.accept(key, line.substring(separator + 1));
            }
            // Each focus has its own legacy item name, and each maps to one fixed modern path.
            if (key.equals("item.FocusPouch.name")) {
                output.accept("item.thaumcraft.focus_pouch", line.substring(separator + 1));
            }
            if (key.equals("item.FocusShock.name")) {
                output.accept("item.thaumcraft.focus_shock", line.substring(separator + 1));
            }
            if (key.equals("item.FocusFire.name")) {
                output.accept("item.thaumcraft.focus_fire", line.substring(separator + 1));
            }
            if (key.equals("item.FocusFrost.name")) {
                output.accept("item.thaumcraft.focus_frost", line.substring(separator + 1));
            }
            if (key.equals("item.FocusExcavation.name")) {
                output.accept("item.thaumcraft.focus_excavation", line.substring(separator + 1));
            }
            if (key.equals("item.FocusPech.name")) {
                output.accept("item.thaumcraft.focus_pech", line.substring(separator + 1));
            }
            if (key.equals("item.FocusPortableHole.name")) {
                output.accept("item.thaumcraft.focus_portable_hole", line.substring(separator + 1));
            }
            if (key.equals("item.FocusTrade.name")) {
                output.accept("item.thaumcraft.focus_trade", line.substring(separator + 1));
            }
            if (key.equals("item.FocusWarding.name")) {
                output.accept("item.thaumcraft.focus_warding", line.substring(separator + 1));
            }
            if (key.equals("item.FocusHellbat.name")) {
                output.accept("item.thaumcraft.focus_hellbat", line.substring(separator + 1));
            }
            if (key.equals("item.FocusPrimal.name")) {
                output.accept("item.thaumcraft.focus_primal", line.substring(separator + 1));
            }
            if (key.equals("entity.Thaumcraft.Firebat.name")) {
                output.accept("entity.thaumcraft.fire_bat", line.substring(separator + 1));
            }
            if (key.equals("item.ItemResource.15.name")) {
                output.accept("item.thaumcraft.primal_charm", line.substring(separator + 1));
            }
            if (key.equals("item.ItemWispEssence.name")) {
                output.accept("item.thaumcraft.wisp_essence", line.substring(separator + 1));
            }
            // An item resource name is emitted as a block key here, not an item key.
            if (key.equals("item.ItemResource.1.name")) {
                output.accept("block.thaumcraft.nitor", line.substring(separator + 1));
            }
            if (key.equals("item.ItemAmuletVis.0.name")) {
                output.accept("item.thaumcraft.lesser_vis_amulet", line.substring(separator + 1));
            }
            if (key.equals("item.ItemAmuletVis.1.name")) {
                output.accept("item.thaumcraft.vis_amulet", line.substring(separator + 1));
            }
            if (key.equals("item.ItemAmuletVis.text")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.startsWith("tc.primalcharm.")) {
                output.accept(key, line.substring(separator + 1));
            }
            // When the source file itself has this key, it is forwarded. The alias table may also
            // emit the same key from tile.blockTable.15.name, in which case the callback receives
            // both.
            if (key.equals("container.arcaneworkbench")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.equals("item.ItemSanityChecker.name")) {
                output.accept("item.thaumcraft.sanity_checker", line.substring(separator + 1));
            }
            if (key.equals("item.ItemCompassStone.name")) {
                output.accept("item.thaumcraft.sinister_stone", line.substring(separator + 1));
            }
            if (key.equals("tile.blockCosmeticSolid.2.name")) {
                output.accept("block.thaumcraft.travel_paving_stone", line.substring(separator + 1));
            }
            if (key.equals("tile.blockCosmeticSolid.3.name")) {
                output.accept("block.thaumcraft.warding_paving_stone", line.substring(separator + 1));
            }
            if (key.startsWith("text.spa.mix.")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.equals("tile.blockMetalDevice.5.name")) {
                output.accept("block.thaumcraft.metal_grate", line.substring(separator + 1));
            }
            if (key.equals("tile.blockStoneDevice.12.name")) {
                output.accept("block.thaumcraft.arcane_spa", line.substring(separator + 1));
            }
            if (key.equals("tile.blockStoneDevice.14.name")) {
                output.accept("block.thaumcraft.flux_scrubber", line.substring(separator + 1));
            }
            if (key.equals("tile.blockTable.14.name")) {
                output.accept("block.thaumcraft.deconstruction_table", line.substring(separator + 1));
            }
            if (key.equals("tile.blockTable.15.name")) {
                output.accept("block.thaumcraft.arcane_workbench", line.substring(separator + 1));
            }
            // Wand components are matched as item.<legacy item>.<metadata>.name.
            for (WandComponent component : WandComponent.all()) {
                if (key.equals("item." + component.legacyItem() + "." + component.metadata() + ".name")) {
                    output.accept("item.thaumcraft." + component.path(), line.substring(separator + 1));
                }
            }
            // The wand-name markers become positional arguments, so the caller must pass the cap
            // first, the rod second and the object third. For example, "%CAP %ROD Wand" becomes
            // "%1$s %2$s Wand".
            if (key.startsWith("item.Wand.") || key.equals("item.capacity.text") || key.startsWith("tc.vis.") || key.startsWith("item.Focus.cost")) {
                output.accept(key, line.substring(separator + 1)
                    .replace("%CAP", "%1$s")
                    .replace("%ROD", "%2$s")
                    .replace("%OBJ", "%3$s"));
            }
            if (key.equals("item.ItemZombieBrain.name")) {
                output.accept("item.thaumcraft.zombie_brain", line.substring(separator + 1));
            }
            // Thaumium tools and armour are matched by their whole legacy item name, with no
            // metadata.
            for (ThaumiumToolType type : ThaumiumToolType.values()) {
                if (key.equals("item." + type.legacyName() + ".name")) {
                    output.accept("item.thaumcraft." + type.path(), line.substring(separator + 1));
                }
            }
            for (ThaumiumArmorType type : ThaumiumArmorType.values()) {
                if (key.equals("item." + type.legacyName() + ".name")) {
                    output.accept("item.thaumcraft." + type.path(), line.substring(separator + 1));
                }
            }
            if (key.equals("tc.discount")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.equals("enchantment.special.sapless")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.equals("item.warping")) {
                output.accept(key, line.substring(separator + 1));
            }
            if (key.equals("tc.lootbag")) {
                output.accept(key, line.substring(separator + 1));
            }
            // Loot bag metadata selects the rarity variant and its modern path.
            for (LootBagItem.Kind kind : LootBagItem.Kind.values()) {
                if (key.equals("item.ItemLootBag." + kind.metadata + ".name")) {
                    output.accept("item.thaumcraft." + kind.path, line.substring(separator + 1));
                }
            }
            if (key.equals("item.ItemEldritchObject.3.name")) {
                output.accept("item.thaumcraft.primordial_pearl", line.substring(separator + 1));
            }
            // The bean name labels both the item and the pod block.
            if (key.equals("item.ItemManaBean.name")) {
                output.accept("item.thaumcraft.mana_bean", line.substring(separator + 1));
                output.accept("block.thaumcraft.mana_pod", line.substring(separator + 1));
            }
            if (key.startsWith("item.ItemEldritchObject.text.") || key.startsWith("tc.boss.") || key.startsWith("warp.text.")
                    || key.equals("tc.removewarpsticky") || key.equals("tc.break.fly")) {
                output.accept(key, line.substring(separator + 1));
            }
            // Void tools and armour follow the same legacy-name form as the thaumium sets.
            for (VoidEquipment.Tool type : VoidEquipment.Tool.values()) {
                if (key.equals("item." + type.legacyName + ".name")) {
                    output.accept("item.thaumcraft." + type.path, line.substring(separator + 1));
                }
            }
            for (VoidEquipment.Armor type : VoidEquipment.Armor.values()) {
                if (key.equals("item." + type.legacyName + ".name")) {
                    output.accept("item.thaumcraft." + type.path, line.substring(separator + 1));
                }
            }
            // A single blank ring name fans out to every elemental ring type. Each copy has %TYPE
            // replaced by the display name of a freshly created definition object, so text without
            // %TYPE gives every ring the same name.
            if (key.equals("item.ItemBaubleBlanks.3.name")) {
                for (ElementalRingType type : ElementalRingType.values()) {
                    output.accept("item.thaumcraft." + type.path(), line.substring(separator + 1)
                        .replace("%TYPE", type.definition().create().displayName()));
                }
            }
            // Blank baubles are matched by metadata in the same legacy item as the ring above, so
            // a type with metadata 3 would also match the ring's key.
            for (MundaneBaubleType type : MundaneBaubleType.values()) {
                if (key.equals("item.ItemBaubleBlanks." + type.metadata() + ".name")) {
                    output.accept("item.thaumcraft." + type.path(), line.substring(separator + 1));
                }
            }
            for (FoodType type : FoodType.values()) {
                if (key.equals("item." + type.legacyName() + ".name")) {
                    output.accept("item.thaumcraft." + type.path(), line.substring(separator + 1));
                }
            }
            if (key.equals("tc.addwarptemp")) {
                output.accept(key, line.substring(separator + 1));
            }
            // Clusters and nuggets both read item.ItemNugget.<metadata>.name, so they are told
            // apart only by each type's metadata.
            for (ClusterType type : ClusterType.values()) {
                if (key.equals("item.ItemNugget." + type.metadata() + ".name")) {
                    output.accept("item.thaumcraft." + type.path(), line.substring(separator + 1));
                }
            }
            for (NuggetType type : NuggetType.values()) {
                if (key.equals("item.ItemNugget." + type.metadata() + ".name")) {
                    output.accept("item.thaumcraft." + type.path(), line.substring(separator + 1));
                }
            }
            for (MaterialType type : MaterialType.values()) {
                // The gold coin is the one material type left out of the ItemResource mapping.
                // Several fixed ItemResource metadata checks elsewhere in this method also read
                // from the same legacy item.
                if (type != MaterialType.GOLD_COIN && key.equals("item.ItemResource." + type.metadata() + ".name")) {
                    output.accept("item.thaumcraft." + type.path(), line.substring(separator + 1));
                }
            }
            if (key.equals("item.ItemInkwell.name")) {
                output.accept("item.thaumcraft.scribing_tools", line.substring(separator + 1));
            }
            if (key.equals("itemGroup.thaumcraft")) {
                output.accept(key, line.substring(separator + 1));
            }
            // One book name serves both the normal and the cheat book items.
            if (key.equals("item.ItemThaumonomicon.name")) {
                output.accept("item.thaumcraft.thaumonomicon", line.substring(separator + 1));
                output.accept("item.thaumcraft.cheat_thaumonomicon", line.substring(separator + 1));
            }
            if (key.equals("tile.blockTable.0.name")) {
                output.accept("block.thaumcraft.table", line.substring(separator + 1));
            }
            // The research table name labels both its block and its container title.
            if (key.equals("tile.blockTable.research.name")) {
                output.accept("block.thaumcraft.research_table", line.substring(separator + 1));
                output.accept("container.thaumcraft.research_table", line.substring(separator + 1));
            }
            if (key.equals("item.ItemResource.9.name")) {
                output.accept("item.thaumcraft.knowledge_fragment", line.substring(separator + 1));
            }
            // This long test forwards research, aspect, recipe and warp texts under their old
            // keys. It mixes prefix tests with exact sets, and the sets are only built when the
            // earlier tests in the chain fail.
            if (key.startsWith("tc.aspect.") || key.startsWith("tc.research_name.") || key.startsWith("tc.research_text.")
                    || key.startsWith("tc.research_page.") || key.startsWith("tc.research_category.")
                    || key.startsWith("recipe.type.") || key.equals("recipe.clickthrough") || key.equals("tc.inst")
                    || key.startsWith("tc.inst.")
                    || key.equals("enchantment.haste") || key.equals("enchantment.repair")
                    || Set.of("tc.research.hasnote", "tc.research.getprim", "tc.research.shortprim", "tc.research.purchase",
                        "tc.research.short", "tc.researchmissing", "tc.research.popup").contains(key)
                    || key.startsWith("item.researchnotes.")
                    || key.startsWith("tc.forbidden") || key.startsWith("tile.researchtable.noink.")
                    || key.equals("tc.research.copy")
                    || Set.of("item.discovery.name", "tc.researcherror", "tc.addwarp", "tc.addwarpsticky",
                        "tc.discoveryerror", "tc.unknownobject", "tc.addaspectpool", "tc.addaspectdiscovery",
                        "tc.addclue").contains(key)) {
                // Only the exact key tc.forbidden has %n rewritten to %s; in Java format strings
                // %n is a line separator, so this turns it into an argument placeholder. Longer
                // tc.forbidden keys pass through unchanged.
                output.accept(key, key.equals("tc.forbidden")
                    ? line.substring(separator + 1).replace("%n", "%s")
                    : line.substring(separator + 1));
            }
        }
    }
}
