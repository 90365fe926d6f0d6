// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestHelper: only what this mod calls, with plain bodies.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GameTestHelper {
    private final GameTestInfo testInfo;

    public GameTestHelper(GameTestInfo testInfo) { this.testInfo = testInfo; }

    public ServerLevel m_177100_() { return testInfo.m_127637_(); }
    public ServerLevel getLevel() { return m_177100_(); }
    /**
     * Returns the position unchanged; Minecraft offsets it by the test structure's origin.
     */
    public BlockPos m_177449_(BlockPos relativePos) { return relativePos; }
    public BlockPos absolutePos(BlockPos relativePos) { return m_177449_(relativePos); }
    public BlockState m_177232_(BlockPos pos) { return m_177100_().m_8055_(m_177449_(pos)); }
    public void m_177252_(BlockPos pos, BlockState state) { m_177100_().m_7731_(m_177449_(pos), state, 3); }
    public void m_177245_(BlockPos pos, Block block) { m_177252_(pos, block.m_49966_()); }
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T m_177347_(BlockPos pos) { return (T) m_177100_().m_7702_(m_177449_(pos)); }
    /**
     * Gives null here; Minecraft returns a mock player.
     */
    public Player m_177368_() { return null; }
    public void m_246336_(boolean condition, String message) { if (!condition) throw new GameTestAssertException(message); }
    public void assertTrue(boolean condition, String message) { m_246336_(condition, message); }
    public void m_177284_(String message) { throw new GameTestAssertException(message); }
    public void m_177412_() { testInfo.m_177486_(); }
    public void succeed() { m_177412_(); }
    /**
     * This and the other scheduling methods do nothing here; Minecraft runs them on later ticks.
     */
    public void m_177361_(Runnable criterion) {}
    public void m_177423_(Runnable criterion) {}
    public void succeedWhen(Runnable criterion) { m_177423_(criterion); }
    public void m_177306_(long ticks, Runnable action) {}
    public void m_177127_(long tickTime, Runnable action) {}
    public GameTestSequence m_177425_() { return new GameTestSequence(testInfo); }
}
