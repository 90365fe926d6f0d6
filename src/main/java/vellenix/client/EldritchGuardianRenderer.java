/*
 * Renders the guardian with a fixed texture and fades it with camera distance by setting the
 * shared model's opacity just before the base mob renderer draws it.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;

import vellenix.content.EldritchGuardianEntity;

public class EldritchGuardianRenderer extends MobRenderer<EldritchGuardianEntity, EldritchGuardianModel<EldritchGuardianEntity>> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.parse("thaumcraft:textures/models/eldritch_guardian.png");

    public EldritchGuardianRenderer(EntityRendererProvider.Context context) {
        super(context, new EldritchGuardianModel<>(), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(EldritchGuardianEntity entity) {
        return TEXTURE;
    }

    @Override
    protected RenderType m_7225_(EldritchGuardianEntity entity, boolean bodyVisible,
                                 boolean translucent, boolean glowing) {
        if (bodyVisible || translucent) return RenderType.m_110473_(TEXTURE);
        return glowing ? RenderType.m_110491_(TEXTURE) : null;
    }

    @Override
    public void m_7392_(EldritchGuardianEntity entity, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Entity camera = Minecraft.m_91087_().m_91288_();
        // The model instance is reused for every guardian, so opacity is reset on each call; in
        // the outer lands, or with no camera, it stays fully opaque.
        this.f_115290_.opacity = 1f;
        if (!entity.inOuterLands() && camera != null) {
            // These are squared distances: the fade ends at 576 on hard and 1024 otherwise. Within
            // 256 the factor is 0.6; beyond that it falls linearly to 0 at the radius and stays
            // there, e.g. at 640 when not on hard, (1 - 384/768) * 0.6 = 0.3.
            float radius = entity.m_9236_().m_46791_() == Difficulty.HARD ? 24f * 24f : 32f * 32f;
            double sq = entity.m_20280_(camera);
            this.f_115290_.opacity = sq < 256.0 ? 0.6f
                    : (float) (1.0 - Math.min(radius - 256f, sq - 256.0) / (radius - 256f)) * 0.6f;
        }
        super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
    }
}
