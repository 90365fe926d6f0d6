// Stand-in for Minecraft's net.minecraft.client.model.geom.EntityModelSet: only what this mod calls, with plain bodies.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public class EntityModelSet implements ResourceManagerReloadListener {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
    public ModelPart m_171103_(ModelLayerLocation layer) { LayerDefinition def = roots.get(layer); if (def == null) throw new IllegalArgumentException("No model for layer " + layer); return def.m_171564_(); }
    public ModelPart bakeLayer(ModelLayerLocation layer) { return m_171103_(layer); }
    /**
     * Empty here, so every bake throws; Minecraft refills the map from all layer definitions.
     */
    public void m_6213_(ResourceManager resourceManager) { }
}
