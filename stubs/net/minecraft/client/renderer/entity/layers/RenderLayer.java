// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.RenderLayer: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
    private final RenderLayerParent<T, M> renderer;

    public RenderLayer(RenderLayerParent<T, M> renderer) { this.renderer = renderer; }

    /**
     * Empty; Minecraft copies the parent pose into the model and draws it tinted unless the entity
     * is invisible.
     */
    protected static <T extends LivingEntity> void m_117359_(EntityModel<T> parentModel, EntityModel<T> model, ResourceLocation texture, PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float partialTick, float red, float green, float blue) { }
    public M m_117386_() { return renderer.m_7200_(); }
    public abstract void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch);
}
