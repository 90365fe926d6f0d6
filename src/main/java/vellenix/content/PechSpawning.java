/*
 * Decides where Pechs may appear naturally and adds them to monster spawn lists. biomeAllowed
 * holds the shared biome rule, maySpawn adds config, crowding, darkness and vanilla checks on top
 * of it, and potentialSpawns inserts a single Pech entry into magical biomes' monster lists.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.level.LevelEvent;

import vellenix.config.TCConfig;

public class PechSpawning {
    private PechSpawning() {}

    /**
     * Fails first for any non-magical profile or for tainted land. Otherwise it passes when the
     * level is f_46428_, when the biome is the magical forest, or when the biome key is
     * "thaumcraft:eerie".
     */
    public static boolean biomeAllowed(ServerLevelAccessor level, BlockPos position) {
        Holder<Biome> biome = level.m_204166_(position);
        if (!LegacyBiomeProfiles.get(biome).magical() || biome.m_203565_(TCBiomes.TAINTED_LAND)) {
            return false;
        }
        return level.m_6018_().m_46472_() == Level.f_46428_
                || biome.m_203565_(TCBiomes.MAGICAL_FOREST)
                || biome.m_203543_()
                .map(key -> key.m_135782_().toString().equals("thaumcraft:eerie"))
                .orElse(false);
    }

    /**
     * The checks short-circuit in order, so legacyDarkness only draws from random after the
     * config, biome and crowding checks pass. Crowding allows at most three existing Pechs in a
     * box grown 16 blocks each way.
     */
    public static boolean maySpawn(EntityType<PechEntity> type, ServerLevelAccessor level, MobSpawnType reason,
                                   BlockPos position, RandomSource random) {
        return TCConfig.SERVER.spawns(TCConfig.SpawnKind.PECHS)
                && biomeAllowed(level, position)
                && level.m_6018_().m_45976_(PechEntity.class, new AABB(position).m_82400_(16.0D)).size() < 4
                && EerieSpawning.legacyDarkness(level, position, random)
                && Mob.m_217057_(type, level, reason, position, random);
    }

    public static void potentialSpawns(LevelEvent.PotentialSpawns event) {
        // Returns without change for non-monster categories, for a list with no entries, when the
        // config disables Pechs, or when the biome profile is not magical. Only the magical flag
        // is checked here, not the rest of biomeAllowed.
        if (event.getMobCategory() != MobCategory.MONSTER || event.getSpawnerDataList().isEmpty()
                || !TCConfig.SERVER.spawns(TCConfig.SpawnKind.PECHS)
                || !LegacyBiomeProfiles.get(event.getLevel().m_204166_(event.getPos())).magical()) {
            return;
        }
        if (event.getSpawnerDataList().stream().noneMatch(entry -> entry.f_48404_ == TCEntities.PECH.get())) {
            // Added once, with weight 10 and single-mob groups.
            event.addSpawnerData(NaturalSpawnEntries.get(TCEntities.PECH.get(), 10, 1, 1));
        }
    }
}
