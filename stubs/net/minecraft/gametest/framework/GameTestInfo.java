// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestInfo: only what this mod calls, with plain bodies.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;

public class GameTestInfo {
    private final TestFunction testFunction;
    private final Rotation rotation;
    private final ServerLevel level;
    private final List<GameTestListener> listeners = new ArrayList<>();
    private Throwable error;
    private boolean done;

    public GameTestInfo(TestFunction testFunction, Rotation rotation, ServerLevel level) {
        this.testFunction = testFunction; this.rotation = rotation; this.level = level;
    }
    public void m_127624_(GameTestListener listener) { listeners.add(listener); }
    public String m_127633_() { return testFunction.m_128075_(); }
    /**
     * Nothing in this stub sets it, so it stays null; Minecraft keeps the test's failure here.
     */
    public Throwable m_127642_() { return error; }
    public ServerLevel m_127637_() { return level; }
    public boolean m_127639_() { return done; }
    public void m_177486_() { this.done = true; listeners.forEach(l -> l.m_142378_(this)); }
}
