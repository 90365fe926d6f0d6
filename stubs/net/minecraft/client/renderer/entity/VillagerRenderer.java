// Stand-in for Minecraft's net.minecraft.client.renderer.entity.VillagerRenderer: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

public class VillagerRenderer extends MobRenderer<Villager, VillagerModel<Villager>> {
    private static final ResourceLocation VILLAGER_BASE_SKIN = new ResourceLocation("textures/entity/villager/villager.png");
    /**
     * Adds no render layers here, unlike Minecraft's renderer, which adds the head and profession
     * layers.
     */
    public VillagerRenderer(EntityRendererProvider.Context context) { super(context, new VillagerModel<Villager>(context.m_174023_(ModelLayers.f_171210_)), 0.5F); }
    @Override public ResourceLocation m_5478_(Villager entity) { return VILLAGER_BASE_SKIN; }
}
