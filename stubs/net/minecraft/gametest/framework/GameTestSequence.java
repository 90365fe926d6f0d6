// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestSequence: only what this mod calls, with plain bodies.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

public class GameTestSequence {
    private final GameTestInfo parent;
    private final List<Runnable> events = new ArrayList<>();

    public GameTestSequence(GameTestInfo parent) { this.parent = parent; }
    /**
     * Ignores ticks, and steps are stored but never run, unlike Minecraft.
     */
    public GameTestSequence m_177544_(long ticks) { return this; }
    public GameTestSequence m_177552_(Runnable condition) { events.add(condition); return this; }
    public GameTestSequence m_177562_(Runnable action) { events.add(action); return this; }
    public void m_177543_() { events.add(() -> {}); }
}
