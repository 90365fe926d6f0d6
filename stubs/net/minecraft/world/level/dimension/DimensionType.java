// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType: only what this mod calls, with plain bodies.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record DimensionType(boolean f_63856_, boolean f_63857_, boolean f_223549_, int f_63865_) {
    /**
     * Always root here; Minecraft uses subfolders for other dimensions.
     */
    public static Path m_196975_(ResourceKey<Level> dimension, Path root) { return root; }
}
