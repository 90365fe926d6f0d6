/*
 * For golems with a LIQUID core, draws a bucket mesh through EldritchMeshes. When the golem holds
 * fluid, it then adds one tinted quad from the fluid's still texture. The quad is offset further
 * along z the fuller the fluid is against the carry limit. The fluid transforms are added after
 * the bucket's, so the quad inherits the bucket's scale, offset and rotation. Everything sits
 * between m_85836_ and m_85849_.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidStack;

import vellenix.content.GolemCoreType;
import vellenix.content.GolemEntity;

/**
 * Draws the liquid-core golem's bucket plus the fluid inside, with the fluid
 * surface raised according to how full the bucket is.
 */
public class GolemBucketRenderer {

    /**
     * Used only for the bucket mesh; the fluid quad samples the block atlas instead.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/bucket.png");

    /** Draws the bucket and fluid into the current transform. */
    public static void render(GolemEntity golem, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Other cores return before the first pose change, so there is nothing to undo.
        if (golem.configuration().core() != GolemCoreType.LIQUID) return;

        poseStack.m_85836_();
        poseStack.m_85841_(0.4F, 0.4F, 0.4F);
        poseStack.m_85837_(0.0, 3.0, -1.1);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        EldritchMeshes.draw("golem_bucket", "Bucket", poseStack, buffers, RenderType.m_110458_(TEXTURE),
                light, OverlayTexture.f_118083_, 1.0F);
        FluidStack fluid = golem.fluid();
        if (!fluid.isEmpty()) {
            // Dividing by the larger of the amount and the limit keeps fill at or below 1, even
            // past the limit or with a zero limit. Example: 250 of a 1000 limit gives 0.25; 500
            // with a limit of 0 gives 1.
            float fill = (float) fluid.getAmount() / Math.max(fluid.getAmount(), golem.configuration().fluidCarryLimit());
            // The offset runs from 0.2 to 1.0; fill 0.25 gives 0.2 + 0.2 = 0.4.
            poseStack.m_85837_(0.0, 0.0, 0.2 + 0.8 * fill);
            poseStack.m_85841_(0.8F, 0.8F, 0.8F);
            IClientFluidTypeExtensions fluidType = IClientFluidTypeExtensions.of(fluid.getFluid());
            TextureAtlasSprite sprite = Minecraft.m_91087_()
                    .m_91258_(TextureAtlas.f_118259_)
                    .apply(fluidType.getStillTexture(fluid));
            // Full sky light, block light raised to the fluid's own light level.
            int fluidLight = Math.max(light, 0xf00000 | fluid.getFluid().getFluidType().getLightLevel(fluid) << 4);
            // The tint is split as packed ARGB, and >>> keeps alpha positive. Example: 0x80FF0000
            // gives red 1, green 0, blue 0 and alpha 128/255, about 0.5.
            int tint = fluidType.getTintColor(fluid);
            ClientFocusEffects.quad(buffers.m_6299_(TCRenderTypes.sharpTranslucent(TextureAtlas.f_118259_)),
                    poseStack.m_85850_().m_252922_(), 0.5F,
                    sprite.m_118409_(), sprite.m_118411_(), sprite.m_118410_(), sprite.m_118412_(),
                    (tint >> 16 & 0xFF) / 255.0F, (tint >> 8 & 0xFF) / 255.0F, (tint & 0xFF) / 255.0F, (tint >>> 24) / 255.0F,
                    fluidLight);
        }
        poseStack.m_85849_();
    }

    private GolemBucketRenderer() {
    }
}
