/*
 * Exercises the detection tools: the sinister-stone cone test and its timed node cache, the sanity
 * gauge's split of warp into bar segments, and the infusions producing the sanity checker and
 * sinister stone, with the stone's scan identity and held warp. Each test builds its inputs
 * directly, runs its checks and finishes through pass, which logs the test name and then completes
 * the test. The cache checks depend on call order, because reading an expired entry removes it.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.research.PlayerKnowledge;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class DetectionToolsServerTests {
    @GameTest(template = "wand_test_empty")
    public static void detectionSinisterConeAndExpiry(GameTestHelper test) {
        // The eye sits at the block centre looking along +z, and every target is an offset from
        // the eye, so along this axis the axial distance is simply the z offset.
        Vec3 eye = new Vec3(.5, .5, .5);
        Vec3 look = new Vec3(0, 0, 1);
        // A target 255 ahead is inside and one 256 ahead is outside, so the axial limit is
        // exclusive at 256.
        test.m_246336_(SinisterNodeMemory.inCone(eye, look, eye.m_82520_(0, 0, 255))
                && !SinisterNodeMemory.inCone(eye, look, eye.m_82520_(0, 0, 256)),
                "Strict cone axial range is below 256");
        // A sideways offset of 50 at 250 ahead still falls inside the aperture, because the range
        // limit is applied along the look axis.
        test.m_246336_(SinisterNodeMemory.inCone(eye, look, eye.m_82520_(50, 0, 250)),
                "Axial range permits diagonal distances greater than 256");
        // An offset of (100, 0, 100) is 45 degrees off the axis and outside the aperture. A point
        // 5 behind the eye and the eye itself are both rejected, so zero distance never counts as
        // inside.
        test.m_246336_(!SinisterNodeMemory.inCone(eye, look, eye.m_82520_(100, 0, 100))
                && !SinisterNodeMemory.inCone(eye, look, eye.m_82520_(0, 0, -5))
                && !SinisterNodeMemory.inCone(eye, look, eye),
                "Outside aperture, behind and zero-distance points do not activate");
        // Looking straight up with a target 100 above shows the cone follows any look direction,
        // not only horizontal ones.
        test.m_246336_(SinisterNodeMemory.inCone(eye, new Vec3(0, 1, 0), eye.m_82520_(0, 100, 0)),
                "Vertical aim is part of the cone");

        var cache = new SinisterNodeMemory();
        var overworld = ResourceLocation.parse("minecraft:overworld");
        var nether = ResourceLocation.parse("minecraft:the_nether");
        // Times are plain values passed by the caller, so expiry is driven entirely by the test.
        // Observed at 1000, the node's window reaches 11_000, exactly 10_000 later.
        cache.observe(overworld, new BlockPos(0, 0, 20), 1000);
        // A nether query must miss the overworld node. At 11_000 the node is still active and the
        // single entry remains.
        test.m_246336_(!cache.active(nether, eye, look, 1001)
                && cache.active(overworld, eye, look, 11_000)
                && cache.size() == 1, "Dimension isolation and inclusive ten-second boundary");
        // At 11_001 the entry is past its window but still reports active once, and that same call
        // removes it. Size then drops to 0 and the read at 11_002 finds nothing, so swapping these
        // reads would change the outcome.
        test.m_246336_(cache.active(overworld, eye, look, 11_001)
                && cache.size() == 0 && !cache.active(overworld, eye, look, 11_002),
                "Expired visible node contributes once before deletion, as in TC4");
        // Observing the same position again at 25_000 moves its window forward rather than adding
        // an entry. That keeps 34_000 active: it is 9_000 after the refresh but 14_000 after the
        // earlier sighting.
        cache.observe(overworld, new BlockPos(0, 0, 20), 20_000);
        cache.observe(overworld, new BlockPos(0, 0, 20), 25_000);
        test.m_246336_(cache.size() == 1 && cache.active(overworld, eye, look, 34_000),
                "Repeated node observations refresh the same entry");
        pass(test, "sinister-cone-cache");
    }

    @GameTest(template = "wand_test_empty")
    public static void detectionSanityGaugeAndKnowledge(GameTestHelper test) {
        // With no warp at all the gap is the full 48 and both visible segments are empty.
        var empty = SanityGauge.of(0, 0, 0);
        test.m_246336_(empty.gap() == 48 && empty.temporary() == 0 && !empty.saturated(), "Empty gauge");

        // The expected numbers match scaling each value by 48/100 and truncating. Temporary 10
        // gives 4.8, so 4; sticky 30 gives 14.4, so 14; the gap is 48 − 28.8 = 19.2, so 19.
        var mixed = SanityGauge.of(20, 30, 10);
        test.m_246336_(mixed.gap() == 19 && mixed.temporary() == 4 && mixed.sticky() == 14
                && !mixed.saturated(), "Three warp categories retain old truncation");

        // The total of 120 exceeds 100, so each value scales by 48/120 instead: temporary 20 gives
        // 8, sticky 40 gives 16, and no gap remains.
        var saturated = SanityGauge.of(60, 40, 20);
        test.m_246336_(saturated.gap() == 0 && saturated.temporary() == 8 && saturated.sticky() == 16
                && saturated.saturated(), "Above one hundred warp scales proportionally and shows saturation");
        // A total of exactly 100 already counts as saturated, and a single temporary point (0.48)
        // truncates to zero.
        test.m_246336_(SanityGauge.of(100, 0, 0).saturated() && SanityGauge.of(0, 0, 1).temporary() == 0,
                "Exact saturation and subpixel old values");

        // A fresh knowledge record built on the shared aspect catalog; the lambda answers 0 for
        // every advancement it is asked about.
        var knowledge = PlayerKnowledge.firstLogin(TCAspects.catalog(), advancement -> 0);
        knowledge.setWarp(PlayerKnowledge.WarpKind.PERMANENT, 20);
        knowledge.setWarp(PlayerKnowledge.WarpKind.STICKY, 30);
        knowledge.setWarp(PlayerKnowledge.WarpKind.TEMPORARY, 10);
        // Compares by equality with the earlier gauge, so the three getters must return exactly
        // what the setters stored.
        test.m_246336_(SanityGauge.of(knowledge.warp(PlayerKnowledge.WarpKind.PERMANENT),
                knowledge.warp(PlayerKnowledge.WarpKind.STICKY),
                knowledge.warp(PlayerKnowledge.WarpKind.TEMPORARY)).equals(mixed),
                "Gauge reads the real synchronized knowledge categories");
        pass(test, "sanity-gauge");
    }

    @GameTest(template = "wand_test_empty")
    public static void detectionToolInfusionsAndIdentity(GameTestHelper test) {
        // The same checks run for both recipes: true selects the thaumometer-centred sanity
        // checker, false selects the recipe yielding the sinister stone.
        for (boolean thaumometer : new boolean[]{true, false}) {
            var central = new ItemStack(thaumometer ? TCItems.THAUMOMETER.get() : Items.f_42484_);
            var components = thaumometer ? List.of(
                    new ItemStack(TCItems.material(MaterialType.MIRROR_GLASS)),
                    new ItemStack(TCItems.ZOMBIE_BRAIN.get()),
                    new ItemStack(Items.f_42415_))
                    : List.of(new ItemStack(TCItems.NITOR.get()),
                    new ItemStack(TCItems.shard(ShardType.ORDER)),
                    new ItemStack(TCItems.KNOWLEDGE_FRAGMENT.get()),
                    new ItemStack(TCItems.shard(ShardType.ENTROPY)));
            // The research predicate accepts only this recipe's key. The match call further down
            // uses a predicate that rejects every key and must fail, which proves the research
            // gate.
            var requiredKey = thaumometer ? "SANITYCHECK" : "SINSTONE";
            var input = new InfusionRecipe.Input(central, components, key -> key.equals(requiredKey));
            var recipe = InfusionRecipe.find(test.m_177100_(), input).orElseThrow();
            // Plan and result both come from the found recipe. Instability is 4 or 5 and aspect
            // totals are 56 or 32, for the sanity checker and sinister stone respectively.
            var plan = recipe.plan(central);
            var result = recipe.m_5874_(input, test.m_177100_().m_9598_());
            test.m_246336_(result.m_150930_(thaumometer ? TCItems.SANITY_CHECKER.get()
                    : TCItems.SINISTER_STONE.get())
                    && plan.instability() == (thaumometer ? 4 : 5)
                    && plan.aspects().total() == (thaumometer ? 56 : 32)
                    && !recipe.m_5818_(new InfusionRecipe.Input(central, components, key -> false), test.m_177100_()),
                    "Original infusion, instability, aspects and research gate");
            test.m_246336_(result.m_41741_() == 1
                    && result.m_41791_() == (thaumometer ? Rarity.UNCOMMON : Rarity.RARE),
                    "Original item limits and rarity");
        }

        var stone = new ItemStack(TCItems.SINISTER_STONE.get());
        test.m_246336_(ItemStackAspects.identity(stone).orElseThrow().metadata() == 0,
                "Normal stone has metadata-zero scan identity");
        test.m_246336_(WarpingGear.contribution(stone, null) == 1,
                "Normal sinister stone contributes one held warp");
        // Setting LegacyActive changes the stone from one held warp to none, and its scan metadata
        // from 0 to 1, so this flag alone selects the display subtype.
        stone.m_41784_().m_128379_("LegacyActive", true);
        test.m_246336_(WarpingGear.contribution(stone, null) == 0,
                "Display subtype retains original separate warp identity");
        test.m_246336_(SinisterStoneItem.legacyMetadata(stone) == 1
                && ItemStackAspects.identity(stone).orElseThrow().metadata() == 1,
                "Legacy forced-active subtype remains representable");
        pass(test, "infusions-identity");
    }

    /**
     * Shared finish for the three tests: it logs which test passed and then completes the test, so
     * it must be the last call after all checks.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Detection tools test passed: {}", name);
        test.m_177412_();
    }
}
