/*
 * These are Forge game tests that drive the brain jar on a live server level. The jar helper
 * places the block, fetches its entity and forces a starting xp by loading a tag. The orb helper
 * spawns a motionless orb whose Count tag is overridden to simulate a merged orb. Each test calls
 * tick or release directly and checks the results with assertions. It then clears the block and
 * nearby orbs, and finishes through pass, which logs the test name before completing it.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.TCAspects;

/** Real-server tests for attraction, integer batch overflow, release, persistence, and drops. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class BrainJarServerTests {
    /**
     * Loading a tag sets xp directly, bypassing insertExperience's cap, and it also applies load's
     * clamp on negative values.
     */
    private static BrainJarBlockEntity jar(GameTestHelper test, BlockPos pos, int xp) {
        test.m_177100_().m_46597_(pos, TCArcane.BRAIN_JAR.get().m_49966_());
        BrainJarBlockEntity jar = (BrainJarBlockEntity) test.m_177100_().m_7702_(pos);
        CompoundTag tag = new CompoundTag(); tag.m_128405_("XP", xp); jar.m_142466_(tag); return jar;
    }
    /**
     * Count is written into the serialised tag and loaded back, so orbExperience sees value times
     * count; zero velocity keeps the orb still before the assertions.
     */
    private static ExperienceOrb orb(GameTestHelper test, Vec3 position, int value, int count) {
        ExperienceOrb entity = new ExperienceOrb(test.m_177100_(), position.f_82479_, position.f_82480_, position.f_82481_, value);
        CompoundTag tag = new CompoundTag(); entity.m_7380_(tag); tag.m_128405_("Count", count);
        entity.m_7378_(tag);
        entity.m_20256_(Vec3.f_82478_);
        test.m_177100_().m_7967_(entity);
        return entity;
    }

    @GameTest(template = "tree_test_empty")
    public static void brainJarAttractionBatchAndCapacity(GameTestHelper test) {
        BlockPos pos = test.m_177449_(new BlockPos(8, 3, 8));
        BrainJarBlockEntity jar = jar(test, pos, 0);
        Vec3 center = Vec3.m_82512_(pos);
        // The near orb sits 2 blocks east and the far one 4, so only the near orb is closest and
        // the far orb's velocity must stay zero.
        ExperienceOrb near = orb(test, center.m_82520_(2, 0, 0), 7, 1);
        ExperienceOrb far = orb(test, center.m_82520_(4, 0, 0), 3, 1);
        jar.tick();
        test.m_246336_(near.m_20184_().f_82479_ < 0 && far.m_20184_().m_82556_() == 0, "Only closest orb is attracted");
        // The expected x pull is strength 1 - 2/7 = 5/7, squared, times 0.15, and it is negative
        // because the jar lies west of the orb.
        double expected = -Math.pow(5.0 / 7.0, 2) * 0.15;
        test.m_246336_(Math.abs(near.m_20184_().f_82479_ - expected) < 1.0E-8, "Old horizontal attraction coefficient");
        near.m_146870_();
        far.m_146870_();

        // A centred orb exercises the zero-distance guard: it gets no velocity change, and
        // absorption counts 7 × 10 = 70.
        ExperienceOrb batch = orb(test, center, 7, 10);
        jar.tick();
        test.m_246336_(batch.m_213877_() && jar.experience() == 70, "Merged XP orb counts all ten members");
        test.m_246336_(Double.isFinite(batch.m_20184_().m_82556_()), "Centered orb avoids zero-distance NaN");

        // Starting at 1999 and eating orbs worth 7 and 3 checks that the loop eats both, reaching
        // 2009, before the next tick clamps to 2000 and the comparator reads 15.
        CompoundTag full = new CompoundTag(); full.m_128405_("XP", 1999); jar.m_142466_(full);
        ExperienceOrb first = orb(test, center, 7, 1), second = orb(test, center, 3, 1);
        jar.tick();
        test.m_246336_(first.m_213877_() && second.m_213877_() && jar.experience() == 2009, "Whole batch is eaten before next-tick cap");
        jar.tick();
        test.m_246336_(jar.experience() == 2000 && jar.comparator() == 15, "Following tick clamps old overflow");
        // With xp at CAPACITY, tick skips absorption entirely, so this orb must remain alive.
        ExperienceOrb extra = orb(test, center, 1, 1);
        jar.tick();
        test.m_246336_(extra.m_6084_(), "Full jar leaves XP untouched");
        extra.m_146870_();
        test.m_177100_().m_46597_(pos, Blocks.f_50016_.m_49966_());
        test.m_177100_().m_45976_(ExperienceOrb.class, new AABB(pos).m_82400_(3)).forEach(Entity::m_146870_);
        pass(test, "attraction-merged-batch-capacity");
    }

    @GameTest(template = "wand_test_empty")
    public static void brainJarReleaseDelaySaveAndBreak(GameTestHelper test) {
        BlockPos pos = test.m_177449_(new BlockPos(3, 3, 3));
        BrainJarBlockEntity jar = jar(test, pos, 1000);
        // Seeding the level random makes release's draw repeatable.
        test.m_177100_().f_46441_.m_188584_(37L);
        int initial = jar.release();
        test.m_246336_(initial > 0 && initial <= 63 && jar.experience() == 1000 - initial && jar.eatDelay == 40, "Random release conserves XP and starts delay");
        // Forty ticks count eatDelay from 40 down to 0, each returning early, so the released orbs
        // resting on the jar are not eaten.
        for (int i = 0; i < 40; i++) jar.tick();
        test.m_246336_(jar.experience() == 1000 - initial && jar.eatDelay == 0, "Forty delayed ticks do not reabsorb release");
        // The first tick with eatDelay at 0 absorbs the released orbs, restoring 1000.
        jar.tick();
        test.m_246336_(jar.experience() == 1000, "Absorption resumes on following tick");

        // A fresh entity loaded from the saved data shows that xp survives and eatDelay starts at
        // 0.
        BrainJarBlockEntity restored = new BrainJarBlockEntity(pos, jar.m_58900_());
        restored.m_142466_(jar.m_187482_());
        test.m_246336_(restored.experience() == 1000 && restored.eatDelay == 0, "Only XP persists");

        BrainJarBlock block = TCArcane.BRAIN_JAR.get();
        BlockState state = block.m_49966_();
        // The comparator value 8 follows from 1000/2000*14 = 7, plus 1.
        test.m_246336_(block.getEnchantPowerBonus(state, test.m_177100_(), pos) == 2.0F && state.getLightEmission(test.m_177100_(), pos) == 9 && jar.comparator() == 8, "Enchanting bonus, light, comparator");

        // Replacing the block with air is expected to spill all 1000 XP as orbs within two blocks,
        // summed here with orbExperience.
        test.m_177100_().m_46597_(pos, Blocks.f_50016_.m_49966_());
        List<ExperienceOrb> orbs = test.m_177100_().m_45976_(ExperienceOrb.class, new AABB(pos).m_82400_(2));
        test.m_246336_(orbs.stream().mapToInt(BrainJarBlockEntity::orbExperience).sum() == 1000, "Breaking releases all XP");
        orbs.forEach(Entity::m_146870_);

        // Loading -100 must clamp to 0, keeping release's random bound at least 1.
        CompoundTag malformed = new CompoundTag();
        malformed.m_128405_("XP", -100);
        restored.m_142466_(malformed);
        test.m_246336_(restored.experience() == 0, "Malformed negative XP cannot break click random bound");
        pass(test, "release-delay-save-break");
    }

    @GameTest(template = "wand_test_empty")
    public static void brainJarInfusionAndDrops(GameTestHelper test) {
        // An essentia jar with these four recorded components and the JARBRAIN key unlocked must
        // yield a brain jar with instability 4 and 40 aspect points, 20 of them exanimis.
        List<ItemStack> recorded = List.of(new ItemStack(TCItems.ZOMBIE_BRAIN.get()), new ItemStack(Items.f_42591_),
            new ItemStack(Items.f_42447_), new ItemStack(Items.f_42591_));
        InfusionRecipe.Input input = new InfusionRecipe.Input(new ItemStack(TCItems.ESSENTIA_JAR.get()), recorded, key -> key.equals("JARBRAIN"));
        InfusionRecipe recipe = InfusionRecipe.find(test.m_177100_(), input).orElseThrow();
        InfusionRecipe.Plan plan = recipe.plan(input.m_8020_(0));
        test.m_246336_(plan.instability() == 4 && plan.aspects().total() == 40L && plan.aspects().amount(TCAspects.catalog().require("exanimis")) == 20 && recipe.m_5874_(input, test.m_177100_().m_9598_()).m_150930_(TCItems.BRAIN_JAR.get()), "Original infusion ingredients, instability and aspects");
        // The same input with a predicate that rejects every key must not match.
        test.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(input.m_8020_(0), recorded, key -> false), test.m_177100_()), "Research gate enforced");

        BlockPos pos = test.m_177449_(new BlockPos(3, 3, 3));
        BrainJarBlockEntity jar = jar(test, pos, 50);
        // Drops computed with the jar entity present must be a single item without tag data, so XP
        // never travels with the item.
        List<ItemStack> drops = Block.m_49869_(jar.m_58900_(), test.m_177100_(), pos, jar);
        test.m_246336_(drops.size() == 1 && drops.get(0).m_150930_(TCItems.BRAIN_JAR.get()) && !drops.get(0).m_41782_(), "Jar item carries no XP; block destruction handles XP separately");
        test.m_177100_().m_46597_(pos, Blocks.f_50016_.m_49966_());
        test.m_177100_().m_45976_(ExperienceOrb.class, new AABB(pos).m_82400_(3)).forEach(Entity::m_146870_);
        pass(test, "infusion-drop");
    }

    /**
     * Logs the test name, then marks the game test as succeeded.
     */
    private static void pass(GameTestHelper test, String name) { LogUtils.getLogger().info("Brain jar test passed: {}", name); test.m_177412_(); }
}
