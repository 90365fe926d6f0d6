/*
 * Game tests for block loot tables. The first part checks that the arcane door's drops follow the
 * warded-stone setting and the door half. The second checks how many drops each eldritch loot
 * container gives per tier under different tools. raw rolls a block's loot table directly with a
 * given tool, and same compares two drop lists entry by entry, item, tags and count, in order.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.config.TCConfig;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class RemainingBlockLootServerTests {
    /**
     * For each warded-stone value and every door state, the door drops exactly one door item only
     * when the setting is off and the state is the lower half; otherwise it drops nothing. The
     * check runs both through the raw table roll and through the block's own drop path, with no
     * entity.
     */
    @GameTest(template = "wand_test_empty")
    public static void doorConfigurationAndContainerLootTables(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos origin = test.m_177449_(new BlockPos(3, 3, 3));
        var setting = TCConfig.SERVER.wardedStone;
        // The current setting is saved and restored in the finally block, so later tests see the
        // original value even if an assertion fails.
        boolean old = setting.get();
        try {
            for (boolean warded : new boolean[] {false, true}) {
                setting.set(warded);
                for (BlockState state : TCArcane.ARCANE_DOOR.get().m_49965_().m_61056_()) {
                    boolean lower = state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER;
                    boolean drops = !warded && lower;
                    List<ItemStack> expected = drops
                            ? List.of(new ItemStack(TCItems.ARCANE_DOOR.get())) : List.of();
                    same(test, raw(test, state, ItemStack.f_41583_), expected, "Door table config and half");
                    same(test, Block.m_49869_(state, level, origin, null), expected, "Actual door loot config and half");
                }
            }
        } finally {
            setting.set(old);
        }

        ItemStack fortune = new ItemStack(Items.f_42390_);
        fortune.m_41663_(Enchantments.f_44987_, 3);
        ItemStack silk = new ItemStack(Items.f_42390_);
        silk.m_41663_(Enchantments.f_44985_, 1);
        for (boolean silver : new boolean[] {false, true}) {
            // Tier t must give between 1+t and 3+t stacks, so tier 2 gives 3 to 5. No stack may be
            // empty. Each of the two variants, three tiers and three tools is sampled 32 times,
            // 576 rolls in all, so the random spread is covered.
            for (int tier = 0; tier < 3; tier++) {
                BlockState state = TCEldritch.loot(silver, tier).m_49966_();
                for (ItemStack tool : List.of(ItemStack.f_41583_, fortune, silk)) {
                    for (int sample = 0; sample < 32; sample++) {
                        List<ItemStack> drops = raw(test, state, tool);
                        test.m_246336_(drops.size() >= 1 + tier && drops.size() <= 3 + tier,
                                "Container roll count obeys tier independently of tool");
                        test.m_246336_(drops.stream().noneMatch(ItemStack::m_41619_),
                                "Referenced native bag tables produce real loot");
                    }
                }
            }
        }
        test.m_177412_();
    }

    /**
     * Builds loot parameters from the block state, the center of relative position (3,3,3) as
     * origin, and the tool, where an empty stack means no tool. It then looks up the table named
     * by the block and rolls it with the block parameter set.
     */
    private static List<ItemStack> raw(GameTestHelper test, BlockState state, ItemStack tool) {
        LootParams.Builder params = new LootParams.Builder(test.m_177100_())
                .m_287286_(LootContextParams.f_81461_, state)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(test.m_177449_(new BlockPos(3, 3, 3))))
                .m_287286_(LootContextParams.f_81463_, tool);
        return test.m_177100_().m_7654_().m_278653_()
                .m_278676_(state.m_60734_().m_60589_()).m_287195_(params.m_287235_(LootContextParamSets.f_81421_));
    }

    /**
     * Checks the sizes first, then compares each index in order, so a list with the same stacks in
     * a different order fails.
     */
    private static void same(
            GameTestHelper test, List<ItemStack> actual, List<ItemStack> expected, String label
    ) {
        test.m_246336_(actual.size() == expected.size(), label + " count " + actual + " expected " + expected);
        for (int index = 0; index < actual.size(); index++) {
            test.m_246336_(ItemStack.m_150942_(actual.get(index), expected.get(index))
                    && actual.get(index).m_41613_() == expected.get(index).m_41613_(), label + " entry " + index);
        }
    }
}
