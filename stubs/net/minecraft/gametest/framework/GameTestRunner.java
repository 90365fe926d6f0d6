// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestRunner: only what this mod calls, with plain bodies.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;

public class GameTestRunner {
    private GameTestRunner() {}
    /**
     * Ignores pos and only queues the test, while Minecraft also places its structure.
     */
    public static void m_127742_(GameTestInfo info, BlockPos pos, GameTestTicker ticker) { ticker.m_127788_(info); }
}
