// Stand-in for Minecraft's net.minecraft.world.level.chunk.UpgradeData: only what this mod calls, with plain bodies.
package net.minecraft.world.level.chunk;

public class UpgradeData {
    public static final UpgradeData f_63320_ = new UpgradeData();
}
