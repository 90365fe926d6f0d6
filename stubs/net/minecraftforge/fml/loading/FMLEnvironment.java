// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment: only what this mod calls, with plain bodies.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}
    /**
     * Starts as dedicated server and can be reassigned, while Forge takes it from the launch.
     */
    public static Dist dist = Dist.DEDICATED_SERVER;
    public static boolean production = false;
}
