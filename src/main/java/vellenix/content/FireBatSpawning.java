/*
 * Adds fire bats to natural monster spawn pools and gates each spawn attempt. `potentialSpawns`
 * runs per pool query. It adds an entry only when the server config allows fire bats and `weight`
 * gives a positive value for the biome and date, and never twice. `maySpawn` rechecks the config
 * and adds difficulty and darkness rules on top of the standard mob check.
 */
package vellenix.content;

import java.time.MonthDay;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraftforge.event.level.LevelEvent;

import vellenix.config.TCConfig;

/** Natural fire bat spawn pool: always in the nether biome, in a few overworld biomes on October 31. */
public class FireBatSpawning {
    /**
     * Read once when the class loads, so the public handler keeps using that day until restart.
     */
    private static final MonthDay START_DATE = MonthDay.now();

    private FireBatSpawning() {}

    public static void potentialSpawns(LevelEvent.PotentialSpawns event) {
        potentialSpawns(event, START_DATE);
    }

    /**
     * Package-visible so a fixed date can be passed in; the public overload supplies the load-time
     * date.
     */
    static void potentialSpawns(LevelEvent.PotentialSpawns event, MonthDay date) {
        if (event.getMobCategory() != MobCategory.MONSTER
                || !TCConfig.SERVER.spawns(TCConfig.SpawnKind.FIRE_BATS)) return;
        int weight = weight(event.getLevel().m_204166_(event.getPos()), date);
        // The check for an existing fire bat row keeps repeated calls on one event from stacking
        // weight. Groups are 1 to 2 bats.
        if (weight > 0 && event.getSpawnerDataList().stream().noneMatch(row -> row.f_48404_ == TCEntities.FIRE_BAT.get()))
            event.addSpawnerData(NaturalSpawnEntries.get(TCEntities.FIRE_BAT.get(), weight, 1, 2));
    }

    /**
     * One biome gives weight 10 on any date. Four others give 5 only on 31 October, so 30 October
     * and 1 November give 0.
     */
    static int weight(Holder<Biome> biome, MonthDay date) {
        if (biome.m_203565_(Biomes.f_48209_)) return 10;
        if (date.equals(MonthDay.of(10, 31)) && (biome.m_203565_(Biomes.f_48205_) || biome.m_203565_(Biomes.f_48202_)
                || biome.m_203565_(Biomes.f_48206_) || biome.m_203565_(Biomes.f_48222_))) return 5;
        return 0;
    }

    public static boolean maySpawn(EntityType<FireBatEntity> type, ServerLevelAccessor level,
                                   MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Light is compared with a fresh 0–6 roll: light 0 always passes, light 7 or more never
        // does.
        return TCConfig.SERVER.spawns(TCConfig.SpawnKind.FIRE_BATS)
                && level.m_46791_() != Difficulty.PEACEFUL
                && level.m_46803_(pos) <= random.m_188503_(7)
                && Mob.m_217057_(type, level, reason, pos, random);
    }
}
