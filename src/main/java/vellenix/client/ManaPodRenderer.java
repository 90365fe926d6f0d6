/*
 * Draws a growing pod block entity as up to two tinted cube models whose size, tint and light
 * value all follow the block state's AGE, read fresh each frame. Below age 2 nothing is drawn.
 * From age 3 an inner core is drawn as well, and it pulses with the local player's tick count,
 * offset per pod by its hash code. At every drawn age an outer shell is drawn, and its tint blends
 * from a fixed teal toward the pod's aspect color as the pod ages.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import vellenix.content.ManaPodBlock;
import vellenix.content.ManaPodBlockEntity;

public class ManaPodRenderer implements BlockEntityRenderer<ManaPodBlockEntity> {
    private static final ResourceLocation CORE = ResourceLocation.parse("thaumcraft:textures/models/manapod_0.png");
    private static final ResourceLocation SHELL = ResourceLocation.parse("thaumcraft:textures/models/manapod_2.png");
    /**
     * Both models are built once per renderer instance: the core from (-2, 4, 5) and the shell
     * from (-3.5, 7, 9).
     */
    private final ModelPart core = part(-2,4,5), shell = part(-3.5f,7,9);

    public ManaPodRenderer(BlockEntityRendererProvider.Context c) {}

    /**
     * Builds a model holding a single cube part named "pod" on a 32x32 texture layout, with zero
     * pose. inset fills the first and third box arguments, and the other two parameters fill the
     * rest.
     */
    private static ModelPart part(float inset, int rgb, int alpha) {
        MeshDefinition m = new MeshDefinition();
        m.m_171576_().m_171599_("pod", CubeListBuilder.m_171558_().m_171514_(0,0)
                        .m_171481_(inset,0,inset,rgb,alpha,rgb), PartPose.f_171404_);
        return LayerDefinition.m_171565_(m,32,32).m_171564_();
    }

    @Override
    public void m_6922_(ManaPodBlockEntity pod, float pt, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        int age = pod.m_58900_().m_61143_(ManaPodBlock.AGE);
        if (age < 2) return;
        // Base tint (37, 157, 117) is used as is when the pod has no aspect.
        float r = 37 / 255f, g = 157 / 255f, b = 117 / 255f;
        if (pod.aspect() != null) {
            int rgb = pod.aspect().color();
            // Unpacks a 0xRRGGBB integer into 0..1 channels.
            float pr = ((rgb >> 16) & 255) / 255f, pg = ((rgb >> 8) & 255) / 255f, pb = (rgb & 255) / 255f;
            if (age == 7) { r = pr; g = pg; b = pb; }
            else {
                // Weighted average with weight 1 on the base and age-2 on the aspect, so age 2
                // gives pure base. For example, age 4 gives r = (37/255 + 2*pr) / 3. Age 7 skips
                // the average and uses the aspect color directly.
                int samples = age - 2;
                r = (r + pr * samples) / (samples + 1);
                g = (g + pg * samples) / (samples + 1);
                b = (b + pb * samples) / (samples + 1);
            }
        }
        pose.m_85836_();
        pose.m_85837_(0.5,0.75,0.5);
        // The pose is moved to the block's horizontal center, 0.75 up, and turned 180 degrees
        // before either part is scaled.
        pose.m_252781_(Axis.f_252529_.m_252977_(180));
        // At age 2 the shell keeps the light value passed in. Above age 2, both parts use the
        // computed value.
        int fullbright = light;
        if (age > 2) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // f swings between 0.8 and 1.0. A null player counts as tick 0. Because hashCode % 100
            // can be negative, the per-pod offset ranges from -99 to 99.
            float f = Mth.m_14031_(((player == null ? 0 : player.f_19797_) + pod.hashCode() % 100) / 8f) * 0.1f + 0.9f;
            // For example, age 5 with f = 1 gives 50 + 150 = 200.
            fullbright = age * 10 + (int) (150 * f);
            pose.m_85836_();
            pose.m_85837_(0,0.1,0);
            // The core shifts 0.1 more and scales by 0.125*age*f. At age 5 and f = 1 that is
            // 0.625.
            pose.m_85841_(0.125f*age*f, 0.125f*age*f, 0.125f*age*f);
            core.m_104306_(pose, buffer.m_6299_(RenderType.m_110473_(CORE)), fullbright, overlay,1,1,1,1);
            pose.m_85849_();
        }
        // The shell scale is 0.15*age with no pulse, and the shell is drawn at alpha 0.9 with the
        // blended tint.
        pose.m_85841_(0.15f*age,0.15f*age,0.15f*age);
        shell.m_104306_(pose, buffer.m_6299_(RenderType.m_110473_(SHELL)), fullbright, overlay,r,g,b,0.9f);
        pose.m_85849_();
    }
}
