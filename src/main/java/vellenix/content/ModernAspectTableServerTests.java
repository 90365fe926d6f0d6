/*
 * Game tests over the bundled aspect tables under /data/tc4ai_aspects on the classpath. The data
 * helper opens and parses one such JSON file. The tests decode item, block-scan and entity tables
 * and check them against the live registries and resolvers, check that explicit item definitions
 * take precedence over imported ones, and check that merging block-scan files drops only the
 * invalid rules.
 */
package vellenix.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.TCAspects;
import vellenix.aspect.entity.EntityAspectJson;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemAspectJson;
import vellenix.aspect.item.ItemAspectResolver;
import vellenix.aspect.item.ItemAspects;
import vellenix.aspect.item.ItemStackAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ModernAspectTableServerTests {
    /**
     * Reads /data/tc4ai_aspects/<kind>/<name>.json from the classpath, bypassing data packs. A
     * missing file makes requireNonNull throw, and an IOException is rethrown as
     * IllegalStateException.
     */
    private static JsonElement data(String kind, String name) {
        try (InputStream in = ModernAspectTableServerTests.class.getResourceAsStream(
                "/data/tc4ai_aspects/" + kind + "/" + name + ".json");
             InputStreamReader reader = new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    @GameTest(template = "wand_test_empty")
    public static void modernVanillaAspectTablesResolveAllEntries(GameTestHelper test) {
        var rows = ItemAspectJson.decode(data("item_aspects", "ai_generated"));
        // The retired generated item table must decode to no rows.
        test.m_246336_(rows.isEmpty(), "Old AI file is retired after materialization");
        // This resolver is built from the decoded rows alone, so it shows what the file itself
        // supplies, apart from other definitions.
        var expected = new ItemAspectResolver(rows, TCAspects.catalog());
        for (var row : rows) for (String id : row.items()) {
            test.m_246336_(ForgeRegistries.ITEMS.containsKey(ResourceLocation.parse(id)), "Registered item " + id);
            var stack = new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id)));
            // Potion items get a fixed potion before resolving, so the stack carries potion data
            // like a real potion.
            if (stack.m_41720_() instanceof PotionItem) PotionUtils.m_43549_(stack, Potions.f_43599_);
            test.m_246336_(!ItemAspects.direct(stack).orElseThrow().view().isEmpty()
                    && !expected.resolve(id, tag -> true).orElseThrow().view().isEmpty(),
                    "Imported quantities available (addons may override) " + id);
            test.m_246336_(ItemStackAspects.resolve(stack).isPresent() && ItemStackAspects.scanHash(stack).isPresent(),
                    "Real item scan resolves " + id);
        }

        // Strict validation runs on the whole block-scan file, and an invalid rule makes it throw,
        // as the last test shows.
        var blocks = BlockScanMapping.decode(data("block_scan_targets", "ai_modern"));
        BlockScanTargets.validate(blocks);
        // The file must hold exactly 549 block rows; the message notes that item frames are
        // entities, not block rows.
        test.m_246336_(blocks.rules().size() == 549, "All real block rows retained; both item frames are entities");
        for (var rule : blocks.rules()) {
            Block block = ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse(rule.block()));
            // Every possible state of each block must map to the rule's target, not just its
            // default state.
            for (BlockState state : block.m_49965_().m_61056_()) test.m_246336_(BlockScanTargets.target(state)
                    .orElseThrow().equals(rule.target()), "State scan target " + state);
            test.m_246336_(!BlockScanTargets.aspects(rule.target()).view().isEmpty(),
                    "Block scan resolves aspects " + rule.block());
        }

        var entities = EntityAspectJson.decode(data("entity_aspects", "ai_generated"));
        // The entity table must keep all 43 supplied rows.
        test.m_246336_(entities.size() == 43, "All supplied entity rows retained");
        for (var row : entities) {
            var entity = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.parse(row.entity())).m_20615_(test.m_177100_());
            test.m_246336_(entity != null && !EntityAspects.resolve(entity).orElseThrow().aspects().view().isEmpty(),
                    "Entity quantities " + row.entity());
        }
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void originalItemAspectsTakePrecedenceOverImportedValues(GameTestHelper test) {
        ItemStack chest = new ItemStack(Blocks.f_50087_);
        test.m_246336_(ItemAspects.directResolver().contains("minecraft:chest"),
                "Complete chest definition installed");
        var aspects = ItemStackAspects.resolve(chest).orElseThrow();
        // The chest must resolve to exactly 6 arbor and 4 vacuos, with no extra aspect types.
        test.m_246336_(aspects.view().equals(java.util.Map.of(
                TCAspects.catalog().require("arbor"), 6,
                TCAspects.catalog().require("vacuos"), 4)),
                "Chest restores original 6 arbor and 4 vacuos");

        // The imported table alone must not define any of these ids, so their explicit definitions
        // can't be replaced by imported values.
        var imported = new ItemAspectResolver(ItemAspectJson.decode(data("item_aspects", "ai_generated")),
                TCAspects.catalog());
        for (String id : List.of(
                "minecraft:bow", "minecraft:diamond_sword", "minecraft:fire_charge",
                "minecraft:lead", "minecraft:black_bed")) {
            test.m_246336_(!imported.contains(id), "Original base, bonus and addon definitions protected: " + id);
        }
        test.m_246336_(ItemAspects.directResolver().contains("minecraft:cherry_log"),
                "Previously undefined modern item retained");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void invalidScanRulesCannotDiscardValidModernBlocks(GameTestHelper test) {
        // The valid rule matches cherry_log only when axis is x.
        var good = new BlockScanMapping.Rule("minecraft:cherry_log", java.util.Map.of("axis", "x"),
                new BlockScanMapping.Target("minecraft:cherry_log", null));
        // Each invalid rule breaks one reference: an unknown block, an unknown value for the axis
        // property, and an unknown target item.
        var invalid = List.of(
                new BlockScanMapping.Rule("minecraft:missing_test_block", java.util.Map.of(), good.target()),
                new BlockScanMapping.Rule("minecraft:cherry_log", java.util.Map.of("axis", "invalid"), good.target()),
                new BlockScanMapping.Rule("minecraft:cherry_planks", java.util.Map.of(),
                        new BlockScanMapping.Target("minecraft:missing_test_item", null)));

        // LinkedHashMap keeps insertion order, so the valid file comes first, followed by the
        // invalid ones in index order.
        var files = new LinkedHashMap<ResourceLocation, JsonElement>();
        files.put(ResourceLocation.parse("validation:valid"), BlockScanMapping.encode(List.of(good)));
        for (int index = 0; index < invalid.size(); index++) {
            var rule = invalid.get(index);
            boolean rejected = false;
            try {
                // Each invalid rule on its own must make strict validation throw
                // IllegalArgumentException; any other exception type escapes and fails the test.
                BlockScanTargets.validate(new BlockScanMapping(List.of(rule)));
            } catch (IllegalArgumentException exception) {
                rejected = true;
            }
            test.m_246336_(rejected, "Strict validation still rejects invalid rule");
            files.put(ResourceLocation.parse("validation:invalid_" + index), BlockScanMapping.encode(List.of(rule)));
        }

        // Loading all files together must keep only the good rule, dropping each bad one without
        // losing the valid file.
        var loaded = BlockScanTargets.validatedMapping(files);
        test.m_246336_(loaded.rules().equals(List.of(good)),
                "Invalid references skipped without dropping valid entries");
        test.m_246336_(loaded.resolve("minecraft:cherry_log", java.util.Map.of("axis", "x")).isPresent(),
                "Valid property matching retained");
        // With axis y the valid rule must not match, so skipping invalid rules must not relax
        // property matching.
        test.m_246336_(loaded.resolve("minecraft:cherry_log", java.util.Map.of("axis", "y")).isEmpty(),
                "Property constraints not bypassed");
        test.m_177412_();
    }
}
