// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayers: only what this mod calls, with plain bodies.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171162_ = register("player");
    public static final ModelLayerLocation f_171165_ = register("player", "inner_armor");
    public static final ModelLayerLocation f_171166_ = register("player_slim");
    public static final ModelLayerLocation f_171205_ = register("pig");
    public static final ModelLayerLocation f_171210_ = register("villager");
    public static final ModelLayerLocation f_171228_ = register("zombie_villager");
    public static final ModelLayerLocation f_171241_ = register("slime");
    public static final ModelLayerLocation f_171242_ = register("slime", "outer");
    public static final ModelLayerLocation f_171245_ = register("spider");
    public static final ModelLayerLocation f_171277_ = register("chicken");
    public static final ModelLayerLocation f_171284_ = register("cow");
    public static final ModelLayerLocation f_171285_ = register("creeper");

    private static ModelLayerLocation register(String model) { return register(model, "main"); }
    private static ModelLayerLocation register(String model, String layer) { return new ModelLayerLocation(new ResourceLocation("minecraft", model), layer); }
}
