// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacements: only what this mod calls, with plain bodies.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;

public class SpawnPlacements {
    private static final Map<EntityType<?>, Type> TYPES = new HashMap<>();

    public enum Type { ON_GROUND, IN_WATER, NO_RESTRICTIONS, IN_LAVA }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean m_217080_(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }

    /**
     * The map is never filled in this stub, so every type gets NO_RESTRICTIONS.
     */
    public static Type m_21752_(EntityType<?> type) { return TYPES.getOrDefault(type, Type.NO_RESTRICTIONS); }
    public static <T extends Entity> boolean m_217074_(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) { return true; }
}
