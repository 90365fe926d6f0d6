// Stand-in for Minecraft's net.minecraft.client.renderer.DimensionSpecialEffects: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import net.minecraft.world.phys.Vec3;

public abstract class DimensionSpecialEffects {
    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel; this.hasGround = hasGround; this.skyType = skyType; this.forceBrightLightmap = forceBrightLightmap; this.constantAmbientLight = constantAmbientLight;
    }

    /**
     * Always null here; Minecraft returns a sunrise colour near dawn and dusk.
     */
    public float[] m_7518_(float timeOfDay, float partialTicks) { return null; }
    public abstract Vec3 m_5927_(Vec3 fogColor, float brightness);
    public abstract boolean m_5781_(int x, int y);

    public enum SkyType { NONE, NORMAL, END }
}
