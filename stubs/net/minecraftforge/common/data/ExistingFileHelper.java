// Stand-in for Forge's net.minecraftforge.common.data.ExistingFileHelper: only what this mod calls, with plain bodies.
package net.minecraftforge.common.data;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class ExistingFileHelper {
    public ExistingFileHelper() {}
    /**
     * Always false; Forge checks the resources.
     */
    public boolean exists(ResourceLocation loc, PackType packType) { return false; }
    public boolean exists(ResourceLocation loc, PackType packType, String pathSuffix, String pathPrefix) { return false; }
    public void trackGenerated(ResourceLocation loc, PackType packType, String pathSuffix, String pathPrefix) {}
}
