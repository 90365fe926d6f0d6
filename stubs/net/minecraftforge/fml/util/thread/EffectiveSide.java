// Stand-in for Forge's net.minecraftforge.fml.util.thread.EffectiveSide: only what this mod calls, with plain bodies.
package net.minecraftforge.fml.util.thread;

import net.minecraftforge.fml.LogicalSide;

public final class EffectiveSide {
    private EffectiveSide() {}
    /**
     * Always server here, while Forge decides by the calling thread.
     */
    public static LogicalSide get() { return LogicalSide.SERVER; }
}
