// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor: only what this mod calls, with plain bodies.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor f_283825_ = new MapColor(0, 0);

    private final int id;
    private final int color;

    private MapColor(int id, int color) { this.id = id; this.color = color; }
}
