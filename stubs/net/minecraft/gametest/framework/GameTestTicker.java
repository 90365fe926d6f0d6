// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestTicker: only what this mod calls, with plain bodies.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GameTestTicker {
    private final Collection<GameTestInfo> testInfos = new ArrayList<>();

    public void m_127788_(GameTestInfo info) { testInfos.add(info); }
    public void m_127787_() { testInfos.clear(); }
    /**
     * Only drops finished tests, while Minecraft also ticks each one.
     */
    public void m_127790_() { List.copyOf(testInfos).forEach(info -> { if (info.m_127639_()) testInfos.remove(info); }); }
}
