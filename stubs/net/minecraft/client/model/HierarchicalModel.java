// Stand-in for Minecraft's net.minecraft.client.model.HierarchicalModel: only what this mod calls, with plain bodies.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class HierarchicalModel<E extends Entity> extends EntityModel<E> {
    public HierarchicalModel() { this(RenderType::m_110458_); }
    public HierarchicalModel(Function<ResourceLocation, RenderType> renderType) { super(renderType); }

    @Override public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float red, float green, float blue, float alpha) { m_142109_().m_104306_(pose, buffer, light, overlay, red, green, blue, alpha); }
    public abstract ModelPart m_142109_();
}
