// Stand-in for Minecraft's net.minecraft.client.model.Model: only what this mod calls, with plain bodies.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public abstract class Model {
    protected final Function<ResourceLocation, RenderType> f_103107_;

    public Model(Function<ResourceLocation, RenderType> renderType) { this.f_103107_ = renderType; }

    public abstract void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float red, float green, float blue, float alpha);
}
