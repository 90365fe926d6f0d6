/*
 * Builds three ModelPart trees in the constructor: the single table, the research table, and the
 * scroll made of a tube and a ribbon. Each tree comes from its own MeshDefinition and is finished
 * with LayerDefinition.m_171565_ and m_171564_. The three fields are final, so the geometry of a
 * TableModels instance is fixed once it is built.
 */
package vellenix.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

class TableModels {
    final ModelPart single, research, scroll;

    TableModels() {
        {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.m_171576_();
            // In the single table, top, legs and bar are separate named children of the root, all
            // with pose PartPose.f_171404_.
            root.m_171599_("top", CubeListBuilder.m_171558_()
                            .m_171514_(0, 0).m_171481_(-8, 0, -8, 16, 4, 16),
                    PartPose.f_171404_);
            // Both leg boxes use the same m_171514_(0, 20) values and differ only in their first
            // coordinate, 2 versus -6.
            root.m_171599_("legs", CubeListBuilder.m_171558_()
                            .m_171514_(0, 20).m_171481_(2, 4, -2, 4, 8, 4)
                            .m_171514_(0, 20).m_171481_(-6, 4, -2, 4, 8, 4),
                    PartPose.f_171404_);
            root.m_171599_("bar", CubeListBuilder.m_171558_()
                            .m_171514_(16, 20).m_171481_(-8, 12, -4, 16, 4, 8),
                    PartPose.f_171404_);
            // single passes 64, 32 to m_171565_, where research and scroll both pass 128, 64.
            single = LayerDefinition.m_171565_(mesh, 64, 32).m_171564_();
        }
        {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.m_171576_();
            // The research table puts top, legs and bar into one child named body; only the
            // inkwell is a separate child.
            CubeListBuilder builder = CubeListBuilder.m_171558_()
                    .m_171514_(0, 0).m_171481_(-8, 0, -8, 32, 4, 16);
            // The nested loop adds four legs at the x, z pairs (-6, -6), (-6, 2), (18, -6) and
            // (18, 2), all with m_171514_(0, 24) and the same trailing 4, 12, 4.
            for (float x : new float[]{-6, 18}) for (float z : new float[]{-6, 2})
                builder.m_171514_(0, 24).m_171481_(x, 4, z, 4, 12, 4);
            builder.m_171514_(24, 24).m_171481_(-4, 10, -2, 24, 4, 4);
            root.m_171599_("body", builder, PartPose.f_171404_);
            root.m_171599_("inkwell", CubeListBuilder.m_171558_()
                            .m_171514_(0, 44).m_171481_(-6, -2, 3, 3, 2, 3),
                    PartPose.f_171404_);
            research = LayerDefinition.m_171565_(mesh, 128, 64).m_171564_();
        }
        {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.m_171576_();
            // the y rotation is given directly in radians
            root.m_171599_("tube", CubeListBuilder.m_171558_()
                            .m_171514_(0, 0).m_171481_(-21, -0.5F, -8, 8, 2, 2),
                    PartPose.m_171423_(-2, -2, 2,
                            0, 10f, 0));
            root.m_171599_("ribbon", CubeListBuilder.m_171558_()
                            .m_171514_(0, 4).m_171481_(-15.1f, -.275f, -6.75f, 1, 2, 2),
                    PartPose.m_171423_(-2, -2, 2,
                            0, 10f, 0));
            scroll = LayerDefinition.m_171565_(mesh, 128, 64).m_171564_();
        }
    }
}
