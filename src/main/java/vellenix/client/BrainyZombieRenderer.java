/*
 * Renders brainy zombies as humanoids whose set-up step adds a shared arm animation after the base
 * pose. Each frame picks one of two models by the entity's villager flag. One is the constructor's
 * model; the other is a variant with a taller head and a nose box, built lazily on first render
 * and then reused. The texture is chosen by the same flag. Armour comes from a layer built on
 * cultist models, giants are scaled by their anger value, and curing makes the overridden boolean
 * check true.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.AnimationUtils;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.BrainyZombieEntity;
import vellenix.content.GiantBrainyZombieEntity;

public class BrainyZombieRenderer<T extends BrainyZombieEntity> extends HumanoidMobRenderer<T, HumanoidModel<T>> {

    /**
     * Both are null until the first render; normal then holds the model passed to the constructor.
     */
    private HumanoidModel<T> normal;
    private HumanoidModel<T> villagerModel;

    public BrainyZombieRenderer(EntityRendererProvider.Context pContext) {
        // The default model is the standard humanoid mesh on a 64x64 texture, with its set-up step
        // extended to apply the arm animation after the base pose.
        super(pContext, new HumanoidModel<>(LayerDefinition.m_171565_(
                HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0), 64, 64)
                .m_171564_()) {
            @Override
            public void m_6973_(T zombie, float walk, float amount, float age, float yaw, float pitch) {
                super.m_6973_(zombie, walk, amount, age, yaw, pitch);
                AnimationUtils.m_102102_(f_102812_, f_102811_, false, f_102608_, age);
            }
        }, 0.5F);
        // Inner and outer armour models come from CultistRenderer at sizes 0.5 and 1; the raw cast
        // lets the layer's generic types fit this renderer.
        m_115326_((RenderLayer) new HumanoidArmorLayer(this, CultistRenderer.model(0.5F), CultistRenderer.model(1), pContext.m_266367_()));
    }

    @Override
    public void m_7392_(T zombie, float yaw, float pt, PoseStack pose, MultiBufferSource buffers, int light) {
        // The first render captures the current model as normal and builds the villager variant
        // once; later frames skip this block.
        if (normal == null) {
            normal = m_7200_();
            MeshDefinition humanoid = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0);
            PartDefinition root = humanoid.m_171576_();
            // Replaces the head with a box 10 high, spanning y -10 to 0. The 2x4x2 nose then sits
            // at z -6 to -4 and, after its -2 offset, y -3 to 1.
            PartDefinition head = root.m_171599_(
                    "head",
                    CubeListBuilder.m_171558_().m_171514_(0, 0)
                            .m_171481_(-4.0F, -10.0F, -4.0F, 8.0F, 10.0F, 8.0F),
                    PartPose.f_171404_
            );
            head.m_171599_(
                    "nose",
                    CubeListBuilder.m_171558_().m_171514_(24, 0)
                            .m_171481_(-1.0F, -1.0F, -6.0F, 2.0F, 4.0F, 2.0F),
                    PartPose.m_171419_(0.0F, -2.0F, 0.0F)
            );
            // The variant uses the same arm animation override, so swapping models does not change
            // the pose.
            villagerModel = new HumanoidModel<>(LayerDefinition.m_171565_(humanoid, 64, 64).m_171564_()) {
                @Override
                public void m_6973_(T zombie, float walk, float amount, float age, float headYaw, float pitch) {
                    super.m_6973_(zombie, walk, amount, age, headYaw, pitch);
                    AnimationUtils.m_102102_(f_102812_, f_102811_, false, f_102608_, age);
                }
            };
        }
        // One renderer serves every zombie, so the shared model field is reassigned each frame
        // before the base render.
        f_115290_ = zombie.villager() ? villagerModel : normal;
        super.m_7392_(zombie, yaw, pt, pose, buffers, light);
    }

    @Override
    protected boolean m_5936_(T zombie) {
        // Curing makes this true even when the base condition is false.
        return zombie.curing() || super.m_5936_(zombie);
    }

    @Override
    protected void m_7546_(T zombie, PoseStack pose, float pt) {
        // Only giants are scaled, uniformly by anger(): 1 keeps normal size and 2 doubles it.
        // Other zombies get no scaling, since the base method is not called.
        if (zombie instanceof GiantBrainyZombieEntity giant) {
            pose.m_85841_(giant.anger(), giant.anger(), giant.anger());
        }
    }

    @Override
    public ResourceLocation m_5478_(T zombie) {
        // Follows the same villager flag as the model swap, so texture and model always agree.
        return ResourceLocation.parse(zombie.villager() ? "thaumcraft:textures/models/bzombievil.png" : "thaumcraft:textures/models/bzombie.png");
    }
}
