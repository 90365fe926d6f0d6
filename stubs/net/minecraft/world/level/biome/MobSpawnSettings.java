// Stand-in for Minecraft's net.minecraft.world.level.biome.MobSpawnSettings: only what this mod calls, with plain bodies.
package net.minecraft.world.level.biome;

import net.minecraft.util.random.Weight;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * m_151798_ gives an empty list for every category, where the game returns the biome's configured
 * spawns.
 */
public class MobSpawnSettings {
    public WeightedRandomList<SpawnerData> m_151798_(MobCategory category) { return WeightedRandomList.m_146332_(); }

    public static class SpawnerData implements WeightedEntry {
        public final EntityType<?> f_48404_;
        public final int f_48405_;
        public final int f_48406_;
        private final Weight weight;

        public SpawnerData(EntityType<?> type, int weight, int min, int max) { this.f_48404_ = type; this.weight = Weight.m_146282_(weight); this.f_48405_ = min; this.f_48406_ = max; }
        public Weight m_142631_() { return weight; }
    }
}
