/*
 * Draws the cultist portal as one textured quad turned to face the camera, animated through a
 * 16-frame texture strip. Its horizontal spread grows with the entity's age up to 50 ticks and
 * pulses on the two timers f_20916_ and pulse(). Lost health makes the quad shrink and flicker
 * faster.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import vellenix.content.CultistPortalEntity;

public class CultistPortalRenderer extends EntityRenderer<CultistPortalEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.parse("thaumcraft:textures/misc/cultist_portal.png");

    public CultistPortalRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.1F;
        this.f_114478_ = 0.5F;
    }

    @Override
    public ResourceLocation m_5478_(CultistPortalEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(CultistPortalEntity portal, float yaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        float width = 1.5F;
        // Horizontal extent ramps from 0 to 50 over the first 50 ticks and then holds; the int
        // cast makes it grow in whole steps.
        int distance = (int) Math.min(50.0F, portal.f_19797_ + partial);
        // At f_20916_ 1, the pulse is sin(0.4pi), about 0.95. Width becomes about 1.26, and
        // distance 50 becomes 55 after truncation.
        if (portal.f_20916_ > 0) {
            double pulse = Math.sin(portal.f_20916_ * Math.PI / 2.5D);
            width = (float) (width - pulse / 4.0D);
            distance = (int) (distance + 6.0D * pulse);
        }
        // Uses a slower period than f_20916_ and twice its horizontal kick, and it widens the quad
        // instead of narrowing it.
        if (portal.pulse() > 0) {
            double pulse = Math.sin(portal.pulse() * Math.PI / 5.0D);
            width = (float) (width + pulse / 4.0D);
            distance = (int) (distance + 12.0D * pulse);
        }

        float wobble = distance / 50.0F * 1.3F;
        // lostHealth runs from 0 at full health to 1/3 at zero health. The divisors 5-12x and
        // 6-15x then fall toward 1, which speeds up the flicker.
        float lostHealth = (1.0F - portal.m_21223_() / portal.m_21233_()) / 3.0F;
        float innerPulse = (float) Math.sin(portal.f_19797_ / (5.0F - 12.0F * lostHealth)) * lostHealth + lostHealth;
        float outerPulse = (float) Math.sin(portal.f_19797_ / (6.0F - 15.0F * lostHealth)) * lostHealth + lostHealth;
        width -= innerPulse / 4.0F;
        wobble -= outerPulse / 3.0F;
        // innerPulse lies between 0 and twice lostHealth, at most 2/3, so alpha never drops below
        // 1/3.
        float alpha = 1.0F - innerPulse;

        // Counts frames down from 15 to 0, one step per 50 ms of wall time, independent of ticks.
        // Each frame is 1/16 of the first texture coordinate.
        int frame = 15 - (int) (System.nanoTime() / 50000000L % 16L);
        float v0 = frame / 16.0F;
        float v1 = v0 + 0.0625F;
        VertexConsumer vertices = buffers.m_6299_(TCRenderTypes.worldTranslucent(TEXTURE));
        Matrix4f matrix = pose.m_85850_().m_252922_();
        float[][] corners = {{-1.0F, -1.0F, v1, 0.0F}, {-1.0F, 1.0F, v1, 1.0F},
                {1.0F, 1.0F, v0, 1.0F}, {1.0F, -1.0F, v0, 0.0F}};
        for (float[] corner : corners) {
            // Each unit corner is rotated by the orientation from f_114476_ so the quad faces the
            // viewer. x and z are then scaled by wobble and y by width around half the entity
            // height, with a fixed light value instead of the light argument.
            Vector3f position = new Vector3f(corner[0], corner[1], 0.0F).rotate(f_114476_.m_253208_());
            vertices.m_252986_(matrix, position.x * wobble, portal.m_20206_() / 2.0F + position.y * width,
                    position.z * wobble).m_85950_(1.0F, 1.0F, 1.0F, alpha).m_7421_(corner[2], corner[3])
                    .m_85969_(220).m_5752_();
        }
    }
}
