// Stand-in for Minecraft's net.minecraft.gametest.framework.TestFunction: only what this mod calls, with plain bodies.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

public class TestFunction {
    private final String batchName;
    private final String testName;
    private final String structureName;
    private final int maxTicks;
    private final long setupTicks;
    private final boolean required;
    private final Consumer<GameTestHelper> function;

    public TestFunction(String batchName, String testName, String structureName, int maxTicks, long setupTicks, boolean required, Consumer<GameTestHelper> function) {
        this.batchName = batchName; this.testName = testName; this.structureName = structureName; this.maxTicks = maxTicks;
        this.setupTicks = setupTicks; this.required = required; this.function = function;
    }
    public void m_128076_(GameTestHelper helper) { function.accept(helper); }
    public String m_128075_() { return testName; }
}
