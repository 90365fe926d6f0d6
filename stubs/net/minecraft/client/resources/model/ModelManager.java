// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelManager: only what this mod calls, with plain bodies.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final Map<ResourceLocation, BakedModel> bakedRegistry = new HashMap<>();
    private BakedModel missingModel;
    /**
     * The missing model is never set here, so unknown locations give null, unlike Minecraft.
     */
    public BakedModel getModel(ResourceLocation location) { return bakedRegistry.getOrDefault(location, missingModel); }
    public BakedModel m_119409_() { return missingModel; }
}
