/*
 * Game test checking that the mod's spawn placement rules let Pech, inhabited zombies, fire bats
 * and taintacles spawn with some probability at a fixed dim light level that the Monster rule
 * refuses, and that the legacy darkness check still refuses on peaceful. It builds a closed room,
 * recording each original block, and places one light source. After a delay it changes config
 * flags, difficulty and biome columns, then samples the placement rules over fixed seeds. A
 * finally block restores flags, difficulty, biomes and blocks before the result is reported.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.config.TCConfig;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class LegacySpawnLightServerTests {
    @GameTest(template = "wand_test_empty", timeoutTicks = 150)
    public static void legacySpawnRulesAllowDimLight(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos center = test.m_177449_(new BlockPos(3, 3, 3));
        // Original states are saved before being overwritten, and LinkedHashMap keeps them in
        // capture order for the restore.
        LinkedHashMap<BlockPos, BlockState> states = new LinkedHashMap<>();
        ArrayList<BlockPos> columns = new ArrayList<>();
        for (BlockPos local : BlockPos.m_121940_(center.m_7918_(-4, -1, -4), center.m_7918_(4, 4, 4))) {
            BlockPos immutable = local.m_7949_();
            states.put(immutable, level.m_8055_(immutable));
            // Cells on the x or z faces at ±4 and on the floor and ceiling layers become the shell
            // block. The 7×4×7 interior becomes the other block, which gives a closed 9×6×9 room.
            boolean shell = Math.abs(immutable.m_123341_() - center.m_123341_()) == 4
                    || Math.abs(immutable.m_123343_() - center.m_123343_()) == 4
                    || immutable.m_123342_() == center.m_123342_() - 1 || immutable.m_123342_() == center.m_123342_() + 4;
            level.m_7731_(immutable, shell ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
        }
        // Samples 25 columns on a 4-block grid out to ±8, wider than the room. Each is asserted to
        // start in Biomes.f_48202_, so the later biome swaps begin from a known state.
        for (int x = -8; x <= 8; x += 4) for (int z = -8; z <= 8; z += 4) {
            BlockPos column = center.m_7918_(x, 0, z);
            level.m_46745_(column);
            test.m_246336_(level.m_203495_(QuartPos.m_175400_(column.m_123341_()), QuartPos.m_175400_(column.m_123342_()),
                    QuartPos.m_175400_(column.m_123343_())).m_203565_(Biomes.f_48202_), "Validation biome columns start as plains");
            columns.add(column);
        }
        // This is the room's only light source, two blocks from center; the assertion below
        // expects it to give level 5 at center.
        level.m_7731_(center.m_122030_(2), Blocks.f_50174_.m_49966_(), 3);
        test.m_177306_(20L, () -> {
            // Difficulty and the three spawn flags are read before anything changes, so the
            // finally block can restore them.
            Difficulty difficulty = level.m_46791_();
            LinkedHashMap<ForgeConfigSpec.BooleanValue, Boolean> flags = new LinkedHashMap<>();
            for (String name : List.of("pechs", "taintacles", "fire_bats")) {
                ForgeConfigSpec.BooleanValue flag = (ForgeConfigSpec.BooleanValue)
                        TCConfig.SERVER_SPEC.getValues().get("monster_spawning.spawn_" + name);
                flags.put(flag, flag.get());
            }
            try {
                // Turns all three spawn flags on so the config cannot block the rules being
                // measured.
                flags.keySet().forEach(flag -> flag.set(true));
                level.m_7654_().m_129827_(Difficulty.NORMAL, true);
                test.m_246336_(level.m_46803_(center) == 5, "Actual redstone torch fixture provides light five");
                test.m_246336_(!Monster.m_219009_(level, center, RandomSource.m_216335_(0L)),
                        "Modern monster rule rejects this fixture");
                WorldBiomeChanges.changeColumns(level, columns, TCBiomes.MAGICAL_FOREST);
                test.m_246336_(level.m_204166_(center).m_203565_(TCBiomes.MAGICAL_FOREST), "Runtime biome query resolves to magical forest");
                int pech = 0, inhabited = 0, bat = 0;
                // Each entity type gets a fresh random built from the same seed, 0 to 63, so runs
                // repeat exactly. Counts strictly between 0 and 64 show that the rule both passes
                // and fails at this light.
                for (int seed = 0; seed < 64; seed++) {
                    if (SpawnPlacements.m_217074_((EntityType) TCEntities.PECH.get(), level, MobSpawnType.NATURAL,
                            center, RandomSource.m_216335_(seed))) pech++;
                    if (SpawnPlacements.m_217074_((EntityType) TCEntities.INHABITED_ZOMBIE.get(), level, MobSpawnType.NATURAL,
                            center, RandomSource.m_216335_(seed))) inhabited++;
                    if (SpawnPlacements.m_217074_((EntityType) TCEntities.FIRE_BAT.get(), level, MobSpawnType.NATURAL,
                            center, RandomSource.m_216335_(seed))) bat++;
                }
                test.m_246336_(pech > 0 && pech < 64 && inhabited > 0 && inhabited < 64
                        && bat > 0 && bat < 64, "Registered rules probabilistically permit dim light for Pech, inhabited zombies and fire bats");
                WorldBiomeChanges.changeColumns(level, columns, TCBiomes.TAINTED_LAND);
                int taint = 0;
                for (int seed = 0; seed < 64; seed++)
                    if (SpawnPlacements.m_217074_((EntityType) TCEntities.TAINTACLE.get(), level, MobSpawnType.NATURAL,
                            center, RandomSource.m_216335_(seed))) taint++;
                test.m_246336_(taint > 0 && taint < 64,
                        "Tainted-biome placement keeps the old probabilistic light allowance");
                level.m_7654_().m_129827_(Difficulty.PEACEFUL, true);
                // With the biome still tainted land, this asserts that the darkness check refuses
                // once difficulty is peaceful.
                test.m_246336_(!EerieSpawning.legacyDarkness(level, center, RandomSource.m_216335_(0L)),
                        "Legacy allowance still excludes peaceful difficulty");
            } finally {
                // Restoration runs even when an assertion throws, so a failed run leaves the
                // shared level as it was; the pass log and the success call are reached only when
                // no assertion failed.
                flags.forEach((flag, value) -> flag.set(value));
                level.m_7654_().m_129827_(difficulty, true);
                WorldBiomeChanges.changeColumns(level, columns, Biomes.f_48202_);
                states.forEach((savedPos, savedState) -> level.m_7731_(savedPos, savedState, 3));
            }
            VelleNix.LOGGER.info("Legacy spawn light PASS: actual-light-five-registered-rules");
            test.m_177412_();
        });
    }
}
