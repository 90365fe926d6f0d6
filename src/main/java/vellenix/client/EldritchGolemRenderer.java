/*
 * Draws the golem entity through the mob renderer with one fixed texture, a uniform size factor
 * and a render type chosen from the visibility flags.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.EldritchGolemEntity;

public class EldritchGolemRenderer extends MobRenderer<EldritchGolemEntity, EldritchGolemModel> {

    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/eldritch_golem.png");

    public EldritchGolemRenderer(EntityRendererProvider.Context context) {
        // The 0.5F is the shadow radius handed to the base mob renderer.
        super(context, new EldritchGolemModel(), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(EldritchGolemEntity pEntity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(EldritchGolemEntity pLivingEntity, PoseStack pMatrixStack, float pPartialTickTime) {
        float growingScale = 2.15f;
        // Every golem gets the same 2.15 factor on all three axes, whatever its state or the
        // partial tick.
        pMatrixStack.m_85841_(growingScale, growingScale, growingScale);
    }

    @Override
    protected RenderType m_7225_(EldritchGolemEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // Flags are checked in order: a visible or translucent body uses the first RenderType
        // factory, a glowing-only body uses the second, and otherwise null is returned.
        if (bodyVisible || translucent)
            return RenderType.m_110473_(TEXTURE);
        if (glowing)
            return RenderType.m_110491_(TEXTURE);
        return null;
    }
}
