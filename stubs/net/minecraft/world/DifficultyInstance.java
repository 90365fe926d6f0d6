// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance: only what this mod calls, with plain bodies.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effective;
    /**
     * Time and moon arguments are ignored here.
     */
    public DifficultyInstance(Difficulty base, long dayTime, long chunkInhabitedTime, float moonBrightness) { this.base = base; this.effective = base.m_19028_(); }
    public float m_19056_() { return effective < 2.0F ? 0.0F : effective > 4.0F ? 1.0F : (effective - 2.0F) / 2.0F; }
    public float m_19057_() { return m_19056_(); }
}
