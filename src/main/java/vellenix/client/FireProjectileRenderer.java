/*
 * Renders ember and orb projectiles as a single camera-facing square cut from a particle sheet.
 * The ember grows and steps through frames as it nears its duration, while the orb cycles through
 * four frames at a fixed size.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import vellenix.content.EmberEntity;

public class FireProjectileRenderer<T extends Entity> extends EntityRenderer<T> {
    private static final ResourceLocation EMBER = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
    private static final ResourceLocation ORB = ResourceLocation.parse("thaumcraft:textures/misc/particles2.png");

    public FireProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The inherited field is zeroed when the renderer is created, before any projectile is
        // drawn.
        f_114477_ = 0;
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return entity instanceof EmberEntity ? EMBER : ORB;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        boolean ember = entity instanceof EmberEntity;
        // For an ember, age is the fraction of its duration that has passed; for an orb it stays
        // 0.
        float age = ember ? entity.f_19797_ / (float)((EmberEntity)entity).duration() : 0;
        float scale = ember ? 0.25F + age : 0.7F;
        // Each frame is a 1/16 cell: an ember halfway through its life uses column 7 + 4 = 11 at
        // scale 0.75, and an orb cycles through columns 0 to 3.
        float u = ember ? (7 + (int)(8 * age)) / 16F : entity.f_19797_ % 4 / 16F;
        float v = ember ? 9 / 16F : 13 / 16F;
        // Pushing the pose keeps the rotation and scale from leaking into later rendering; they
        // are popped after the quad.
        pose.m_85836_();
        // Billboard facing the camera
        pose.m_252781_(f_114476_.m_253208_());
        pose.m_85841_(scale, scale, scale);
        RenderType type = ember ? TCRenderTypes.runes(EMBER) : TCRenderTypes.softTranslucent(ORB);
        ClientFocusEffects.quad(buffers.m_6299_(type), pose.m_85850_().m_252922_(), 0.5F, u, v, u + 1 / 16F, v + 1 / 16F, 1, 1, 1, ember ? 0.9F : 0.8F, 0xDC);
        pose.m_85849_();
    }
}
