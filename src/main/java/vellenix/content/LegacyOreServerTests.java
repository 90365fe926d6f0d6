/*
 * Tests the eight legacy ore block variants in four game tests: harvest drops under silk touch and
 * fortune with XP ranges, smelting results and the infernal bonus lookup, natural generation on a
 * prepared stone volume, and the chunk regeneration marker and seed formula. Each test takes the
 * server level from the helper and builds its own blocks, stacks or NBT. It checks results through
 * the helper and finishes through pass. The generation test switches a shared server config flag
 * for one call and restores it afterwards.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.config.TCConfig;

import thaumcraft.api.config.RevivalConfig;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class LegacyOreServerTests {
   @GameTest(template = "wand_test_empty")
   public static void oresHarvestFortuneSilkAndExperience(GameTestHelper test) {
      ServerLevel level = test.m_177100_();
      BlockPos pos = test.m_177449_(new BlockPos(4, 4, 4));
      ItemStack tool = new ItemStack(Items.f_42390_);
      // The silk stack is taken from the plain tool before tool gets its level 3 enchantment, so
      // each stack carries a single enchantment.
      ItemStack silk = tool.m_41777_();
      silk.m_41663_(Enchantments.f_44985_, 1);
      tool.m_41663_(Enchantments.f_44987_, 3);

      // Metadata 0 drops itself, 7 drops amber and 1 to 6 drop the shard at index metadata - 1, so
      // metadata 3 expects ShardType.values()[2].
      for (int metadata = 0; metadata < 8; metadata++) {
         LegacyOreBlock block = TCArcane.ore(metadata);
         BlockState state = block.m_49966_();
         level.m_46597_(pos, state);
         // Drops are computed with null entity arguments; the silk case must return exactly the
         // ore item, and its XP call with a fixed seed and silk touch level 1 must return 0.
         List<ItemStack> silkDrops = Block.m_49874_(state, level, pos, null, null, silk);
         test.m_246336_(silkDrops.size() == 1 && silkDrops.get(0).m_150930_(block.m_5456_()) && block.getExpDrop(state, level, RandomSource.m_216335_(2L), pos, 3, 1) == 0, "Silk touch keeps exact ore and gives no XP");

         // Fortune drops are random, so 24 rolls per variant test the bounds: cinnabar exactly 1,
         // amber 1 to 4, infused 1 to 5 shards.
         for (int attempt = 0; attempt < 24; attempt++) {
            List<ItemStack> drops = Block.m_49874_(state, level, pos, null, null, tool);
            int count = drops.stream().mapToInt(ItemStack::m_41613_).sum();
            test.m_246336_(count >= 1 && count <= (metadata == 0 ? 1 : (metadata == 7 ? 4 : 5)), "Old fortune quantity bounds");
            Item expected = metadata == 0 ? block.m_5456_() : (metadata == 7 ? TCItems.material(MaterialType.AMBER) : TCItems.shard(ShardType.values()[metadata - 1]));
            test.m_246336_(drops.stream().allMatch(s -> s.m_150930_(expected)), "Correct ore, amber or primal shard drop");
            // Infused drops must arrive as separate size-one stacks, so a count of 3 means three
            // stacks, not one stack of 3.
            if (metadata > 0 && metadata < 7) {
               test.m_246336_(drops.stream().allMatch(s -> s.m_41613_() == 1), "Infused ore retains separate single-shard drop stacks");
            }

            // XP uses the level's own random with fortune 3 and no silk touch: cinnabar 0, amber 1
            // to 4, infused 0 to 3.
            int xp = block.getExpDrop(state, level, level.f_46441_, pos, 3, 0);
            test.m_246336_(metadata == 0 ? xp == 0 : (metadata == 7 ? xp >= 1 && xp <= 4 : xp >= 0 && xp <= 3), "Original ore XP ranges");
         }

         // The tag name comes from LegacyOreBlock.tag for the same metadata, so the block item
         // must join whatever tag that method names.
         test.m_246336_(new ItemStack(block).m_204117_(ItemTags.create(ResourceLocation.parse(LegacyOreBlock.tag(metadata)))), "Modern ore category exists");
      }

      pass(test, "harvest-fortune-silk-xp-tags");
   }

   @GameTest(template = "wand_test_empty")
   public static void oresSmeltingAndInfernalBonus(GameTestHelper test) {
      ServerLevel level = test.m_177100_();

      // Only cinnabar (0) and amber (7) are smelted; infused variants are not looked up here.
      for (int metadata : new int[]{0, 7}) {
         ItemStack input = new ItemStack(TCArcane.ore(metadata));
         SimpleContainer container = new SimpleContainer(new ItemStack[]{input});
         // orElseThrow makes a missing smelting recipe fail the test by exception rather than by
         // assertion.
         SmeltingRecipe recipe = level.m_7465_().m_44015_(RecipeType.f_44108_, container, level).orElseThrow();
         // Cinnabar must smelt to the quicksilver material and amber ore to the amber material,
         // each with 1.0 XP and 200 ticks.
         test.m_246336_(
            recipe.m_5874_(container, level.m_9598_()).m_150930_(TCItems.material(metadata == 0 ? MaterialType.QUICKSILVER : MaterialType.AMBER))
               && recipe.m_43750_() == 1.0F
               && recipe.m_43753_() == 200,
            "Original smelting result, XP and vanilla duration"
         );
      }

      // Only the presence of a bonus recipe for the cinnabar ore is checked, not its output.
      test.m_246336_(InfernalBonusRecipe.find(level, new ItemStack(TCArcane.ore(0))).isPresent(), "Cinnabar category activates existing infernal quicksilver-drop bonus");
      pass(test, "smelting-infernal-bonus");
   }

   @GameTest(template = "tree_test_empty", timeoutTicks = 200)
   public static void oresGenerationStoneSubstrate(GameTestHelper test) {
      ServerLevel level = test.m_177100_();
      BlockPos anchor = test.m_177449_(new BlockPos(0, 0, 0));
      ChunkPos chunk = new ChunkPos(anchor);
      // bx and bz are the chunk's minimum block coordinates, the origin for every fill and scan
      // below.
      int bx = chunk.m_45604_(), bz = chunk.m_45605_();

      // The 24 by 24 stone volume from y 0 to 11 covers the whole chunk and 8 blocks beyond it on
      // the positive x and z sides, so positions near the chunk edge also sit in stone.
      for (int x = 0; x < 24; x++) {
         for (int z = 0; z < 24; z++) {
            for (int y = 0; y < 12; y++) {
               level.m_7731_(new BlockPos(bx + x, y, bz + z), Blocks.f_50069_.m_49966_(), 2);
            }
         }
      }

      // Pins the bounded rolls of 51 and 16 so the cinnabar attempt lands at a known position.
      LegacyRandomSource controlled = new LegacyRandomSource(7L) {
         @Override
         public int m_188503_(int bound) {
            // Every other bound falls through to the seeded generator, so the rest of generation
            // stays reproducible from seed 7.
            return bound == 51 ? 4 : (bound == 16 ? 1 : super.m_188503_(bound));
         }
      };
      RevivalConfig.LegacyGroup branch = TCConfig.SERVER.branchFeatures;
      // The shared config value is saved so the finally block can restore it even if generation
      // throws, and later tests see the setting unchanged.
      boolean previous = branch.get();

      try {
         branch.set(false);
         NaturalOreGeneration.generate(level, chunk, controlled, true);
      } finally {
         branch.set(previous);
      }

      // With the pinned rolls, the cinnabar attempt is expected at chunk offset 1, 1 and height 4.
      test.m_246336_(level.m_8055_(new BlockPos(bx + 1, 4, bz + 1)).m_60713_(TCArcane.ore(0)), "Cinnabar attempts place ore in old low stone range when branch is off");
      int infused = 0;

      // The scan counts only metadata 1 to 6, so cinnabar or amber placements cannot satisfy the
      // infused check.
      for (int x = 0; x < 24; x++) {
         for (int z = 0; z < 24; z++) {
            for (int y = 0; y < 12; y++) {
               Block block = level.m_8055_(new BlockPos(bx + x, y, bz + z)).m_60734_();
               if (block instanceof LegacyOreBlock ore && ore.metadata() > 0 && ore.metadata() < 7) {
                  infused++;
               }
            }
         }
      }

      test.m_246336_(infused > 0, "Eight real infused vein attempts produce stone deposits");
      BlockPos origin = new BlockPos(bx, 30, bz);

      // Ten layers of the block the message calls deepslate fill a 16 by 16 area from y 26 to 35
      // around origin at y 30; the vein call with seed 9 must return false there.
      for (int x = 0; x < 16; x++) {
         for (int z = 0; z < 16; z++) {
            for (int y = 26; y < 36; y++) {
               level.m_7731_(new BlockPos(bx + x, y, bz + z), Blocks.f_152550_.m_49966_(), 2);
            }
         }
      }

      test.m_246336_(!ForestOresFeature.vein(level, RandomSource.m_216335_(9L), origin, TCArcane.ore(2), 6), "New deepslate is not implicitly adapted to old stone-only veins");
      pass(test, "generation-stone-substrate");
   }

   @GameTest(template = "wand_test_empty")
   public static void oresRegenerationMarkerAndSeed(GameTestHelper test) {
      CompoundTag nbt = new CompoundTag();
      // With no Thaumcraft compound, the chunk is eligible only when the enable flag is true.
      test.m_246336_(ChunkRegeneration.eligible(nbt, "A", true) && !ChunkRegeneration.eligible(nbt, "A", false), "Missing marker only queues when regeneration enabled");
      CompoundTag tag = new CompoundTag();
      // Storing A as false shows that eligibility depends on the key's presence, not its value: A
      // stops being eligible, while the different key B stays eligible.
      tag.m_128379_("A", false);
      nbt.m_128365_("Thaumcraft", tag);
      test.m_246336_(!ChunkRegeneration.eligible(nbt, "A", true) && ChunkRegeneration.eligible(nbt, "B", true), "Old marker tests presence rather than boolean value; changed key is eligible");
      ServerLevel level = test.m_177100_();
      LevelChunk chunk = level.m_46745_(test.m_177449_(new BlockPos(0, 0, 0)));
      // The save handler writes into this same compound, which afterwards must hold only the
      // configured regeneration key set to true, with A gone.
      ChunkRegeneration.save(new ChunkDataEvent.Save(chunk, level, nbt));
      test.m_246336_(nbt.m_128469_("Thaumcraft").m_128471_(TCConfig.SERVER.regenerationKey.get()) && nbt.m_128469_("Thaumcraft").m_128431_().size() == 1, "Real chunk save handler writes only current key, as in old TC4");
      long world = 123456789L;
      ChunkPos pos = new ChunkPos(-17, 29);
      Random random = new Random(world);
      // The expected value repeats the formula: two longs from a Random seeded with the world
      // seed, each shifted right by 3 with sign kept, multiplied by chunk x -17 and z 29, summed
      // with wraparound and XORed with the seed; the negative x tests the sign handling.
      long expected = ((random.nextLong() >> 3) * pos.f_45578_ + (random.nextLong() >> 3) * pos.f_45579_) ^ world;
      // Calling seed twice also checks that it gives the same result for the same input.
      test.m_246336_(
         ChunkRegeneration.seed(world, pos) == expected && ChunkRegeneration.seed(world, pos) == ChunkRegeneration.seed(world, pos),
         "Signed shifts and overflow follow original Java seed formula"
      );
      pass(test, "regeneration-marker-seed");
   }

   /**
    * Shared end of every test: logs the given name, then makes the helper's closing call.
    */
   private static void pass(GameTestHelper test, String name) {
      LogUtils.getLogger().info("Legacy ores test passed: {}", name);
      test.m_177412_();
   }
}
