/*
 * Renders cultists with a plain humanoid model, one skin texture and an armor layer, and scales
 * leaders up by a quarter. Ritualist clerics are lifted and bob above their position. The same
 * lift goes to CultistRitualBeam so the beam starts from the raised body.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Random;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;

import vellenix.content.CultistClericEntity;
import vellenix.content.CultistLeaderEntity;

public class CultistRenderer<T extends Monster> extends HumanoidMobRenderer<T, HumanoidModel<T>> {
    private static final ResourceLocation SKIN = ResourceLocation.parse("thaumcraft:textures/models/cultist.png");

    public CultistRenderer(EntityRendererProvider.Context context) {
        // The body model has no inflation; the armor layer uses 0.5 and 1.0 so both armor models
        // sit outside the body.
        super(context, model(0.0F), 0.5F);
        m_115326_((RenderLayer<T, HumanoidModel<T>>) new HumanoidArmorLayer<>(this, model(0.5F), model(1.0F),
                context.m_266367_()));
    }

    /**
     * Builds a new 64x32 humanoid model on each call, with every cube grown by the given
     * inflation.
     */
    static <T extends LivingEntity> HumanoidModel<T> model(float inflation) {
        return new HumanoidModel<>(LayerDefinition.m_171565_(
                HumanoidModel.m_170681_(new CubeDeformation(inflation), 0.0F), 64, 32).m_171564_());
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return SKIN;
    }

    @Override
    protected void m_7546_(T entity, PoseStack pose, float scale) {
        if (entity instanceof CultistLeaderEntity) {
            pose.m_85841_(1.25F, 1.25F, 1.25F);
        }
    }

    @Override
    public void m_7392_(T entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        // Seeding Random with the entity id gives each cleric a fixed phase offset from 0 to 999,
        // so clerics bob out of step with each other but each stays steady across frames. The lift
        // ranges from 0.11 to 0.31.
        float lift = entity instanceof CultistClericEntity cleric && cleric.ritualist()
                ? Mth.m_14031_((entity.f_19797_ + partial + new Random(entity.m_19879_()).nextInt(1000)) / 9.0F)
                        * 0.1F + 0.21F
                : 0.0F;
        // The lift is applied inside its own push/pop so only the body moves; the beam is drawn
        // after the pop and adds the lift itself.
        pose.m_85836_();
        pose.m_252880_(0.0F, lift, 0.0F);
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
        pose.m_85849_();
        // lift is nonzero exactly when the ritualist branch applied, since that branch never
        // yields less than 0.11.
        if (lift != 0.0F && entity instanceof CultistClericEntity cleric) {
            CultistRitualBeam.render(cleric, lift, partial, pose, buffers, light);
        }
    }
}
