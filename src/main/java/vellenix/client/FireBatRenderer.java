/*
 * Draws the fire bat with FireBatModel, picking the texture and size from the entity's flags,
 * adding a vertical offset for hanging or bobbing, and ignoring world light.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import vellenix.content.FireBatEntity;

public class FireBatRenderer extends MobRenderer<FireBatEntity, FireBatModel> {
    private static final ResourceLocation FIRE = ResourceLocation.parse("thaumcraft:textures/models/firebat.png");
    private static final ResourceLocation VAMPIRE = ResourceLocation.parse("thaumcraft:textures/models/vampirebat.png");

    public FireBatRenderer(EntityRendererProvider.Context context) {
        // 0.25 is the shadow radius passed to the mob renderer.
        super(context, new FireBatModel(context.m_174023_(FireBatModel.LAYER)), 0.25F);
    }

    @Override
    public ResourceLocation m_5478_(FireBatEntity bat) {
        return bat.vampire() ? VAMPIRE : FIRE;
    }

    @Override
    protected void m_7546_(FireBatEntity bat, PoseStack pose, float partialTick) {
        // Devil and vampire bats are drawn at 0.6 scale and others at 0.35.
        float scale = bat.devil() || bat.vampire() ? 0.6F : 0.35F;
        pose.m_85841_(scale, scale, scale);
    }

    @Override
    protected void m_7523_(FireBatEntity bat, PoseStack pose, float ageInTicks, float yaw, float partialTick) {
        // A hanging bat drops 0.1, and a flying one bobs up to 0.1 either way with age; the shift
        // is applied before the inherited rotations.
        pose.m_85837_(0, bat.hanging() ? -0.1D : Mth.m_14089_(ageInTicks * 0.3F) * 0.1D, 0);
        super.m_7523_(bat, pose, ageInTicks, yaw, partialTick);
    }

    // Always rendered at full brightness
    @Override
    public void m_7392_(FireBatEntity bat, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Packed light with block and sky both at 15.
        super.m_7392_(bat, yaw, partialTick, pose, buffers, 0xF000F0);
    }
}
