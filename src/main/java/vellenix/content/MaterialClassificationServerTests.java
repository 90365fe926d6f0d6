/*
 * A single game test that checks loaded tag membership for thaumium storage, iron items, primal
 * shards and clusters. Each check builds a tag key from a string and tests a live block state or
 * item stack against it. A pass line is logged after the last assertion.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class MaterialClassificationServerTests {
    @GameTest(template = "wand_test_empty")
    public static void materialClassificationUsesLoadedTagsWithoutMergingMetals(GameTestHelper test) {
        var block = TCArcane.THAUMIUM_BLOCK.get();
        // Both the parent storage tag and the thaumium leaf tag are checked, once on the block
        // state and once on its item stack.
        for (var tag : List.of("forge:storage_blocks", "forge:storage_blocks/thaumium")) {
            test.m_246336_(block.m_49966_().m_204336_(BlockTags.create(ResourceLocation.parse(tag))),
                    "Actual block classification " + tag);
            test.m_246336_(new ItemStack(block).m_204117_(ItemTags.create(ResourceLocation.parse(tag))),
                    "Actual item classification " + tag);
        }
        // Thaumium's leaf tag must not take in the iron stack, so a recipe asking for thaumium
        // storage cannot be met with iron.
        test.m_246336_(!new ItemStack(Items.f_41913_).m_204117_(ItemTags.create(ResourceLocation.parse("forge:storage_blocks/thaumium"))),
                "Iron cannot replace thaumium through broad classification");
        test.m_246336_(!new ItemStack(block).m_204117_(ItemTags.create(ResourceLocation.parse("forge:ingots/thaumium"))),
                "Storage block is not an ingot");
        // The iron nugget tag must hold the stack tested here, and no item may be registered under
        // "thaumcraft:iron_nugget".
        test.m_246336_(new ItemStack(Items.f_42749_).m_204117_(ItemTags.create(ResourceLocation.parse("forge:nuggets/iron")))
                        && !ForgeRegistries.ITEMS.containsKey(ResourceLocation.parse("thaumcraft:iron_nugget")),
                "Iron nugget is the tagged vanilla identity only");
        // Every shard type is tested against every non-balanced material tag, and a shard may only
        // be in its own tag. BALANCED is never the compared tag, so the balanced shard must be in
        // none of them.
        for (var type : ShardType.values()) for (var other : ShardType.values())
            if (other != ShardType.BALANCED) test.m_246336_(new ItemStack(TCItems.shard(type)).m_204117_(
                            ItemTags.create(ResourceLocation.parse("forge:shards/" + other.material()))) == (type == other),
                            "Six primal shard categories remain mutually exclusive and exclude balanced");
        // Each cluster must belong to its own tag and to the parent "forge:clusters" tag, but to
        // neither the ores nor the raw materials tag.
        for (var type : ClusterType.values()) {
            var stack = new ItemStack(TCItems.cluster(type));
            test.m_246336_(stack.m_204117_(ItemTags.create(ResourceLocation.parse(type.tag())))
                            && stack.m_204117_(ItemTags.create(ResourceLocation.parse("forge:clusters"))),
                    "Cluster leaf and parent membership");
            test.m_246336_(!stack.m_204117_(ItemTags.create(ResourceLocation.parse("forge:ores")))
                            && !stack.m_204117_(ItemTags.create(ResourceLocation.parse("forge:raw_materials"))),
                    "Clusters do not enter ores or raw materials");
        }
        VelleNix.LOGGER.info("PASS materialClassificationUsesLoadedTagsWithoutMergingMetals: " +
                "storage block/item parents, vanilla iron nugget, 42 shard comparisons and four clusters");
        test.m_177412_();
    }
}
