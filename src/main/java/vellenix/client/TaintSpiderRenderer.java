/*
 * Renders the taint spider with the vanilla spider model and layer, its own body texture and an
 * eyes layer with its own eye texture, scaled to 0.4 wide and 0.5 tall.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.TaintSpiderEntity;

public class TaintSpiderRenderer extends MobRenderer<TaintSpiderEntity, SpiderModel<TaintSpiderEntity>> {
    private static final ResourceLocation BODY = ResourceLocation.parse("thaumcraft:textures/models/taint_spider.png");
    /**
     * Built once as a static and returned by the anonymous eyes layer below.
     */
    private static final RenderType EYES = RenderType.m_110488_(
            ResourceLocation.parse("thaumcraft:textures/models/taint_spider_eyes.png"));

    public TaintSpiderRenderer(EntityRendererProvider.Context context) {
        // Shadow radius 0.5.
        super(context, new SpiderModel<>(context.m_174023_(ModelLayers.f_171245_)), 0.5f);
        m_115326_(new EyesLayer<>(this) {
            @Override
            public RenderType m_5708_() { return EYES; }
        });
    }

    @Override
    protected void m_7546_(TaintSpiderEntity entity, PoseStack pose, float partialTick) {
        pose.m_85841_(0.4f, 0.5f, 0.4f);
    }

    @Override
    protected float m_6441_(TaintSpiderEntity entity) { return 180f; }

    @Override
    public ResourceLocation m_5478_(TaintSpiderEntity entity) { return BODY; }
}
