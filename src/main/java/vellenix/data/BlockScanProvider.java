/*
 * Maps each vanilla block id, optionally narrowed by state properties, to an item id and a legacy
 * item Key. The Key map is decoded from LegacyItemMappingProvider's definition. Each block is then
 * resolved through special cases, id remaps and fallbacks, and a block that stays unresolved gets
 * no rule. The rules are sorted, passed to BlockScanTargets.validate and written as one data-pack
 * file, and an IOException becomes a failed future instead of a throw.
 */
package vellenix.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.BlockScanMapping.Rule;
import vellenix.aspect.item.BlockScanMapping.Target;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.aspect.recipe.RecipeAspectData.Key;

/** Emits a deterministic old-save block-state table from the TC4 vanilla item oracle. */
public class BlockScanProvider implements DataProvider {
    private final PackOutput output;

    public BlockScanProvider(PackOutput output) { this.output = output; }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        try {
            // Maps an item id to its legacy Key; lookups below return null for any item the map
            // lacks.
            Map<String, Key> items = LegacyItemMappings.decode(
                    LegacyItemMappingProvider.definition()).items();
            List<Rule> rules = new ArrayList<>();
            for (Block block : ForgeRegistries.BLOCKS) {
                String id = ForgeRegistries.BLOCKS.getKey(block).toString();
                // Only minecraft blocks are scanned, and air plus the lava and powder snow
                // cauldrons are skipped entirely.
                if (!id.startsWith("minecraft:")
                        || id.equals("minecraft:air")
                        || id.equals("minecraft:lava_cauldron")
                        || id.equals("minecraft:powder_snow_cauldron")) continue;
                if (id.equals("minecraft:farmland")) {
                    // One rule is made per moisture value from 0 to 7. Moisture 1 folds into
                    // damage 0, so moisture 0 and 1 map to dirt and moisture 2 maps to podzol. Any
                    // other level keeps its damage with a null item; moisture 5, for example,
                    // gives Key dirt with damage 5 and no item.
                    for (int level = 0; level < 8; level++) {
                        int damage = level == 1 ? 0 : level;
                        String item = damage == 0 ? "minecraft:dirt"
                                : damage == 2 ? "minecraft:podzol" : null;
                        rules.add(new Rule(id, Map.of("moisture", Integer.toString(level)),
                                new Target(item, new Key("minecraft:dirt", damage))));
                    }
                    continue;
                }
                if (id.equals("minecraft:piston_head")) {
                    // The piston head is split by its type property into piston and sticky_piston
                    // targets, whose Keys are null if the decoded map lacks those items.
                    for (String type : List.of("normal", "sticky")) {
                        String item = "minecraft:" + (type.equals("sticky")
                                ? "sticky_piston" : "piston");
                        rules.add(new Rule(id, Map.of("type", type),
                                new Target(item, items.get(item))));
                    }
                    continue;
                }
                String item = ForgeRegistries.ITEMS.getKey(block.m_5456_()).toString();
                // A filled pot resolves to the item of the block it holds, while the empty
                // flower_pot keeps its own item.
                if (block instanceof FlowerPotBlock pot && !id.equals("minecraft:flower_pot")) {
                    item = ForgeRegistries.ITEMS.getKey(pot.m_53560_().m_5456_()).toString();
                }
                // These ids are remapped to the item the Key table uses, and unlisted ids keep the
                // item found above.
                item = switch (id) {
                    case "minecraft:coarse_dirt" -> "minecraft:dirt";
                    case "minecraft:smooth_stone" -> "minecraft:smooth_stone_slab";
                    case "minecraft:smooth_sandstone" -> "minecraft:sandstone_slab";
                    case "minecraft:smooth_quartz" -> "minecraft:quartz_slab";
                    case "minecraft:brown_mushroom_block",
                            "minecraft:mushroom_stem" -> "minecraft:brown_mushroom";
                    case "minecraft:red_mushroom_block" -> "minecraft:red_mushroom";
                    case "minecraft:water_cauldron" -> "minecraft:cauldron";
                    case "minecraft:pumpkin_stem",
                            "minecraft:attached_pumpkin_stem" -> "minecraft:pumpkin_seeds";
                    case "minecraft:melon_stem",
                            "minecraft:attached_melon_stem" -> "minecraft:melon_seeds";
                    case "minecraft:cocoa" -> "minecraft:cocoa_beans";
                    case "minecraft:tripwire" -> "minecraft:string";
                    default -> item;
                };
                for (String wood : List.of("oak", "spruce", "birch",
                        "jungle", "acacia", "dark_oak")) {
                    // The six listed wood blocks fall back to their matching log;
                    // minecraft:birch_wood, for example, becomes minecraft:birch_log.
                    if (id.equals("minecraft:" + wood + "_wood")) {
                        item = "minecraft:" + wood + "_log";
                    }
                }
                Key fallback = items.get(item);
                if (fallback != null) {
                    // An empty property map makes the rule cover every state of the block.
                    rules.add(new Rule(id, Map.of(), new Target(item, fallback)));
                } else if (id.equals("minecraft:water")
                        || id.equals("minecraft:lava")
                        || id.equals("minecraft:fire")
                        || id.equals("minecraft:end_portal")) {
                    // Fluids, fire and the end portal have no item, so their Key is built from the
                    // block id itself with damage 0.
                    rules.add(new Rule(id, Map.of(), new Target(null, new Key(id, 0))));
                } else if (id.equals("minecraft:nether_portal")) {
                    rules.add(new Rule(id, Map.of(),
                            new Target(null, new Key("minecraft:portal", 0))));
                } else if (id.equals("minecraft:copper_ore")
                        || id.equals("minecraft:deepslate_copper_ore")) {
                    // Copper ores keep their item id but get a null Key.
                    rules.add(new Rule(id, Map.of(), new Target(item, null)));
                }
                // Leave unclassified blocks unscanned rather than relabelling them.
            }
            // Sorting by block id and then by the properties' string form fixes the output order
            // regardless of registry iteration order.
            rules.sort(Comparator.comparing(Rule::block)
                    .thenComparing(rule -> rule.properties().toString()));
            BlockScanMapping mapping = new BlockScanMapping(rules);
            // Runs before encoding, so any exception it throws stops the file from being written.
            BlockScanTargets.validate(mapping);
            VelleNix.LOGGER.info("Generated {} old block scan rules", rules.size());
            return DataProvider.m_253162_(cache, BlockScanMapping.encode(rules),
                    output.m_247566_(PackOutput.Target.DATA_PACK)
                            .resolve("thaumcraft/block_scan_targets/vanilla.json"));
        } catch (IOException error) {
            return CompletableFuture.failedFuture(error);
        }
    }

    @Override
    public String m_6055_() { return "TC4 old block scan target identities"; }
}
