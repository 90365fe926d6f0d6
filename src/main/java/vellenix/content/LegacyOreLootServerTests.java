/*
 * Game test that breaks each of the eight legacy ores with a tool at fortune 0 to 3 and checks the
 * drops against the old rules. Before each sample the level's random is reseeded, so the expected
 * count can be reproduced from a fresh random with the same seed. Drops from the block are
 * compared with a direct evaluation of the loot table, then silk touch and experience bounds are
 * checked.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class LegacyOreLootServerTests {
    @GameTest(template = "wand_test_empty")
    public static void legacyOreTablesPreserveFortuneAndSilk(GameTestHelper test) {
        // Works at relative position 2,2,2 of the empty template, converted to absolute
        // coordinates.
        ServerLevel level = test.m_177100_(); BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "OreLootTest"));
        for (int metadata = 0; metadata < 8; metadata++) {
            LegacyOreBlock block = TCArcane.ore(metadata); BlockState state = block.m_49966_();
            LootTable table = level.m_7654_().m_278653_().m_278676_(ResourceLocation.parse("thaumcraft:blocks/" + LegacyOreBlock.path(metadata)));
            for (int fortune = 0; fortune <= 3; fortune++) {
                // A fresh tool is made for each fortune level, so the silk touch added at the end
                // of the previous level does not carry over.
                ItemStack tool = new ItemStack(Items.f_42390_); if (fortune > 0) tool.m_41663_(Enchantments.f_44987_, fortune);
                HashSet<Integer> counts = new HashSet<>();
                for (int sample = 0; sample < 48; sample++) {
                    // Sample seeds step by 97 from 5000. The expected count repeats the provider's
                    // single nextInt on a fresh random, with base 1 for amber and 2 for shard
                    // ores, while cinnabar must always give 1.
                    long seed = 5000L + sample * 97L; int expected = metadata == 0 ? 1 : 1 + RandomSource.m_216335_(seed).m_188503_((metadata == 7 ? 1 : 2) + fortune);
                    // Reseeding right before getDrops makes the loot table's draw the first one
                    // from this seed, matching the expected value.
                    level.f_46441_.m_188584_(seed); List<ItemStack> drops = Block.m_49874_(state, level, pos, null, player, tool);
                    int total = drops.stream().mapToInt(ItemStack::m_41613_).sum(); counts.add(total);
                    test.m_246336_(total == expected, "Old uniform count matches world random draw, metadata=" + metadata + ", fortune=" + fortune);
                    Item item = metadata == 0 ? block.m_5456_() : metadata == 7 ? TCItems.material(MaterialType.AMBER) : TCItems.shard(ShardType.values()[metadata - 1]);
                    test.m_246336_(drops.stream().allMatch(drop -> drop.m_150930_(item)), "Correct old material for each ore");
                    // Shard ores must give the count as separate single-item stacks, for example 3
                    // stacks of 1, while cinnabar and amber give one stack.
                    test.m_246336_(metadata > 0 && metadata < 7 ? drops.size() == expected && drops.stream().allMatch(drop -> drop.m_41613_() == 1) : drops.size() == 1, "Shards remain individual entries; amber remains one stack");
                    LootParams params = new LootParams.Builder(level).m_287286_(LootContextParams.f_81461_, state).m_287286_(LootContextParams.f_81463_, tool).m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos)).m_287286_(LootContextParams.f_81455_, player).m_287235_(LootContextParamSets.f_81421_);
                    // Reseeded again so the direct table evaluation sees the same first draw that
                    // getDrops did.
                    level.f_46441_.m_188584_(seed); ObjectArrayList<ItemStack> direct = table.m_287195_(params);
                    test.m_246336_(direct.size() == drops.size() && direct.stream().mapToInt(ItemStack::m_41613_).sum() == expected && direct.stream().allMatch(drop -> drop.m_150930_(item)), "Generated table itself supplies complete behavior, without block override");
                }
                // This is the inclusive upper bound of the draw, for example 5 for a shard ore at
                // fortune 3. Across the 48 samples, both 1 and this value must appear.
                int upper = metadata == 0 ? 1 : ((metadata == 7 ? 1 : 2) + fortune);
                test.m_246336_(counts.contains(1) && counts.contains(upper), "Sample set reaches inclusive old count bounds");
                // Silk touch is added on top of the existing fortune, so the check shows that silk
                // wins.
                tool.m_41663_(Enchantments.f_44985_, 1);
                List<ItemStack> silk = Block.m_49874_(state, level, pos, null, player, tool);
                test.m_246336_(silk.size() == 1 && silk.get(0).m_150930_(block.m_5456_()) && silk.get(0).m_41613_() == 1, "Silk touch takes priority over fortune and returns one ore");
            }
            for (int sample = 0; sample < 24; sample++) {
                // Uses fortune 3 and no silk: amber must give 1 to 4, cinnabar 0, and the other
                // ores 0 to 3.
                int xp = state.getExpDrop(level, level.f_46441_, pos, 3, 0);
                test.m_246336_(metadata == 0 ? xp == 0 : metadata == 7 ? xp >= 1 && xp <= 4 : xp >= 0 && xp <= 3, "Legacy ore XP bounds remain unchanged");
                test.m_246336_(state.getExpDrop(level, level.f_46441_, pos, 3, 1) == 0, "Silk touch awards no XP");
            }
        }
        VelleNix.LOGGER.info("Legacy ore tables PASS: eight-ores-fortune-uniform-bounds-stack-shape-direct-tables-silk-xp");
        // Marks the test as passed once every assertion has held.
        test.m_177412_();
    }
}
