// Stand-in for Minecraft's net.minecraft.client.renderer.entity.VillagerRenderer: only what this mod calls, with plain bodies.
// The superclass is used raw: the mod's subclass overrides m_7392_ for the erased Mob, LivingEntity and Entity forms.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

@SuppressWarnings("rawtypes")
public class VillagerRenderer extends MobRenderer {
    private static final ResourceLocation VILLAGER_BASE_SKIN = new ResourceLocation("textures/entity/villager/villager.png");
    /**
     * Adds none of Minecraft's head, profession or held-item layers.
     */
    public VillagerRenderer(EntityRendererProvider.Context context) { super(context, new VillagerModel<Villager>(context.m_174023_(ModelLayers.f_171210_)), 0.5F); }
    public ResourceLocation m_5478_(Villager entity) { return VILLAGER_BASE_SKIN; }
    @Override public ResourceLocation m_5478_(Entity entity) { return m_5478_((Villager) entity); }
}
