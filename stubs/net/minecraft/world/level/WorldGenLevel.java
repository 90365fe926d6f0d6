// Stand-in for Minecraft's net.minecraft.world.level.WorldGenLevel: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface WorldGenLevel extends ServerLevelAccessor {
    /**
     * The seed is always 0 in this stub.
     */
    default long m_7328_() { return 0L; }
    default boolean m_180807_(BlockPos pos) { return true; }
}
