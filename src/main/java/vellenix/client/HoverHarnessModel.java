package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.ForgeHooksClient;

/**
 * Chest-only harness: straps, a back pack with two thrusters, and shoulder pads, on the 64x32
 * hoverharness.png sheet. The model's own parts only carry the wearer's pose; drawing uses the
 * shared geometry, which a resource reload drops and the next draw bakes again.
 */
public class HoverHarnessModel extends HumanoidModel<LivingEntity> {
    /**
     * Shared by every instance. It is null after reload until the next draw.
     */
    private static ModelPart geometry;

    public HoverHarnessModel() {
        // The superclass gets its own baked copy, which only carries pose and visibility.
        super(bake());
    }

    public static void reload() {
        geometry = null;
    }

    /** Copies the wearer's pose from the vanilla model and shows only the body and arms. */
    public void prepare(LivingEntity wearer, HumanoidModel<?> original) {
        ForgeHooksClient.copyModelProperties(original, this);
        // Hides every part first so that only the body and arms end up visible.
        m_8009_(false);
        f_102810_.f_104207_ = f_102811_.f_104207_ = f_102812_.f_104207_ = true;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
            float r, float g, float b, float a) {
        // Bakes again lazily after a resource reload cleared the geometry.
        if (geometry == null) geometry = bake();
        pose.m_85836_();
        // Baby wearers get the body at half size, dropped 1.5 units, as vanilla draws their bodies.
        if (f_102610_) {
            pose.m_85841_(0.5F, 0.5F, 0.5F);
            pose.m_85837_(0, 1.5, 0);
        }
        // These names must match the part names in bake, in the same order as posed.
        String[] names = {"body", "right_arm", "left_arm"};
        ModelPart[] posed = {f_102810_, f_102811_, f_102812_};
        for (int i = 0; i < names.length; i++) {
            ModelPart part = geometry.m_171324_(names[i]);
            // Copies pose and visibility from the posed part onto the shared part right before
            // drawing it.
            part.m_104315_(posed[i]);
            part.f_104207_ = posed[i].f_104207_;
            part.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        }
        pose.m_85849_();
    }

    private static ModelPart bake() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // HumanoidModel needs all seven parts; head, hat and legs stay empty.
        for (String name : new String[] {"head", "hat", "right_leg", "left_leg"}) {
            root.m_171599_(name, CubeListBuilder.m_171558_(), PartPose.f_171404_);
        }
        root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4.5F, 0, -2.5F, 9, 10, 5)
                .m_171514_(28, 0).m_171481_(-3.5F, 1, 2.5F, 7, 8, 3)
                .m_171514_(48, 0).m_171481_(-5.5F, 6, 3, 2, 5, 2)
                .m_171514_(48, 0).m_171480_().m_171481_(3.5F, 6, 3, 2, 5, 2), PartPose.f_171404_);
        // Shoulder pads pivot at the shoulder joints, like the vanilla arms.
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(0, 16)
                .m_171481_(-3.5F, -2.5F, -2.5F, 5, 4, 5), PartPose.m_171419_(-5, 2, 0));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171480_()
                .m_171481_(-1.5F, -2.5F, -2.5F, 5, 4, 5), PartPose.m_171419_(5, 2, 0));
        // The sheet is 64x32; a different hoverharness.png size would need these numbers changed.
        return LayerDefinition.m_171565_(mesh, 64, 32).m_171564_();
    }
}
