/*
 * A game test that checks SpecialMining.apply at its conversion boundaries and then runs real
 * block breaks through ArcaneBoreOutput.collect. The first part crosses five inputs, two fortune
 * levels and four roll values; one item outside the clusters follows; then a fake player breaks
 * two blocks under each silk and dust combination. FixedRandom replaces the random source so every
 * roll is fixed and the draws can be counted. A failed assertion throws and ends the test, and the
 * case total, 49 when all pass, is logged before success.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class SpecialMiningAuditServerTests {
    @GameTest(template = "wand_test_empty")
    public static void specialMiningBoundariesAndBoreInputs(GameTestHelper helper) {
        Item[] inputs = {Items.f_41834_, Items.f_41833_, Items.f_150965_,
                Items.f_151051_, TCArcane.ore(0).m_5456_()};
        // Clusters line up with the inputs by index; the two copper entries expect the same
        // cluster.
        ClusterType[] clusters = {ClusterType.IRON, ClusterType.GOLD,
                ClusterType.COPPER, ClusterType.COPPER, ClusterType.CINNABAR};
        int cases = 0;
        for (int index = 0; index < inputs.length; index++) {
            for (int fortune : new int[]{0, 3}) {
                // Indexes 1 and 4 are the gold and cinnabar inputs, matching the 0.9 multiplier in
                // apply, and the threshold repeats apply's float expression so the two values are
                // equal.
                float multiplier = index == 1 || index == 4 ? 0.9F : 1.0F;
                float threshold = (0.2F + fortune * 0.075F) * multiplier;
                // Zero and the threshold itself must convert, while the next float above it and
                // 0.999 must not, which pins the comparison as inclusive.
                for (float value : new float[]{0.0F, threshold,
                        Math.nextUp(threshold), 0.999F}) {
                    ItemStack input = new ItemStack(inputs[index], 3);
                    // A tag on the input lets the checks tell a preserved drop from a freshly
                    // built cluster, which carries no tag.
                    input.m_41784_().m_128359_("audit", "preserve on failure");
                    ItemStack before = input.m_41777_();
                    FixedRandom random = new FixedRandom(value);
                    ItemStack output = SpecialMining.apply(input, fortune, random);
                    boolean converts = value <= threshold;
                    helper.m_246336_(output.m_41613_() == 3
                                    && output.m_150930_(converts ? TCItems.cluster(clusters[index]) : inputs[index]),
                            "Inclusive conversion threshold and stack multiplicity");
                    // output != input checks that apply returned a separate stack rather than the
                    // one passed in.
                    helper.m_246336_(ItemStack.m_41728_(input, before) && output != input,
                            "Input not mutated, returns independent stack");
                    helper.m_246336_(converts ? !output.m_41782_() : ItemStack.m_41728_(output, before),
                            "Converted result uses cluster template; failed conversion preserves NBT");
                    helper.m_246336_(random.draws == 1, "Exactly one float draw");
                    cases++;
                }
            }
        }
        // An item outside the built-in clusters must come back equal to its input, yet still use
        // up one draw.
        for (Item input : new Item[]{Items.f_42329_}) {
            ItemStack before = new ItemStack(input, 3);
            FixedRandom random = new FixedRandom(0.0F);
            helper.m_246336_(ItemStack.m_41728_(before, SpecialMining.apply(before, 0, random))
                            && random.draws == 1,
                    "Unmapped modern inputs remain unchanged but consume draw");
            cases++;
        }
        ServerLevel level = helper.m_177100_();
        // The block goes at relative (2,2,2) inside the test structure, turned into an absolute
        // position.
        BlockPos origin = helper.m_177449_(new BlockPos(2, 2, 2));
        FakePlayer player = new FakePlayer(level,
                new GameProfile(UUID.randomUUID(), "MiningAudit"));
        try {
            for (Block block : new Block[]{Blocks.f_49996_, Blocks.f_49995_}) {
                for (boolean silk : new boolean[]{false, true}) {
                    for (boolean dust : new boolean[]{false, true}) {
                        level.m_7731_(origin, block.m_49966_(), 2);
                        // Only the silk and dust flags vary between cases; every other argument
                        // stays the same.
                        ArcaneBoreEquipment equipment = new ArcaneBoreEquipment(
                                true, true, 20, 0, 0, silk, dust);
                        List<ItemStack> drops = ArcaneBoreOutput.collect(level, origin,
                                player, equipment);
                        // Silk expects the block's own item, no dust expects the block's raw item,
                        // and dust expects the matching cluster.
                        Item expected = silk ? block.m_5456_()
                                : !dust ? block == Blocks.f_49996_ ? Items.f_151050_ : Items.f_151053_
                                : TCItems.cluster(block == Blocks.f_49996_ ? ClusterType.IRON : ClusterType.GOLD);
                        helper.m_246336_(drops.size() == 1 && drops.get(0).m_150930_(expected)
                                        && drops.get(0).m_41613_() >= 1,
                                "Bore retains modern raw drops, gates dowsing on silk, then converts");
                        cases++;
                    }
                }
            }
        } finally {
            // Inside finally, so the block is reset even when an assertion throws.
            level.m_7731_(origin, Blocks.f_50016_.m_49966_(), 2);
        }
        VelleNix.LOGGER.info(
                "PASS specialMiningBoundariesAndBoreInputs: {} shared boundaries and actual bore collection cases",
                cases);
        helper.m_177412_();
    }

    /**
     * Overrides the float draw that apply uses so that it returns the fixed value and counts
     * calls; the zero seed affects only the other draw methods.
     */
    private static class FixedRandom extends LegacyRandomSource {
        private final float value;
        int draws;

        FixedRandom(float value) {
            super(0L);
            this.value = value;
        }

        @Override
        public float m_188501_() {
            draws++;
            return value;
        }
    }
}
