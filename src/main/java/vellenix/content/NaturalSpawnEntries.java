/*
 * Caches spawner entries so every request with the same entity type, weight and group sizes gets
 * back one shared SpawnerData instead of a newly built one.
 */
package vellenix.content;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.MobSpawnSettings;

/** Canonical weight sets avoid rebuilding equivalent immutable entries. */
class NaturalSpawnEntries {
    /**
     * Record equality over all four values makes this the cache key.
     */
    private record Key(EntityType<?> type, int weight, int min, int max) {}

    private static final ConcurrentHashMap<Key, MobSpawnSettings.SpawnerData> ENTRIES =
            new ConcurrentHashMap<>();

    private NaturalSpawnEntries() {}

    static MobSpawnSettings.SpawnerData get(EntityType<?> type, int weight, int min, int max) {
        // computeIfAbsent on the concurrent map builds at most one entry per key even when callers
        // race.
        return ENTRIES.computeIfAbsent(new Key(type, weight, min, max),
                key -> new MobSpawnSettings.SpawnerData(
                        key.type(), key.weight(), key.min(), key.max()));
    }
}
