/*
 * Draws the fishing-rod texture for FISH-core golems only, using GolemBadges.plate. The plate is
 * tilted about Axis.f_252529_ by an angle taken from the model's right_arm part, so the rod
 * follows the arm's swing. All transforms sit between m_85836_ and m_85849_.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.GolemCoreType;
import vellenix.content.GolemEntity;

/**
 * Draws the fish-core golem's rod, following the right arm's swing, as a
 * plate built by {@link GolemBadges#plate}.
 */
public class GolemFishingRodRenderer {

    private static final ResourceLocation TEXTURE = ResourceLocation.parse("minecraft:textures/item/fishing_rod.png");

    /** Draws the rod into the current transform. */
    public static void render(GolemEntity golem, GolemModel model, PoseStack poseStack, MultiBufferSource buffers, int light) {
        if (golem.configuration().core() != GolemCoreType.FISH) return;

        poseStack.m_85836_();
        // The angle is 5 degrees plus half the arm's f_104203_ converted to degrees. So 0 gives 5
        // degrees, π/2 gives 50 and -1.0 gives about -23.6.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(
                5.0F + 90.0F * model.m_142109_().m_171324_("right_arm").f_104203_ / (float) Math.PI));
        poseStack.m_85837_(-0.26875, 1.6, -0.53);
        poseStack.m_252781_(Axis.f_252392_.m_252977_(90.0F));
        poseStack.m_252781_(Axis.f_252393_.m_252977_(30.0F));
        poseStack.m_85841_(0.66F, -0.66F, 0.66F);
        GolemBadges.plate(poseStack, buffers.m_6299_(RenderType.m_110458_(TEXTURE)), light, 0.0625F, 16);
        poseStack.m_85849_();
    }

    private GolemFishingRodRenderer() {
    }
}
