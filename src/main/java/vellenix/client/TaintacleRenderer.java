/*
 * Renders taintacles with a TaintacleModel built from the size argument, scaling the giant variant
 * up by a third. The render type comes from m_110473_ whenever the body is visible or translucent,
 * from m_110491_ when only glowing, and otherwise is null.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.GiantTaintacleEntity;
import vellenix.content.TaintacleEntity;

public class TaintacleRenderer<T extends TaintacleEntity> extends MobRenderer<T, TaintacleModel<T>> {

    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/taintacle.png");

    /**
     * size goes straight to the model, which draws size - 1 segments; shadow is the shadow radius.
     */
    public TaintacleRenderer(EntityRendererProvider.Context ctx, int size, float shadow) {
        super(ctx, new TaintacleModel<>(size), shadow);
    }

    @Override
    public ResourceLocation m_5478_(T e) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(T e, PoseStack pose, float p) {
        if (e instanceof GiantTaintacleEntity) pose.m_85841_(1.33f, 1.33f, 1.33f);
    }

    @Override
    protected RenderType m_7225_(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        if (bodyVisible || translucent) return RenderType.m_110473_(TEXTURE);
        return glowing ? RenderType.m_110491_(TEXTURE) : null;
    }
}
