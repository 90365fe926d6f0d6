/*
 * Server game tests for the infernal furnace, in three cases. The first drives
 * InfernalFurnaceProcess directly through the FurnaceHost stub and checks countdown timing,
 * one-item-per-cycle output, save and load, waste of unsmeltable input and a full queue. The
 * second builds the 3x3x3 multiblock with build and forms it with a wand held by a fake player. It
 * then checks fire-essentia intake from an alembic, bellows counting and the blaze released on
 * dismantling. The third rolls two bonus recipes from a seeded random source.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;

/** In-game coverage for the furnace and its multiblock lifecycle. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class InfernalFurnaceServerTests {
    private InfernalFurnaceServerTests() { }

    @GameTest(template = "wand_test_empty")
    public static void countdownQueueReloadAndWasteRules(GameTestHelper test) {
        FurnaceHost host = new FurnaceHost();
        InfernalFurnaceProcess process = new InfernalFurnaceProcess();
        test.m_246336_(process.insert(new ItemStack(Items.f_42594_, 2), host), "Whole input must be accepted");
        process.tick(host);
        // First tick: the furnace is not yet cooking, so maxCookTime becomes duration(false, 0) =
        // 140 and the countdown starts at that value.
        test.m_246336_(process.cookTime() == 140, "The first tick starts a countdown without consuming an input");
        // After these 139 decrements cookTime is 1, one tick short of finishing.
        for (int i = 0; i < 139; i++) process.tick(host);
        test.m_246336_(host.output.isEmpty() && process.item(0).m_41613_() == 2,
                "Input remains until the last countdown tick");
        process.tick(host);
        test.m_246336_(host.output.size() == 1 && process.item(0).m_41613_() == 1 && process.cookTime() == 0,
                "Only one item finishes per cycle");
        // The slot still holds one smeltable item, so this idle tick starts a fresh 140-tick
        // countdown.
        process.tick(host);
        test.m_246336_(process.cookTime() == 140, "The next cycle begins on a separate tick");
        // Fire essentia and bellows change after the cycle began, so only the restored copy below
        // recomputes its duration with them.
        process.addFireEssentia(host);
        host.bellows = 3;
        CompoundTag saved = new CompoundTag();
        process.save(saved);
        InfernalFurnaceProcess restored = new InfernalFurnaceProcess();
        restored.load(saved);
        // Trace: cooking, so cookTime goes 140 -> 139 and speedyTime 600 -> 599; load reset
        // maxCookTime, which now becomes duration(true, 3) = 80 - 60 = 20; then the countdown is
        // clamped from 139 to 20.
        restored.tick(host);
        test.m_246336_(restored.cookTime() == 20 && restored.speedyTime() == 599,
                "Reload recalculates maximum duration and clamps the restored countdown");
        // The twentieth tick brings cookTime to 0 and smelts the last item of slot 0, leaving
        // speedyTime at 579.
        for (int i = 0; i < 20; i++) restored.tick(host);
        test.m_246336_(restored.item(0).m_41619_() && host.output.size() == 2,
                "The restored stack must finish exactly once");
        int speed = restored.speedyTime();
        // Idle tick: cooking is false, so speedyTime is not decremented, and because it is still
        // positive the stub's zero-returning drainFireVis is not consulted.
        restored.tick(host);
        test.m_246336_(restored.speedyTime() == speed, "Idle furnaces retain accumulated fire essentia time");
        // The stub has no recipe for this item, so insert places it in free slot 0, clears it
        // again and still returns true.
        test.m_246336_(restored.insert(new ItemStack(Items.f_42329_, 64), host)
                        && restored.item(0).m_41619_() && host.destroyed == 1,
                "An accepted nonsmeltable entity must be destroyed, without occupying a slot");
        for (int i = 0; i < 32; i++) {
            test.m_246336_(restored.insert(new ItemStack(Items.f_42594_, 64), host),
                    "Every internal slot must accept a full stack");
        }
        // With every slot occupied and none able to absorb another item under m_41741_, insert
        // falls through its loop and returns false.
        test.m_246336_(!restored.insert(new ItemStack(Items.f_42594_), host),
                "A full queue must leave an incoming item entity unconsumed");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void wandFormationFireInletBellowsAndDismantling(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        // Absolute position of the structure's corner; the core sits at offset (1, 1, 1), the
        // middle of the 3x3x3 cube.
        BlockPos origin = test.m_177449_(new BlockPos(2, 1, 2));
        BlockPos center = origin.m_7918_(1, 1, 1);
        // build rewrites all 27 blocks on each pass, so the previous orientation's outlet block is
        // overwritten before the next outlet is placed.
        for (Direction outlet : Direction.Plane.HORIZONTAL) {
            build(test, origin, outlet);
            test.m_246336_(InfernalFurnaceStructure.match(level, origin).orElseThrow() == outlet,
                    "Blueprint must find each of the four outlet orientations");
        }

        build(test, origin, Direction.EAST);
        // Adds a second f_50183_ at origin + (1, 1, 0), a side of the core other than the east
        // outlet, then puts f_50080_ back there so the wand step starts from the shape that formed
        // before.
        level.m_7731_(origin.m_7918_(1, 1, 0), Blocks.f_50183_.m_49966_(), 18);
        test.m_246336_(InfernalFurnaceStructure.match(level, origin).isEmpty(), "Two outlets must reject the blueprint");
        level.m_7731_(origin.m_7918_(1, 1, 0), Blocks.f_50080_.m_49966_(), 18);

        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "FurnaceFormation"));
        player.m_146884_(origin.m_252807_());
        KnowledgeSavedData.get(level.m_7654_()).update(player.m_20148_(), player.m_217043_()::m_188503_,
                knowledge -> knowledge.rememberResearch("INFERNALFURNACE"));
        ItemStack wand = TCItems.CASTING_WAND.get()
                .create(WandParts.Rod.SILVERWOOD, WandParts.Cap.GOLD, false, true);
        player.m_21008_(InteractionHand.MAIN_HAND, wand);
        // clicked is the outlet position built for EAST, since the dismantling assertion later
        // expects f_50183_ back there.
        BlockPos clicked = center.m_122029_();
        UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(clicked), Direction.EAST, clicked, false));
        test.m_246336_(TCItems.CASTING_WAND.get().onItemUseFirst(wand, context).m_19077_(),
                "Actual wand entry must form the researched structure");
        Aspect fire = TCAspects.catalog().require("ignis");
        test.m_246336_(TCItems.CASTING_WAND.get().vis(wand, fire) == 5000,
                "Formation must charge 50 fire vis with a gold cap");
        InfernalFurnaceBlockEntity core = (InfernalFurnaceBlockEntity) level.m_7702_(center);
        test.m_246336_(core.core() && core.outlet() == Direction.EAST, "Formation must retain the outlet on its core");

        BlockPos inletPos = center.m_122024_();
        BlockPos sourcePos = center.m_122025_(2);
        level.m_7731_(sourcePos, TCArcane.ALEMBIC.get().m_49966_(), 18);
        AlembicBlockEntity alembic = (AlembicBlockEntity) level.m_7702_(sourcePos);
        alembic.addToContainer(fire, 2);
        InfernalFurnaceBlockEntity inlet = (InfernalFurnaceBlockEntity) level.m_7702_(inletPos);
        // Only the inlet is ticked, never the core, so the core's speedyTime reflects intake
        // alone: one unit gives 600, the same amount one addFireEssentia call adds.
        for (int i = 0; i < 4; i++) inlet.tick();
        test.m_246336_(alembic.amount() == 2, "The inlet must wait for its fifth draw tick");
        inlet.tick();
        test.m_246336_(alembic.amount() == 1 && core.process().speedyTime() == 600
                        && inlet.suction(Direction.WEST) == 0,
                "One unit of fire essentia adds 600 ticks and disables suction above the threshold");

        level.m_7731_(sourcePos, TCArcane.BELLOWS.get().m_49966_().m_61124_(BellowsBlock.FACING, Direction.EAST), 18);
        test.m_246336_(core.bellows() == 1, "A correctly oriented bellows two blocks from the core must count");
        level.m_7731_(sourcePos, TCArcane.BELLOWS.get().m_49966_().m_61124_(BellowsBlock.FACING, Direction.WEST), 18);
        test.m_246336_(core.bellows() == 0, "An outward-facing bellows must not accelerate the furnace");

        BlockPos broken = origin;
        // origin is the cube's (0, 0, 0) corner, so this break tests a shell block that does not
        // touch the core.
        level.m_46961_(broken, false);
        test.m_246336_(!level.m_8055_(center).m_60713_(TCArcane.INFERNAL_FURNACE.get())
                        && level.m_8055_(clicked).m_60713_(Blocks.f_50183_),
                "Breaking a checked shell member must dismantle the core and restore the outlet");
        // The search box is the core's block box grown by 2 in every direction, which covers the
        // whole structure and one block beyond it.
        List<Blaze> blazes = level.m_45976_(Blaze.class, new AABB(center).m_82400_(2.0));
        test.m_246336_(blazes.size() == 1 && blazes.get(0).m_21023_(MobEffects.f_19605_)
                        && blazes.get(0).m_21023_(MobEffects.f_19606_),
                "Dismantling releases one empowered blaze");
        VelleNix.LOGGER.info("wandFormationFireInletBellowsAndDismantling PASS");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void zeroBaseMetalAndMeatBonuses(GameTestHelper test) {
        InfernalBonusRecipe metal = InfernalBonusRecipe.find(test.m_177100_(),
                new ItemStack(Items.f_41834_)).orElseThrow();
        InfernalBonusRecipe meat = InfernalBonusRecipe.find(test.m_177100_(),
                new ItemStack(Items.f_42579_)).orElseThrow();
        // A fixed seed makes the 128 interleaved rolls repeatable, so the check that both outcomes
        // occur cannot flake; metal and meat rolls draw from this one source, so reordering them
        // changes the outcomes.
        RandomSource random = RandomSource.m_216335_(2718L);
        boolean missing = false;
        boolean awarded = false;
        for (int i = 0; i < 64; i++) {
            ItemStack rolled = metal.roll(0, random);
            missing |= rolled.m_41619_();
            awarded |= !rolled.m_41619_();
            test.m_246336_(rolled.m_41619_() || rolled.m_150930_(Items.f_42749_) && rolled.m_41613_() == 1,
                    "A zero-base metal bonus must use the vanilla iron nugget and never create a phantom zero-count item");
            ItemStack food = meat.roll(3, random);
            test.m_246336_(food.m_41619_() || food.m_150930_(TCItems.food(FoodType.BEEF))
                            && food.m_41613_() >= 1 && food.m_41613_() <= 3,
                    "Legacy registration resets meat base count to zero, with at most one bonus per bellows");
        }
        test.m_246336_(missing && awarded, "Metal bonus must allow both failed and successful rolls");
        test.m_177412_();
    }

    /**
     * Fills the 3x3x3 cube from InfernalFurnaceStructure.material, then overwrites the middle of
     * one side face with f_50183_, at an offset from (1, 1, 1) of outlet.m_122429_() in x and
     * outlet.m_122431_() in z.
     */
    private static void build(GameTestHelper test, BlockPos origin, Direction outlet) {
        for (int y = 0; y < 3; y++) for (int x = 0; x < 3; x++) for (int z = 0; z < 3; z++) {
            test.m_177100_().m_7731_(origin.m_7918_(x, y, z), InfernalFurnaceStructure.material(x, y, z).m_49966_(), 18);
        }
        test.m_177100_().m_7731_(origin.m_7918_(1 + outlet.m_122429_(), 1, 1 + outlet.m_122431_()),
                Blocks.f_50183_.m_49966_(), 18);
    }

    /**
     * Test stub: only Items.f_42594_ has a recipe, yielding f_41905_ with 0.1 experience;
     * drainFireVis returns 0, so speedyTime grows only through addFireEssentia; ejected outputs
     * and destroyed inputs are recorded for the assertions.
     */
    private static class FurnaceHost implements InfernalFurnaceProcess.Host {
        int bellows;
        int destroyed;
        final ArrayList<ItemStack> output = new ArrayList<>();
        @Override public Optional<InfernalFurnaceProcess.Smelting> recipe(ItemStack input) {
            return input.m_150930_(Items.f_42594_)
                    ? Optional.of(new InfernalFurnaceProcess.Smelting(new ItemStack(Items.f_41905_), 0.1f))
                    : Optional.empty();
        }
        @Override public int bellows() { return bellows; }
        @Override public int drainFireVis(int amount) { return 0; }
        @Override public void eject(InfernalFurnaceProcess.Smelting smelting, ItemStack ignored) { output.add(smelting.output().m_41777_()); }
        @Override public void destroyedInput() { destroyed++; }
        @Override public void smelted() { }
        @Override public void changed() { }
    }
}
