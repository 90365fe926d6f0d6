/*
 * For every core except LIQUID, and only while f_20919_ is 0, draws the golem's carried stack. An
 * ESSENTIA golem carrying nothing gets a new filled-jar stack instead, tagged with its essentia
 * scaled against its carry limit. Jars are placed and sized from an arm angle and drawn by
 * EssentiaJarRenderer. Other items go through the item renderer, positioned as a block, a layered
 * model or a flat item; turnFlatItem supplies the flat item's orientation.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.content.EssentiaJarItem;
import vellenix.content.GolemCoreType;
import vellenix.content.GolemEntity;
import vellenix.content.TCItems;

/**
 * Draws whatever the golem currently carries: essentia jars render through
 * the jar item renderer, everything else renders as its baked item model.
 */
public class GolemCarriedItemRenderer {

    /** Draws the carried stack into the current transform. */
    public static void render(GolemEntity golem, PoseStack poseStack, MultiBufferSource buffers, int light) {
        GolemCoreType core = golem.configuration().core();
        if (core == GolemCoreType.LIQUID || golem.f_20919_ != 0) return;

        ItemStack showing = golem.carried();
        if (showing.m_41619_() && core == GolemCoreType.ESSENTIA) {
            // An essentia golem shows a jar filled in proportion to the essentia it carries.
            showing = new ItemStack(TCItems.FILLED_ESSENTIA_JAR.get());
            // With no essentia or a zero amount, the jar stack gets no aspect data.
            if (golem.essentia() != null && golem.essentiaAmount() > 0) {
                // Scales the amount to a share of 64, truncated. Example: 16 essentia with a carry
                // limit of 32 gives 32.
                int fill = (int) (64.0F * golem.essentiaAmount() / golem.configuration().carryLimit());
                AspectNbt.write(showing.m_41784_(), new AspectAmounts().add(golem.essentia(), fill));
            }
        }
        // An empty stack ends here, before m_85836_, so no transform is left open.
        if (showing.m_41619_()) return;

        poseStack.m_85836_();
        poseStack.m_85841_(0.4F, 0.4F, 0.4F);
        Minecraft mc = Minecraft.m_91087_();
        boolean jar = showing.m_41720_() instanceof EssentiaJarItem;
        // Only the non-jar branch reads baked, for its block and layered checks.
        BakedModel baked = mc.m_91291_().m_174264_(showing, golem.m_9236_(), golem, golem.m_19879_());

        if (jar) {
            // Size and place the jar from the arm angle, which depends on the carry limit.
            double armUp = core == GolemCoreType.ESSENTIA
                    ? (1.0 - (0.5 + Math.min(64, golem.configuration().carryLimit()) / 128.0)) * Math.toRadians(25.0) : 0.0;
            // A fixed point 1.40625 out at 1 radian: armX is about 0.760 and armZ about -1.183.
            double armX = 1.40625 * Math.cos(1.0);
            double armZ = -1.40625 * Math.sin(1.0);
            double jarSize = 2.0 * (0.5 * Math.cos(armUp) - armX * Math.sin(armUp));
            float scale = (float) (jarSize / 0.625);
            poseStack.m_85837_(0.0, 1.875 + 0.625 * Math.sin(armUp) + armX * Math.cos(armUp), armZ);
            poseStack.m_85841_(scale, scale, scale);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
            // Shifts x and z by -0.5 after the flip, so the jar model is centred on the point
            // placed above.
            poseStack.m_85837_(-0.5, -0.4375, -0.5);
            EssentiaJarRenderer.itemRenderer()
                    .m_108829_(showing, ItemDisplayContext.NONE, poseStack, buffers, light, OverlayTexture.f_118083_);
        } else {
            boolean block = showing.m_41720_() instanceof BlockItem && baked.m_7539_();
            // Uses a fixed seed of 0, so the result of the check does not change between frames.
            boolean layered = baked.m_213637_(null, null, RandomSource.m_216335_(0L)).stream()
                    .anyMatch(quad -> quad.m_111305_() > 0);
            poseStack.m_85837_(block ? 0.0 : -0.5, 2.5, -1.25);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
            if (!block) {
                if (!layered) turnFlatItem(poseStack);
                poseStack.m_85837_(0.5, 0.5, 0.0);
            }
            mc.m_91291_().m_269128_(showing, ItemDisplayContext.NONE, light, OverlayTexture.f_118083_,
                    poseStack, buffers, golem.m_9236_(), golem.m_19879_());
        }
        poseStack.m_85849_();
    }

    /** Turns a flat item model into its carried orientation. */
    private static void turnFlatItem(PoseStack poseStack) {
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_252781_(Axis.f_252393_.m_252977_(335.0F));
        poseStack.m_252781_(Axis.f_252392_.m_252977_(50.0F));
    }

    private GolemCarriedItemRenderer() {
    }
}
