package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.content.WispEntity;

/**
 * Draws a wisp as two camera-rotated quads, at full brightness, 0.45 above its position.
 */
public class WispRenderer extends EntityRenderer<WispEntity> {
    private static final ResourceLocation SKIN = ResourceLocation.parse("thaumcraft:textures/misc/wisp.png");
    private static final ResourceLocation PARTICLES = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");

    public WispRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0;
    }

    @Override
    public ResourceLocation m_5478_(WispEntity entity) {
        return SKIN;
    }

    @Override
    public void m_7392_(WispEntity wisp, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (wisp.m_21223_() <= 0) return;
        // Unknown aspects fall back to 0, giving black.
        int color = TCAspects.catalog().find(wisp.aspectTag()).map(Aspect::color).orElse(0);
        // Stage cycles 0 to 15 and picks the animation frame for both quads.
        int stage = wisp.f_19797_ % 16;
        // Unpacks the 0xRRGGBB color into 0..1 channels.
        float red = (color >> 16 & 255) / 255.0F;
        float green = (color >> 8 & 255) / 255.0F;
        float blue = (color & 255) / 255.0F;
        // While f_20916_ is positive, red is forced to 1 and green and blue are divided by 300
        // instead of 255, so they drop to 85% strength.
        if (wisp.f_20916_ > 0) {
            red = 1;
            green = (color >> 8 & 255) / 300.0F;
            blue = (color & 255) / 300.0F;
        }
        pose.m_85836_();
        pose.m_85837_(0, 0.45, 0);
        pose.m_252781_(f_114476_.m_253208_());
        float minU = stage % 4 / 4.0F;
        // Stage picks a cell in a 4x4 grid, e.g. stage 6 gives minU 0.5 and minV 0.25 because 6/4
        // is integer division.
        float minV = stage / 4 / 4.0F;
        // The far U and V edges are pulled just inside the 0.25 cell.
        ClientFocusEffects.quad(buffers.m_6299_(TCRenderTypes.softParticles(SKIN)), pose.m_85850_().m_252922_(), 1,
                minU + 0.25F - 3.90625e-05F, minV, minU, minV + 0.25F - 3.90625e-05F, red, green, blue, 1, 240);
        // Size swings between 0.3 and 0.5, smoothed by partialTick.
        float size = 0.4F + (float) Math.sin((wisp.f_19797_ + partialTick) / 10) * 0.1F;
        // The second quad takes column stage of 16 in the sixth row of the particle sheet, drawn
        // white.
        ClientFocusEffects.quad(buffers.m_6299_(TCRenderTypes.softParticles(PARTICLES)), pose.m_85850_().m_252922_(), size,
                (stage + 1) / 16.0F, 5 / 16.0F, stage / 16.0F, 6 / 16.0F, 1, 1, 1, 1, 240);
        pose.m_85849_();
        super.m_7392_(wisp, yaw, partialTick, pose, buffers, light);
    }

    public static void effects(WispEntity wisp) {
        // f_19797_ at or below 1 covers the first two ticks, so the birth effect is spawned on
        // each of them.
        if (wisp.f_19797_ <= 1) {
            ClientFocusEffects.wispBirth(wisp.m_9236_(), wisp.m_20182_().m_82520_(0, 0.45, 0));
        }
        if (wisp.m_9236_().f_46441_.m_188499_()) {
            TCAspects.catalog().find(wisp.aspectTag()).ifPresent(aspect -> {
                RandomSource random = wisp.m_9236_().f_46441_;
                // Each offset is the difference of two random draws scaled by 0.7, and y is
                // centred on the same 0.45 lift.
                double x = (random.m_188501_() - random.m_188501_()) * 0.7;
                double y = 0.45 + (random.m_188501_() - random.m_188501_()) * 0.7;
                double z = (random.m_188501_() - random.m_188501_()) * 0.7;
                ClientFocusEffects.wispMote(wisp.m_9236_(), wisp.m_20182_().m_82520_(x, y, z), aspect.color());
            });
        }
    }
}
