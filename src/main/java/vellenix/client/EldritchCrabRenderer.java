/*
 * Draws the crab with its model and skin, plus a second pass that uses an overlay texture at a
 * fixed light value. While the crab rides another entity, placement comes from the crab's
 * ridingRenderPosition, and culling follows the vehicle's distance from the camera.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import vellenix.content.EldritchCrabEntity;

public class EldritchCrabRenderer extends MobRenderer<EldritchCrabEntity, EldritchCrabModel> {
    private static final ResourceLocation SKIN = ResourceLocation.parse("thaumcraft:textures/models/crab.png");
    private static final ResourceLocation OVERLAY = ResourceLocation.parse("thaumcraft:textures/models/craboverlay.png");

    public EldritchCrabRenderer(EntityRendererProvider.Context context) {
        // The 1F is the shadow radius handed to the mob renderer.
        super(context, new EldritchCrabModel(), 1F);
        // The added layer redraws the same posed model with the overlay texture at light 200 and
        // colour multipliers of 1, so its brightness does not follow packedLight.
        this.m_115326_(new RenderLayer<>(this) {
            @Override public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, EldritchCrabEntity entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
                this.m_117386_().m_7695_(poseStack, buffer.m_6299_(RenderType.m_110473_(OVERLAY)), 200, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
            }
        });
    }

    @Override public ResourceLocation m_5478_(EldritchCrabEntity crab) {
        return SKIN;
    }

    @Override public Vec3 m_7860_(EldritchCrabEntity crab, float partialTickTime) {
        // The offset is ridingRenderPosition minus the interpolated position from renderPosition,
        // so adding it to the normal interpolated origin lands the model on the riding position.
        return crab.m_20159_() ? crab.ridingRenderPosition(partialTickTime).m_82546_(renderPosition(crab, partialTickTime)) : super.m_7860_(crab, partialTickTime);
    }

    /**
     * Interpolates each axis between the previous and current position by partialTickTime; e.g. an
     * old x of 10, a current x of 11 and 0.5 give 10.5.
     */
    public static Vec3 renderPosition(Entity entity, float partialTickTime) {
        return new Vec3(
            Mth.m_14139_(partialTickTime, entity.f_19790_, entity.m_20185_()),
            Mth.m_14139_(partialTickTime, entity.f_19791_, entity.m_20186_()),
            Mth.m_14139_(partialTickTime, entity.f_19792_, entity.m_20189_())
        );
    }

    @Override
    public boolean m_5523_(EldritchCrabEntity crab, Frustum camera, double camX, double camY, double camZ) {
        // While riding, the frustum is not consulted: the crab is drawn whenever its vehicle
        // passes its own distance check against the camera.
        if (!crab.m_20159_()) return super.m_5523_(crab, camera, camX, camY, camZ);
        return crab.m_20202_().m_6783_(crab.m_20202_().m_20275_(camX, camY, camZ));
    }
}
