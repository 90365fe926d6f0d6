/*
 * Runs three server-side game tests covering the finite fluids, the liquid death bucket and its
 * crucible recipe, and the damage and crystal drops of dissolution. Each test builds its fixture
 * directly in the level at positions relative to the test structure, then calls the block, item or
 * event handler under test and asserts with a message. Random rolls use fixed or searched seeds,
 * so every run takes the same branches. The shared pass helper logs the test name and marks the
 * test successful.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.entity.EntityAspects;

/**
 * Tests are registered under the thaumcraft namespace, and with prefixing turned off the template
 * names are used exactly as written.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class LiquidDeathServerTests {
    @GameTest(template = "wand_test_empty")
    public static void finiteVolumeConservation(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        int column = 0;
        // Each of the three finite fluids gets its own column, two blocks apart, so one fixture
        // cannot flow into the next.
        for (FiniteFluidBlock block : List.of(TCArcane.LIQUID_DEATH.get(), TCArcane.FLUX_GOO.get(), TCArcane.FLUX_GAS.get())) {
            BlockPos source = test.m_177449_(new BlockPos(2 + (column++ * 2), 4, 3));
            // The target is the neighbour in the fluid's own flow direction, so the same checks
            // work whichever way a fluid flows.
            BlockPos target = source.m_121945_(block.flowDirection);
            level.m_7731_(target, Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(source, block.m_49966_().m_61124_(FiniteFluidBlock.QUANTA, block.capacity()), 3);
            // A seeded random keeps the flow result the same on every run.
            block.flow(level, source, RandomSource.m_216335_(13L));
            test.m_246336_(level.m_46859_(source) && block.quantity(level, target) == block.capacity(),
                "Vertical transfer removes source without duplicating fluid: " + block);

            // Overflow case: source holds capacity-1 and target holds 2, so there is capacity+1 in
            // total; with capacity 4 that is 3+2, and after target fills to 4 exactly one quantum
            // must stay in the source.
            level.m_7731_(target, block.m_49966_().m_61124_(FiniteFluidBlock.QUANTA, 2), 3);
            level.m_7731_(source, block.m_49966_().m_61124_(FiniteFluidBlock.QUANTA, block.capacity() - 1), 3);
            block.flow(level, source, RandomSource.m_216335_(13L));
            test.m_246336_(block.quantity(level, source) == 1 && block.quantity(level, target) == block.capacity(),
                "Overflow retains exactly one quantum: " + block);
        }

        FluxGooBlock goo = TCArcane.FLUX_GOO.get();
        BlockPos decaying = test.m_177449_(new BlockPos(3, 4, 6));
        level.m_7731_(decaying.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        level.m_7731_(decaying, goo.m_49966_(), 3);
        long seed = 0L;
        // Find a seed whose first roll triggers decay
        while (RandomSource.m_216335_(seed).m_188503_(30) != 0) seed++;
        // The tick gets a fresh random with the found seed, so the decay passes only if the tick's
        // first draw is that 1-in-30 roll.
        goo.m_213897_(level.m_8055_(decaying), level, decaying, RandomSource.m_216335_(seed));
        test.m_246336_(level.m_46859_(decaying), "Decay consumes the last quantum instead of recreating it");
        pass(test, "volume-and-last-quantum");
    }

    @GameTest(template = "wand_test_empty")
    public static void liquidDeathBucketAndRecipe(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos position = test.m_177449_(new BlockPos(3, 4, 3));
        LiquidDeathBlock block = TCArcane.LIQUID_DEATH.get();
        LiquidDeathBucketItem bucket = TCItems.LIQUID_DEATH_BUCKET.get();
        level.m_7731_(position, Blocks.f_50016_.m_49966_(), 3);
        // placeLiquid reports whether it placed anything, which the solid-block check below relies
        // on.
        test.m_246336_(bucket.placeLiquid(level, position), "Bucket places liquid");
        BlockState placed = level.m_8055_(position);
        // A full bucket must give four quanta and a source fluid state of full height 1.0.
        test.m_246336_(placed.m_61143_(FiniteFluidBlock.QUANTA) == 4 && placed.m_60819_().m_76170_() && placed.m_60819_().m_76182_() == 1.0F,
            "Full bucket contains four source quanta");
        test.m_246336_(block.m_142598_(level, position, placed).m_150930_(bucket) && level.m_46859_(position), "Full source can be collected");
        // Calling pickup again with the now stale `placed` state, after the block was cleared,
        // must yield an empty stack; otherwise one source would give two buckets.
        test.m_246336_(block.m_142598_(level, position, placed).m_41619_(), "Stale pickup cannot duplicate bucket");

        // Quantities 1 to 3 are partial: pickup must return empty and leave the block state
        // untouched.
        for (int quantity = 1; quantity < 4; quantity++) {
            BlockState partial = block.m_49966_().m_61124_(FiniteFluidBlock.QUANTA, quantity);
            level.m_7731_(position, partial, 3);
            test.m_246336_(block.m_142598_(level, position, partial).m_41619_() && level.m_8055_(position).equals(partial), "Partial fluid cannot be collected");
        }
        level.m_7731_(position, Blocks.f_50069_.m_49966_(), 3);
        test.m_246336_(!bucket.placeLiquid(level, position) && level.m_8055_(position).m_60713_(Blocks.f_50069_), "Solid block is not overwritten");

        // Three aspects at 32 each make the 96-aspect cost named in the assertion below.
        AspectAmounts ingredients = new AspectAmounts();
        for (String aspect : List.of("mortuus", "venenum", "perditio")) {
            ingredients.add(TCAspects.catalog().require(aspect), 32);
        }
        // The research predicate accepts only the LIQUIDDEATH key.
        CrucibleRecipe.Input input = new CrucibleRecipe.Input(new ItemStack(Items.f_42446_), ingredients, key -> key.equals("LIQUIDDEATH"));
        CrucibleRecipe recipe = CrucibleRecipe.find(level, input).orElseThrow();
        // An empty remainder means all 96 aspects were consumed.
        test.m_246336_(recipe.m_5874_(input, level.m_9598_()).m_150930_(bucket) && recipe.remainder(ingredients).orElseThrow().isEmpty(),
            "Actual recipe consumes the old 96-aspect cost");
        // Same ingredients with a predicate that rejects every key, so the recipe must not match.
        test.m_246336_(!recipe.m_5818_(new CrucibleRecipe.Input(new ItemStack(Items.f_42446_), ingredients, key -> false), level), "Research is required");
        pass(test, "bucket-and-recipe");
    }

    @GameTest(template = "wand_test_empty")
    public static void liquidDeathDamageAndCrystals(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        Cow cow = EntityType.f_20557_.m_20615_(level);
        BlockPos position = test.m_177449_(new BlockPos(3, 4, 3));
        cow.m_7678_(position.m_123341_() + 0.5, position.m_123342_(), position.m_123343_() + 0.5, 0.0F, 0.0F);
        // With armor worn, an exact 4-point health loss shows the damage ignores armor.
        cow.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42473_));
        float before = cow.m_21223_();
        // The block's entity-inside hook is called directly with a four-quanta state, skipping
        // collision.
        TCArcane.LIQUID_DEATH.get().m_7892_(TCArcane.LIQUID_DEATH.get().m_49966_().m_61124_(FiniteFluidBlock.QUANTA, 4), level, position, cow);
        test.m_246336_(cow.m_21223_() == before - 4.0F && LiquidDeathDrops.source(level).m_269533_(DamageTypeTags.f_268490_),
            "Dissolve deals four damage through armor");

        EssenceCrystalItem crystal = TCItems.ESSENCE_CRYSTAL.get();
        ItemStack empty = new ItemStack(crystal, 16);
        // An inventory tick on a non-selected slot should give the unset crystal stack one aspect.
        crystal.m_6883_(empty, level, cow, 8, false);
        // The copy is taken after initialisation, so the second tick is checked against the
        // already initialised stack.
        ItemStack unchangedEmpty = empty.m_41777_();
        test.m_246336_(crystal.storedAspects(empty).size() == 1 && crystal.storedAspects(empty).total() == 1L && empty.m_41613_() == 16,
            "An entire unselected stack initializes to one aspect");
        crystal.m_6883_(empty, level, cow, 8, false);
        test.m_246336_(ItemStack.m_150942_(empty, unchangedEmpty), "Initialized aspect remains stable");

        Aspect aspect = TCAspects.catalog().require("aer");
        AspectAmounts cowAspects = new AspectAmounts().add(aspect, 8);
        int produced = 0;
        // 64 seeds spaced 104,729 apart (0, 104729, 209458, …); every stack produced must hold
        // exactly one of the aspect and have a count from 1 to 4.
        for (int trial = 0; trial < 64; trial++) {
            for (ItemStack drop : LiquidDeathDrops.crystals(cowAspects, RandomSource.m_216335_(trial * 104_729L))) {
                produced++;
                test.m_246336_(drop.m_41613_() >= 1 && drop.m_41613_() <= 4 && crystal.storedAspects(drop).amount(aspect) == 1,
                    "Crystals retain aspect and old quantity bounds");
            }
        }
        // produced counts stacks over all trials; a total between 1 and 63 shows that at least one
        // trial dropped nothing.
        test.m_246336_(produced > 0 && produced < 64, "The seeded sample includes both skipped and generated drops");

        List<ItemEntity> drops = new ArrayList<>();
        // The normal drop is first in the list, which the skip(1) check below relies on.
        ItemEntity other = new ItemEntity(level, 0.0, 0.0, 0.0, new ItemStack(Items.f_42454_));
        drops.add(other);
        long seed = 0L;
        AspectAmounts resolved = EntityAspects.resolve(cow).orElseThrow().aspects();
        test.m_246336_(!resolved.isEmpty(), "Cow must have nonempty resolved aspects for dissolution-drop fixture");
        while (seed < 10_000L && LiquidDeathDrops.crystals(resolved, RandomSource.m_216335_(seed)).isEmpty()) seed++;
        test.m_246336_(seed < 10_000L, "A bounded seed search finds at least one dissolution drop");
        // Reseeding the level random makes the handler repeat the nonempty roll found above,
        // provided it draws from the level random in the same order.
        level.f_46441_.m_188584_(seed);
        LiquidDeathDrops.drops(new LivingDropsEvent(cow, LiquidDeathDrops.source(level), drops, 0, false));
        test.m_246336_(drops.contains(other) && drops.size() > 1 && drops.stream().skip(1).allMatch(drop -> drop.m_32055_().m_150930_(crystal)),
            "Dissolve adds crystals without replacing normal drops");
        // Discarding the cow clears the fixture entity.
        cow.m_146870_();
        pass(test, "damage-and-crystals");
    }

    /**
     * Logs the passed test and marks the test as succeeded.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Liquid death test passed: {}", name);
        test.m_177412_();
    }
}
