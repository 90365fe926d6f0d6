// Stand-in for Forge's net.minecraftforge.fml.DistExecutor: only what this mod calls, with plain bodies.
package net.minecraftforge.fml;

import java.util.function.Supplier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class DistExecutor {
    private DistExecutor() {}
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) { if (FMLEnvironment.dist == dist) toRun.get().run(); }
}
