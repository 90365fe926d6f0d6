/*
 * Defines the trunk's three-part layer (lid, knob and base on a 64×64 texture) and animates the
 * lid and knob together from the entity's lid value. The lid and knob pivots share y 7 and z 15,
 * so giving both the same X rotation keeps the knob with the lid as it opens.
 */
package vellenix.client;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

import vellenix.content.TravelingTrunkEntity;

public class TravelingTrunkModel extends HierarchicalModel<TravelingTrunkEntity> {
    /**
     * The model's own part tree, used for entity rendering and separate from any item renderer's
     * copy.
     */
    private final ModelPart root = create().m_171564_();

    public static LayerDefinition create() {
        var mesh = new MeshDefinition();
        var root = mesh.m_171576_();
        root.m_171599_("lid", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(0.0F, -5.0F, -14.0F, 14.0F, 5.0F, 14.0F), PartPose.m_171419_(1.0F, 7.0F, 15.0F));
        root.m_171599_("knob", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-1.0F, -2.0F, -15.0F, 2.0F, 4.0F, 1.0F), PartPose.m_171419_(8.0F, 7.0F, 15.0F));
        root.m_171599_("base", CubeListBuilder.m_171558_()
                .m_171514_(0, 19).m_171481_(0.0F, 0.0F, 0.0F, 14.0F, 10.0F, 14.0F), PartPose.m_171419_(1.0F, 6.0F, 1.0F));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    public ModelPart knob() {
        return root.m_171324_("knob");
    }

    @Override
    public void m_6973_(TravelingTrunkEntity entity, float walk, float amount, float age, float yaw, float pitch) {
        // closed is 1 - lid(), and the angle eases with a cube. lid 0 gives 0 and lid 1 gives
        // -π/2. For lid 0.5, closed is 0.5 and its cube 0.125, giving -0.875·π/2 ≈ -1.374 rad.
        float closed = 1.0F - entity.lid();
        float rotation = -(1.0F - closed * closed * closed) * 3.141593F / 2.0F;
        root.m_171324_("lid").f_104203_ = rotation;
        knob().f_104203_ = rotation;
    }
}
