// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.VillagerProfessionLayer: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

public class VillagerProfessionLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private final String path;
    public VillagerProfessionLayer(RenderLayerParent<T, M> renderer, String path) { super(renderer); this.path = path; }
    /**
     * Empty; Minecraft draws the villager type and profession textures over the model.
     */
    @Override public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) { }
}
