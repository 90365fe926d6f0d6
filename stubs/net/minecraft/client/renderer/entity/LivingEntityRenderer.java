// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.entity;

import com.google.common.collect.Lists;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = Lists.newArrayList();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) { super(context); this.f_115290_ = model; this.f_114477_ = shadowRadius; }

    public final boolean m_115326_(RenderLayer<T, M> layer) { return f_115291_.add(layer); }
    @Override public M m_7200_() { return f_115290_; }
    /**
     * Draws nothing; Minecraft renders the model and every added layer.
     */
    @Override public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) { }
    /**
     * Null; Minecraft picks a render type for the texture.
     */
    protected RenderType m_7225_(T entity, boolean bodyVisible, boolean translucent, boolean glowing) { return null; }
    /**
     * Always 0; Minecraft packs the hurt or death tint and overlay progress.
     */
    public static int m_115338_(LivingEntity entity, float whiteOverlayProgress) { return 0; }
    protected float m_6441_(T entity) { return 90.0F; }
    protected float m_6930_(T entity, float partialTick) { return 0.0F; }
    protected float m_6931_(T entity, float partialTick) { return 0.0F; }
    protected boolean m_5936_(T entity) { return false; }
    protected void m_7523_(T entity, PoseStack pose, float ageInTicks, float rotationYaw, float partialTick) { }
    protected void m_7546_(T entity, PoseStack pose, float partialTick) { }
    @Override protected boolean m_6512_(T entity) { return false; }
}
