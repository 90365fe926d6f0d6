package vellenix.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Code-built parts of the arcane bore, all on the 64x64 bore.png sheet. They need no renderer
 * context, so the item renderer can build a bore renderer without one. Units are 1/16 block and
 * y points up, as the block entity renderers draw them without a flip.
 */
public final class ArcaneBoreModels {
    private ArcaneBoreModels() {}

    /** Base block: a foot plate, a column and a top plate, from the block bottom up. */
    public static ModelPart base() {
        // Heights 4, 8 and 4 stack to 16 units, one block. The column spans y 4 to 12 and is half
        // the plate width.
        return bake(CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-8, 0, -8, 16, 4, 16)
                .m_171514_(0, 20).m_171481_(-4, 4, -4, 8, 8, 8)
                .m_171514_(0, 36).m_171481_(-6, 12, -6, 12, 4, 12));
    }

    /** Pipe from the column towards the east face; the renderer turns it to the output side. */
    public static ModelPart connector() {
        // Spans x 4 to 8: from the column's side face, which is 4 from centre, to the block edge.
        return bake(CubeListBuilder.m_171558_().m_171514_(32, 20).m_171481_(4, 5, -3, 4, 6, 6));
    }

    /** Turntable on the mount with two uprights that carry the barrel, from the block bottom up. */
    public static ModelPart carriage() {
        // The turntable is 2 units high, so the uprights run from y 2 to 10 at x -7 to -5 and 5 to
        // 7.
        return bake(CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-6, 0, -6, 12, 2, 12)
                .m_171514_(48, 0).m_171481_(-7, 2, -2, 2, 8, 4)
                .m_171514_(48, 0).m_171481_(5, 2, -2, 2, 8, 4));
    }

    /** Axle through the uprights, one block long from its origin. */
    public static ModelPart barrel() {
        // 16 units long, one block.
        return bake(CubeListBuilder.m_171558_().m_171514_(0, 48).m_171481_(-2, 0, -2, 4, 16, 4));
    }

    /**
     * Head hanging down from the block top to just below the centre, where the vortex spins. The
     * "focus" child sits on top and is shown only while an excavation focus is fitted.
     */
    public static ModelPart emitter() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The head spans y -8 to -2 and the flange above it spans -11 to -8.
        root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(16, 48).m_171481_(-4, -8, -4, 8, 6, 8)
                .m_171514_(0, 20).m_171481_(-5, -11, -5, 10, 3, 10), PartPose.f_171404_);
        // Spans y -2 to 0, directly above the head's top at -2.
        root.m_171599_("focus", CubeListBuilder.m_171558_().m_171514_(48, 12).m_171481_(-2, -2, -2, 4, 2, 4), PartPose.f_171404_);
        // The 64 by 64 size must match the bore.png sheet, or every texture offset maps to the
        // wrong place.
        return LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
    }

    /**
     * Wraps the cubes in a single "main" child with the zero pose, on the same 64 by 64 sheet.
     */
    private static ModelPart bake(CubeListBuilder cubes) {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("main", cubes, PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
    }
}
