/*
 * Lets taintacles spawn naturally in two linked ways. Monster spawn lists in TAINTED_LAND get a
 * taintacle entry, and maySpawn then filters each attempt using the config switch, difficulty,
 * taint and darkness.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.level.LevelEvent;

import vellenix.config.TCConfig;

/**
 * Spawn rules for taintacles: tainted land, no peaceful, darkness, and an extra
 * monster spawn entry in the tainted land biome.
 */
public class TaintacleSpawning {

    /**
     * Only static members, so no instances are made.
     */
    private TaintacleSpawning() {
    }

    public static boolean maySpawn(EntityType<TaintacleEntity> type, ServerLevelAccessor level,
            MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Checks short-circuit in order, so when the config disables taintacles, neither the biome
        // nor the darkness test runs.
        return TCConfig.SERVER.spawns(TCConfig.SpawnKind.TAINTACLES)
                && level.m_46791_() != Difficulty.PEACEFUL
                && TCBiomes.isTainted(level, pos)
                && EerieSpawning.legacyDarkness(level, pos, random);
    }

    public static void potentialSpawns(LevelEvent.PotentialSpawns event) {
        if (event.getMobCategory() != MobCategory.MONSTER) {
            return;
        }
        if (!TCConfig.SERVER.spawns(TCConfig.SpawnKind.TAINTACLES)
                || !event.getLevel().m_204166_(event.getPos()).m_203565_(TCBiomes.TAINTED_LAND)) {
            return;
        }
        // Prevents a second taintacle entry in the same list when another source already added
        // one.
        if (event.getSpawnerDataList().stream()
                .anyMatch(entry -> entry.f_48404_ == TCEntities.TAINTACLE.get())) {
            return;
        }
        event.addSpawnerData(NaturalSpawnEntries.get(TCEntities.TAINTACLE.get(), 1, 1, 1));
    }
}
