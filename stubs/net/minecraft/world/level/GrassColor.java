// Stand-in for Minecraft's net.minecraft.world.level.GrassColor: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

public final class GrassColor {
    private GrassColor() {}
    /**
     * Always 0 here, unlike the game.
     */
    public static int m_46415_(double temperature, double downfall) { return 0; }
}
