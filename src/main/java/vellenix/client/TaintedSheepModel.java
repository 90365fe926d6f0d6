/*
 * Builds a sheep body in code, either plain or as an inflated fleece shell whose head and leg
 * boxes are sized differently. On each frame, m_6839_ reads the grazing height and angle from the
 * entity, places the head and stores the angle in headAngle. m_6973_ then applies that stored
 * angle along with yaw and leg swing, so the angle it uses is whatever the last m_6839_ call left.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

import vellenix.content.TaintedAnimalEntity;

class TaintedSheepModel extends EntityModel<TaintedAnimalEntity> {
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart[] legs = new ModelPart[4];
    private float headAngle;

    TaintedSheepModel(boolean fleece) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();
        parts.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-3.0F, -4.0F, fleece ? -4.0F : -6.0F, 6.0F, 6.0F, fleece ? 6.0F : 8.0F, new CubeDeformation(fleece ? 0.6F : 0.0F)), PartPose.m_171419_(0.0F, 6.0F, -8.0F));
        parts.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(28, 8).m_171488_(-4.0F, -10.0F, -7.0F, 8.0F, 16.0F, 6.0F, new CubeDeformation(fleece ? 1.75F : 0.0F)), PartPose.m_171423_(0.0F, 5.0F, 2.0F, (float) Math.PI / 2.0F, 0.0F, 0.0F));
        // Leg i is posed at x -3 for even i and 3 for odd i, and at z 7 for i below 2 and -5
        // otherwise: leg0 (-3,7), leg1 (3,7), leg2 (-3,-5), leg3 (3,-5).
        for (int i = 0; i < legs.length; i++) parts.m_171599_("leg" + i, CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, fleece ? 6.0F : 12.0F, 4.0F, new CubeDeformation(fleece ? 0.5F : 0.0F)), PartPose.m_171419_(i % 2 == 0 ? -3.0F : 3.0F, 12.0F, i < 2 ? 7.0F : -5.0F));
        root = LayerDefinition.m_171565_(mesh, 64, 32).m_171564_();
        head = root.m_171324_("head");
        for (int i = 0; i < legs.length; i++) legs[i] = root.m_171324_("leg" + i);
    }

    @Override
    public void m_6839_(TaintedAnimalEntity entity, float limbSwing, float limbSwingAmount, float partialTick) {
        // A grazing height of 0 sets head.f_104201_ to 6, and a height of 1 sets it to 15.
        head.f_104201_ = 6.0F + 9.0F * entity.grazingHeadHeight(partialTick);
        headAngle = entity.grazingHeadAngle(partialTick);
    }

    @Override
    public void m_6973_(TaintedAnimalEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.f_104203_ = headAngle;
        // 0.017453292 is pi/180, so a 90 degree yaw becomes about 1.571 radians.
        head.f_104204_ = netHeadYaw * 0.017453292F;
        for (int i = 0; i < legs.length; i++) {
            // Legs 1 and 2 get pi added to their phase, so the diagonal legs 0 and 3 share one
            // phase and legs 1 and 2 share the other; a limbSwingAmount of 0 gives 0 for every
            // leg.
            legs[i].f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + (i == 1 || i == 2 ? (float) Math.PI : 0.0F)) * 1.4F * limbSwingAmount;
        }
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        root.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
    }
}
