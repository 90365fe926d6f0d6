// Stand-in for Minecraft's net.minecraft.client.model.PigModel: only what this mod calls, with plain bodies.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class PigModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart root;
    public PigModel(ModelPart root) { this.root = root; }
    /**
     * Empty here; Minecraft's pig model turns the head and swings the legs.
     */
    @Override public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) { }
    @Override public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float red, float green, float blue, float alpha) { root.m_104306_(pose, buffer, light, overlay, red, green, blue, alpha); }
}
