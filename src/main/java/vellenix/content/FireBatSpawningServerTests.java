/*
 * Game tests for the fire bat spawn rules. The first checks `weight` over a fixed set of biomes on
 * 30 October, 31 October and 1 November. It then drives `potentialSpawns` on real events with the
 * config flag on and off. The second builds a sealed stone box so the centre is dark, and checks
 * the registered placement rule and `maySpawn` against the config flag and difficulty. Each test
 * saves the shared flag, difficulty and blocks it changes and restores them in `finally`, so other
 * tests see the server as before.
 */
package vellenix.content;

import java.time.MonthDay;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.config.TCConfig;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FireBatSpawningServerTests {
    @GameTest(template = "wand_test_empty")
    public static void fireBatNaturalPoolsAndSeason(GameTestHelper test) {
        Registry<Biome> biomes = test.m_177100_().m_9598_().m_175515_(Registries.f_256952_);
        for (ResourceKey<Biome> key : List.of(Biomes.f_48209_, Biomes.f_48202_, Biomes.f_48205_,
                Biomes.f_48206_, Biomes.f_48222_, Biomes.f_48200_, Biomes.f_48201_,
                Biomes.f_48175_, Biomes.f_48199_, Biomes.f_48203_, TCBiomes.MAGICAL_FOREST)) {
            // Expected weight is 10 for the nether biome, 5 on Halloween for the four seasonal
            // biomes, and 0 otherwise, including the magical forest.
            Holder.Reference<Biome> biome = biomes.m_246971_(key);
            boolean nether = key.equals(Biomes.f_48209_);
            boolean seasonal = List.of(Biomes.f_48202_, Biomes.f_48205_, Biomes.f_48206_, Biomes.f_48222_)
                    .contains(key);
            test.m_246336_(FireBatSpawning.weight(biome, MonthDay.of(10, 31)) == (nether ? 10 : seasonal ? 5 : 0),
                    "Halloween pool follows old biome identities: " + key.m_135782_());
            test.m_246336_(FireBatSpawning.weight(biome, MonthDay.of(10, 30)) == (nether ? 10 : 0),
                    "No early seasonal spawning: " + key.m_135782_());
            test.m_246336_(FireBatSpawning.weight(biome, MonthDay.of(11, 1)) == (nether ? 10 : 0),
                    "No late seasonal spawning: " + key.m_135782_());
        }

        ServerLevel level = test.m_177100_();
        // The event path reads the real biome here, so the test requires plains at this spot for
        // the weight of 5.
        BlockPos pos = test.m_177449_(new BlockPos(3, 2, 3));
        test.m_246336_(level.m_204166_(pos).m_203565_(Biomes.f_48202_), "Validation fixture uses actual plains biome");
        // The live config value is changed in place, so its old value must be put back afterwards.
        ForgeConfigSpec.BooleanValue flag = (ForgeConfigSpec.BooleanValue)
                TCConfig.SERVER_SPEC.getValues().get("monster_spawning.spawn_fire_bats");
        boolean enabled = flag.get();
        try {
            flag.set(true);
            LevelEvent.PotentialSpawns pool = new LevelEvent.PotentialSpawns(
                    level, MobCategory.MONSTER, pos, WeightedRandomList.m_146332_());
            // Called twice on one event: a single row afterwards shows duplicates are skipped.
            FireBatSpawning.potentialSpawns(pool, MonthDay.of(10, 31));
            FireBatSpawning.potentialSpawns(pool, MonthDay.of(10, 31));
            List<MobSpawnSettings.SpawnerData> rows = pool.getSpawnerDataList();
            test.m_246336_(rows.size() == 1 && rows.get(0).f_48404_ == TCEntities.FIRE_BAT.get()
                    && rows.get(0).m_142631_().m_146281_() == 5 && rows.get(0).f_48405_ == 1
                            && rows.get(0).f_48406_ == 2,
                    "Actual seasonal pool has weight five, groups one to two and no duplicates");
            flag.set(false);
            // A fresh empty event, so any row found would come from this call alone.
            LevelEvent.PotentialSpawns disabled = new LevelEvent.PotentialSpawns(
                    level, MobCategory.MONSTER, pos, WeightedRandomList.m_146332_());
            FireBatSpawning.potentialSpawns(disabled, MonthDay.of(10, 31));
            test.m_246336_(disabled.getSpawnerDataList().isEmpty(),
                    "Live disabled config prevents future additions");
        } finally {
            flag.set(enabled);
        }
        passed(test, "pools-season-config");
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void fireBatRegisteredSpawnPlacement(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos center = test.m_177449_(new BlockPos(3, 3, 3));
        LinkedHashMap<BlockPos, BlockState> original = new LinkedHashMap<>();
        // Stone walls at ±3 on x and z, with floor one below and ceiling three above the centre,
        // leave a 5×3×5 air room where light is 0.
        for (BlockPos mutable : BlockPos.m_121940_(center.m_7918_(-3, -1, -3), center.m_7918_(3, 3, 3))) {
            BlockPos pos = mutable.m_7949_();
            original.put(pos, level.m_8055_(pos));
            boolean wall = Math.abs(pos.m_123341_() - center.m_123341_()) == 3
                    || Math.abs(pos.m_123343_() - center.m_123343_()) == 3
                    || pos.m_123342_() == center.m_123342_() - 1 || pos.m_123342_() == center.m_123342_() + 3;
            level.m_7731_(pos, wall ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
        }
        // Checks run in a callback 15 ticks later, after the placed blocks have settled.
        test.m_177306_(15L, () -> {
            ForgeConfigSpec.BooleanValue flag = (ForgeConfigSpec.BooleanValue)
                    TCConfig.SERVER_SPEC.getValues().get("monster_spawning.spawn_fire_bats");
            boolean enabled = flag.get();
            Difficulty difficulty = level.m_46791_();
            try {
                flag.set(true);
                // Forced to normal, since peaceful would make the first placement check fail.
                level.m_7654_().m_129827_(Difficulty.NORMAL, true);
                test.m_246336_(level.m_46803_(center) == 0, "Enclosed fixture has zero light");
                test.m_246336_(SpawnPlacements.m_21752_(TCEntities.FIRE_BAT.get())
                                == SpawnPlacements.Type.ON_GROUND, "Natural placement registration is active");
                // Seed 0 does not matter here: at light 0 any darkness roll passes.
                test.m_246336_(SpawnPlacements.m_217074_(TCEntities.FIRE_BAT.get(), level,
                        MobSpawnType.NATURAL, center, RandomSource.m_216335_(0L)),
                        "Registered rule admits a dark supported position");
                flag.set(false);
                test.m_246336_(!SpawnPlacements.m_217074_(TCEntities.FIRE_BAT.get(), level,
                        MobSpawnType.NATURAL, center, RandomSource.m_216335_(0L)),
                        "Disabled natural spawning is rejected by placement rule too");
                flag.set(true);
                // Peaceful is checked against `maySpawn` directly, with the config flag back on,
                // so only difficulty can reject.
                level.m_7654_().m_129827_(Difficulty.PEACEFUL, true);
                test.m_246336_(!FireBatSpawning.maySpawn(TCEntities.FIRE_BAT.get(), level,
                                MobSpawnType.NATURAL, center, RandomSource.m_216335_(0L)),
                        "Peaceful difficulty cannot spawn hostile bats");
            } finally {
                flag.set(enabled);
                level.m_7654_().m_129827_(difficulty, true);
                // Blocks are restored in the order they were saved.
                original.forEach((pos, state) -> level.m_7731_(pos, state, 3));
            }
            passed(test, "registered-placement-darkness-config");
        });
    }

    /**
     * Logs the named case and marks the test as succeeded.
     */
    private static void passed(GameTestHelper test, String name) {
        VelleNix.LOGGER.info("Fire bat spawning PASS: {}", name);
        test.m_177412_();
    }
}
