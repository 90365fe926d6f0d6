/*
 * Renders a small spider model as a faint ghost, plus a separately drawn eyes layer. An entity
 * with a non-empty viewer name is shown only to a camera entity with that name. The render
 * override first decides visibility, then stores an opacity in a field, then hands off to the
 * superclass. The replacement model reads that field in place of whatever alpha it is given, so
 * the field must be written before every super call.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import vellenix.content.MindSpiderEntity;

public class MindSpiderRenderer extends MobRenderer<MindSpiderEntity, SpiderModel<MindSpiderEntity>> {
    private static final ResourceLocation BODY = ResourceLocation.parse("thaumcraft:textures/models/taint_spider.png");
    private static final RenderType EYES = RenderType.m_110488_(ResourceLocation.parse("thaumcraft:textures/models/taint_spider_eyes.png"));
    /**
     * Shared by every entity this renderer draws and overwritten on each render call.
     */
    private float opacity;

    public MindSpiderRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new SpiderModel<>(ctx.m_174023_(ModelLayers.f_171245_)), 0f);
        // Replaces the model passed to super with a subclass whose draw call discards the incoming
        // alpha in favour of opacity.
        f_115290_ = new SpiderModel<>(ctx.m_174023_(ModelLayers.f_171245_)) {
            @Override public void m_7695_(PoseStack pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
                super.m_7695_(pose, vc, light, overlay, r, g, b, opacity);
            }
        };
        // A separate model for the eyes. Each frame it copies state from m_117386_(), runs both
        // setup calls with the entity's own arguments, and draws into EYES with light 0xF0F0 and
        // alpha 1, so the eyes do not fade with opacity.
        SpiderModel<MindSpiderEntity> eyes = new SpiderModel<>(ctx.m_174023_(ModelLayers.f_171245_));
        m_115326_(new RenderLayer<>(this) {
            @Override public void m_6494_(PoseStack p, MultiBufferSource b, int l, MindSpiderEntity e, float wl, float ws, float pt, float age, float yaw, float pitch) {
                m_117386_().m_102624_(eyes);
                eyes.m_6839_(e, wl, ws, pt);
                eyes.m_6973_(e, wl, ws, age, yaw, pitch);
                eyes.m_7695_(p, b.m_6299_(EYES), 0xF0F0, OverlayTexture.f_118083_, 1,1,1,1);
            }
        });
    }

    @Override public void m_7392_(MindSpiderEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buffer, int light) {
        var mc = Minecraft.m_91087_();
        Entity cam = mc.m_91288_();
        // An empty viewer means everyone sees the spider. Otherwise the camera entity's name
        // string must equal viewer exactly, and a null camera hides it.
        if (!e.viewer().isEmpty() && (cam == null || !e.viewer().equals(cam.m_7755_().getString()))) return;
        // Ramps from 0 to a cap of 0.1 over the first 10 ticks. For example, tick 5 gives 0.05.
        opacity = Math.min(0.1f, e.f_19797_ / 100f);
        super.m_7392_(e, yaw, pt, pose, buffer, light);
    }

    /**
     * Always returns the ghost render type for BODY, whatever the visibility and glow flags are.
     */
    @Override protected RenderType m_7225_(MindSpiderEntity e, boolean visible, boolean invisibleToPlayer, boolean glowing) {
        return TCRenderTypes.ghostModel(BODY);
    }

    /**
     * Uniform 0.3 scale.
     */
    @Override protected void m_7546_(MindSpiderEntity e, PoseStack pose, float pt) { pose.m_85841_(0.3f, 0.3f, 0.3f); }
    @Override protected float m_6441_(MindSpiderEntity e) { return 180; }
    @Override public ResourceLocation m_5478_(MindSpiderEntity e) { return BODY; }
}
