/*
 * Game test that walks every registered block in the "thaumcraft" namespace and checks its loot
 * setup. Blocks whose loot id equals `BuiltInLootTables.f_78712_` are tallied as explicit no-loot
 * blocks. Every other block must have its `loot_tables/<path>.json` resource present and must load
 * to a table other than `LootTable.f_79105_`. Failures are collected into one list and reported by
 * a single assertion, after a sanity check that the registry is populated.
 */
package vellenix.content;

import java.util.ArrayList;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class BlockLootCoverageServerTests {

    @GameTest(template = "wand_test_empty")
    public static void everyRegisteredBlockHasItsDeclaredLootResource(GameTestHelper helper) {
        var server = helper.m_177100_().m_7654_();
        var missing = new ArrayList<String>();
        int total = 0;
        int declared = 0;
        int explicitMissing = 0;
        for (var block : ForgeRegistries.BLOCKS) {
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
            // Blocks without a key or from other namespaces are ignored and do not count toward
            // `total`.
            if (key == null || !key.m_135827_().equals("thaumcraft")) continue;
            total++;
            ResourceLocation loot = block.m_60589_();
            if (loot.equals(BuiltInLootTables.f_78712_)) {
                explicitMissing++;
                continue;
            }
            declared++;
            // Rebuilds the data-pack path from the loot id. For example, `thaumcraft:blocks/x`
            // becomes `thaumcraft:loot_tables/blocks/x.json`.
            var resource = ResourceLocation.fromNamespaceAndPath(
                    loot.m_135827_(), "loot_tables/" + loot.m_135815_() + ".json");
            if (server.m_177941_().m_213713_(resource).isEmpty()) {
                missing.add(key + " -> missing " + resource);
            } else if (server.m_278653_().m_278676_(loot) == LootTable.f_79105_) {
                missing.add(key + " -> table did not load " + loot);
            }
        }
        // Pins purifying water to the no-loot id, so this block's entry is counted under
        // `explicitMissing`.
        helper.m_246336_(TCCleansing.PURE_WATER.get().m_60589_()
                        .equals(BuiltInLootTables.f_78712_),
                "Purifying water has no item loot; collection uses its bucket entry point");
        // Guards against a vacuous pass: with fewer than 101 mod blocks, an empty `missing` list
        // would prove nothing.
        helper.m_246336_(total > 100, "The complete mod block registry was loaded");
        helper.m_246336_(missing.isEmpty(), "Missing declared block loot resources: " + missing);
        VelleNix.LOGGER.info("everyRegisteredBlockHasItsDeclaredLootResource PASS: "
                        + "{} blocks, {} declared tables, {} explicit no-loot blocks",
                total, declared, explicitMissing);
        helper.m_177412_();
    }
}
