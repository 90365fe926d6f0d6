/*
 * Game tests for the travel and warding paving blocks that place a block in the empty
 * wand_test_empty template and then call block hooks and block-entity ticks directly, instead of
 * waiting for world ticks. They assert effects given to entities, the light and spawn checks,
 * recipe output, barrier placement, collision shapes, real entity motion and cleanup. The warding
 * tests share the ward helper, so they depend on the block it places always creating a
 * WardingPavingBlockEntity. A failed assertion throws and ends the test, so pass is reached only
 * when every check in the test holds.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * The holder puts these tests in the thaumcraft namespace, and the disabled prefix lets each test
 * name the shared template directly.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class PavingStoneServerTests {
    /**
     * Places the warding block at relative (4, 4, 4) and casts whatever block entity is there; a
     * different entity type throws ClassCastException.
     */
    private static WardingPavingBlockEntity ward(GameTestHelper test) {
        BlockPos pos = test.m_177449_(new BlockPos(4, 4, 4));
        test.m_177100_().m_46597_(pos, TCArcane.WARDING_PAVING.get().m_49966_());
        return (WardingPavingBlockEntity) test.m_177100_().m_7702_(pos);
    }

    @GameTest(template = "wand_test_empty")
    public static void pavingTravelEffectsAndRecipes(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(4, 4, 4));
        BlockState travel = TCArcane.TRAVEL_PAVING.get().m_49966_();
        level.m_46597_(pos, travel);
        Sheep sheep = EntityType.f_20520_.m_20615_(level);
        // The sheep is never added to the level; the block hook is called by hand, so no movement
        // or ticking is involved.
        travel.m_60734_().m_141947_(level, pos, travel, sheep);
        // Amplifiers count from zero, so amplifier 1 is level II and 0 is level I, each lasting 40
        // ticks.
        test.m_246336_(sheep.m_21124_(MobEffects.f_19596_).m_19557_() == 40
                && sheep.m_21124_(MobEffects.f_19596_).m_19564_() == 1
                && sheep.m_21124_(MobEffects.f_19603_).m_19557_() == 40
                && sheep.m_21124_(MobEffects.f_19603_).m_19564_() == 0,
                "Travel stone grants forty ticks of speed II and jump I to living entities");
        // An amplifier 3, 200-tick effect is added first; stepping again must leave amplifier 3 in
        // place rather than lowering it to 1.
        sheep.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200, 3));
        travel.m_60734_().m_141947_(level, pos, travel, sheep);
        test.m_246336_(sheep.m_21124_(MobEffects.f_19596_).m_19564_() == 3,
                "Stronger existing speed remains intact");

        // Light emission must be exactly 9, and both paving blocks must return false for spawning
        // the tested entity type here.
        test.m_246336_(travel.getLightEmission(level, pos) == 9 && !travel.m_60643_(level, pos, EntityType.f_20501_)
                && !TCArcane.WARDING_PAVING.get().m_49966_().m_60643_(level, pos, EntityType.f_20501_),
                "Travel light and both spawn exclusions match old paving");

        // TransientCraftingContainer needs a menu, so this anonymous one only supplies the two
        // abstract methods with fixed answers.
        AbstractContainerMenu menu = new AbstractContainerMenu(null, 0) {
            @Override
            public boolean m_6875_(Player player) {
                return true;
            }

            @Override
            public ItemStack m_7648_(Player player, int index) {
                return ItemStack.f_41583_;
            }
        };
        // The same layout is tested twice, with bricks in slots 0, 2, 3 and 5 and shards in slots
        // 1 and 4, giving a 2x3 shape over the top two rows; false uses air and earth shards, true
        // uses fire and order.
        for (boolean ward : new boolean[]{false, true}) {
            TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
            for (int slot : new int[]{0, 2, 3, 5}) {
                grid.m_6836_(slot, new ItemStack(TCItems.ARCANE_STONE_BRICKS.get()));
            }
            grid.m_6836_(1, new ItemStack(TCItems.shard(ward ? ShardType.FIRE : ShardType.AIR)));
            grid.m_6836_(4, new ItemStack(TCItems.shard(ward ? ShardType.ORDER : ShardType.EARTH)));

            String name = ward ? "warding_paving_stone" : "travel_paving_stone";
            String research = ward ? "PAVEWARD" : "PAVETRAVEL";
            // Takes the first registered arcane recipe whose id path ends with the name;
            // orElseThrow fails the test if none exists.
            ArcaneRecipe recipe = level.m_7465_().m_44013_(TCArcane.RECIPE_TYPE.get())
                    .stream().filter(r -> r.m_6423_().m_135815_().endsWith(name)).findFirst().orElseThrow();
            ItemStack output = recipe.m_5874_(grid, level.m_9598_());
            // Besides the match and a 4-item output, the vis cost must list exactly two entries of
            // 10 each, and unlocking must succeed when only the research key is known and fail
            // when no key is.
            test.m_246336_(recipe.m_5818_(grid, level) && output.m_41613_() == 4
                            && output.m_150930_(ward ? TCItems.WARDING_PAVING.get() : TCItems.TRAVEL_PAVING.get())
                            && recipe.visCost(grid).size() == 2
                            && recipe.visCost(grid).values().stream().allMatch(v -> v == 10)
                            && recipe.unlocked(grid, key -> key.equals(research))
                            && !recipe.unlocked(grid, key -> false),
                    "Actual four-output paving recipe and research gate");
        }
        pass(test, "travel-effects-recipes");
    }

    @GameTest(template = "wand_test_empty")
    public static void pavingBarrierCollisionAndCleanup(GameTestHelper test) {
        WardingPavingBlockEntity tile = ward(test);
        ServerLevel level = test.m_177100_();
        BlockPos pos = tile.m_58899_();
        // After one hundred direct ticks both cells above the ward are expected to hold barrier
        // blocks.
        for (int i = 0; i < 100; i++) {
            tile.tick();
        }
        BlockState barrier = level.m_8055_(pos.m_7494_());
        test.m_246336_(barrier.m_60713_(TCArcane.WARDING_BARRIER.get())
                        && level.m_8055_(pos.m_6630_(2)).m_60713_(TCArcane.WARDING_BARRIER.get()),
                "Periodic update fills two barrier cells");
        test.m_246336_(TreeFeature.m_67272_(level, pos.m_7494_()),
                "Modern tree replacement preserves the old leaves-replaceable barrier");

        // The sheep, fake player and item entity are built only to make collision contexts; none
        // is spawned.
        Sheep sheep = EntityType.f_20520_.m_20615_(level);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "PavingTest"));
        ItemEntity item = new ItemEntity(level, 0.0, 0.0, 0.0, new ItemStack(Items.f_41905_));
        test.m_246336_(!barrier.m_60742_(level, pos.m_7494_(), CollisionContext.m_82750_(sheep)).m_83281_()
                        && barrier.m_60742_(level, pos.m_7494_(), CollisionContext.m_82750_(player)).m_83281_()
                        && barrier.m_60742_(level, pos.m_7494_(), CollisionContext.m_82750_(item)).m_83281_()
                        && barrier.m_60808_(level, pos.m_7494_()).m_83281_(),
                "Only non-player living entities collide; selection is empty");
        test.m_246336_(!barrier.m_60647_(level, pos.m_7494_(), PathComputationType.LAND),
                "Active ward obstructs mob navigation");
        // Starting 0.6 west of the block's low x edge, a free move of +1 would end at x + 0.4, so
        // ending below x shows the barrier stopped it.
        sheep.m_6034_(pos.m_123341_() - 0.6, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
        sheep.m_6478_(MoverType.SELF, new Vec3(1.0, 0.0, 0.0));
        test.m_246336_(sheep.m_20185_() < pos.m_123341_(),
                "Actual entity motion collides with the barrier");

        // Placing this block beside the ward must switch it off: the sheep's shape becomes empty
        // and the cell passable.
        level.m_46597_(pos.m_122029_(), Blocks.f_50330_.m_49966_());
        test.m_246336_(barrier.m_60742_(level, pos.m_7494_(), CollisionContext.m_82750_(sheep)).m_83281_()
                        && barrier.m_60647_(level, pos.m_7494_(), PathComputationType.LAND),
                "Powered ward permits collision and path passage");
        sheep.m_6034_(pos.m_123341_() - 0.6, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
        sheep.m_6478_(MoverType.SELF, new Vec3(1.0, 0.0, 0.0));
        test.m_246336_(sheep.m_20185_() > pos.m_123341_(), "Powered device permits actual passage");
        // The block is cleared again so the cleanup check below runs with the ward unpowered.
        level.m_46597_(pos.m_122029_(), Blocks.f_50016_.m_49966_());

        // Removing the ward leaves both barrier cells in place; each barrier has to notice on its
        // own ticks.
        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        test.m_246336_(level.m_8055_(pos.m_7494_()).m_60713_(TCArcane.WARDING_BARRIER.get()),
                "Removing the ward leaves the old cleanup delay");
        for (int height = 1; height <= 2; height++) {
            WardingBarrierBlockEntity fence = (WardingBarrierBlockEntity) level.m_7702_(pos.m_6630_(height));
            // Ticks stop early once m_58901_ reports true, with at most one hundred calls per cell
            // before the cell must be air.
            for (int i = 0; i < 100 && !fence.m_58901_(); i++) {
                fence.tick();
            }
            test.m_246336_(level.m_46859_(pos.m_6630_(height)),
                    "Orphaned barrier removes itself within one hundred ticks");
        }
        pass(test, "barrier-collision-redstone-cleanup");
    }

    @GameTest(template = "wand_test_empty")
    public static void pavingRepulsionAndLightException(GameTestHelper test) {
        WardingPavingBlockEntity tile = ward(test);
        ServerLevel level = test.m_177100_();
        BlockPos pos = tile.m_58899_();
        // Both cells above are filled before ticking so the ward has to skip them rather than
        // place barriers.
        level.m_46597_(pos.m_7494_(), TCArcane.LAMP_AIR.get().m_49966_());
        level.m_46597_(pos.m_6630_(2), Blocks.f_50069_.m_49966_());
        for (int i = 0; i < 100; i++) {
            tile.tick();
        }
        test.m_246336_(level.m_8055_(pos.m_7494_()).m_60713_(TCArcane.LAMP_AIR.get())
                        && level.m_8055_(pos.m_6630_(2)).m_60713_(Blocks.f_50069_),
                "Warding does not overwrite lamp air or nonreplaceable blocks");

        Sheep sheep = EntityType.f_20520_.m_20615_(level);
        sheep.m_21557_(true);
        sheep.m_20242_(true);
        sheep.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
        // Unlike the collision test, this sheep is really spawned so it exists in the level while
        // the ward ticks.
        level.m_7967_(sheep);

        // Runs two ticks later; position, rotation, ground flag and velocity are reset so motion
        // from those ticks can't affect the checks.
        test.m_177306_(2L, () -> {
            sheep.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
            sheep.m_146922_(0.0F);
            sheep.m_6853_(false);
            sheep.m_20256_(Vec3.f_82478_);
            // Twenty ticks cover four of the five-tick intervals named in the message, so the
            // summed impulses must push the two checked components below -0.7 and -0.3.
            for (int i = 0; i < 20; i++) {
                tile.tick();
            }
            test.m_246336_(sheep.m_20184_().f_82481_ < -0.7 && sheep.m_20184_().f_82480_ < -0.3,
                    "Airborne non-player mobs receive backward and downward impulses every five ticks");

            sheep.m_20256_(Vec3.f_82478_);
            // With the ground flag set, velocity must stay exactly zero.
            sheep.m_6853_(true);
            for (int i = 0; i < 20; i++) {
                tile.tick();
            }
            test.m_246336_(sheep.m_20184_().equals(Vec3.f_82478_),
                    "Grounded mobs receive no impulse");
            sheep.m_6853_(false);

            // Velocity is not reset here; this check relies on the grounded check having left it
            // at zero.
            level.m_46597_(pos.m_122029_(), Blocks.f_50330_.m_49966_());
            for (int i = 0; i < 20; i++) {
                tile.tick();
            }
            test.m_246336_(sheep.m_20184_().equals(Vec3.f_82478_),
                    "Redstone also disables airborne impulses");
            // The spawned sheep is discarded before the test finishes.
            sheep.m_146870_();
            pass(test, "repulsion-light-exception");
        });
    }

    /**
     * Logs the label, then completes the test through the helper.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Paving stone test passed: {}", name);
        test.m_177412_();
    }
}
