/*
 * Game test that breaks each part of three multiblocks, the advanced alchemy furnace, the infernal
 * furnace and the thaumatorium, in every block state with four tools. Each state has an expected
 * item chosen from the PART property, or a single fixed item for the thaumatorium. Both the loaded
 * loot table and the block's own drop method must give exactly one plain item, or nothing. The
 * state count is checked at the end so that a change to the properties cannot quietly shrink
 * coverage.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class MultiblockLootServerTests {

    @GameTest(template = "wand_test_empty")
    public static void multiblockConstituentLootTables(GameTestHelper test) {
        // The same base item is copied twice, once with Fortune III and once with Silk Touch I, so
        // that with an empty hand there are four tools. Drops must stay the same for each of them.
        ItemStack ordinary = new ItemStack(Items.f_42390_);
        ItemStack fortune = ordinary.m_41777_();
        fortune.m_41663_(Enchantments.f_44987_, 3);
        ItemStack silkTouch = ordinary.m_41777_();
        silkTouch.m_41663_(Enchantments.f_44985_, 1);

        // Indexed by the PART value of the advanced alchemy block; parts 1 and 4 both drop the
        // advanced construct.
        Item[] alchemyDrops = {
                TCItems.ALCHEMY_FURNACE.get(),
                TCItems.ADVANCED_ALCHEMICAL_CONSTRUCT.get(), TCItems.ALEMBIC.get(),
                TCItems.ALCHEMICAL_CONSTRUCT.get(), TCItems.ADVANCED_ALCHEMICAL_CONSTRUCT.get()
        };
        // Expected drop per infernal furnace part; part 0 drops nothing.
        Item[] infernalDrops = {
                Items.f_41852_, Items.f_42095_, Items.f_41999_, Items.f_42095_, Items.f_41999_,
                Items.f_41999_, Items.f_41999_, Items.f_42095_, Items.f_41999_, Items.f_42095_, Items.f_42025_
        };

        int statesChecked = 0;
        for (var loot : java.util.List.of(
                TCArcane.ADVANCED_ALCHEMY_FURNACE.get(), TCArcane.INFERNAL_FURNACE.get(), TCArcane.THAUMATORIUM.get())) {
            // Goes through every possible state, not only the default, so each part, layer and
            // facing combination is covered.
            for (var state : loot.m_49965_().m_61056_()) {
                // The thaumatorium branch ignores state and always expects the plain alchemical
                // construct.
                Item expected = loot instanceof AdvancedAlchemyBlock
                        ? alchemyDrops[state.m_61143_(AdvancedAlchemyBlock.PART)]
                        : loot instanceof InfernalFurnaceBlock
                        ? infernalDrops[state.m_61143_(InfernalFurnaceBlock.PART)]
                        : TCItems.ALCHEMICAL_CONSTRUCT.get();
                // The level and position are taken again on each pass, though they stay the same
                // within a test.
                for (ItemStack tool : List.of(ItemStack.f_41583_, ordinary, fortune, silkTouch)) {
                    ServerLevel level = test.m_177100_();
                    BlockPos pos = test.m_177449_(new BlockPos(3, 3, 3));
                    // The table id comes from the block's own loot-table id, so a block that
                    // points at the wrong table fails the check.
                    var table = level.m_7654_().m_278653_().m_278676_(loot.m_60589_());
                    LootParams params = new LootParams.Builder(level)
                            .m_287286_(LootContextParams.f_81461_, state)
                            .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                            .m_287286_(LootContextParams.f_81463_, tool)
                            .m_287235_(LootContextParamSets.f_81421_);
                    // Tests the table through loot parameters with the block state, origin and
                    // tool set.
                    assertDrop(test, table.m_287195_(params), expected, "Loaded table " + state);
                    // Gets the drops again through the block's drop path with no block entity and
                    // no breaking entity; the result must match the table roll.
                    assertDrop(test, Block.m_49874_(state, level, pos, null, null, tool),
                            expected, "Block loot entry " + state);
                }
                statesChecked++;
            }
        }

        // 149 is 5 alchemy parts plus 132 infernal states plus 12 thaumatorium states.
        test.m_246336_(statesChecked == 149,
                "All five alchemy parts, 132 infernal part/layer/facing combinations, and 12 thaumatorium states checked");
        VelleNix.LOGGER.info("multiblockConstituentLootTables PASS: {} states, four tools, loaded tables and block drops", statesChecked);
        test.m_177412_();
    }

    /**
     * An expected empty item means the part must drop nothing at all. Otherwise there must be
     * exactly one stack of the expected item, with a count of 1 and no NBT tag, so a Fortune bonus
     * or Silk Touch block data would fail it.
     */
    private static void assertDrop(GameTestHelper test, List<ItemStack> drops, Item expected, String label) {
        test.m_246336_(expected == Items.f_41852_ ? drops.isEmpty()
                : drops.size() == 1 && drops.get(0).m_150930_(expected)
                && drops.get(0).m_41613_() == 1 && !drops.get(0).m_41782_(), label);
    }
}
