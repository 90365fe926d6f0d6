/*
 * Draws an arcane workbench as a table model built once from cubes, plus a wand lying on top when
 * the block entity holds one, for both placed blocks and the item form. The static MODEL is shared
 * by every renderer instance and by the lazily created item renderer. renderTable wraps its own
 * transform in a push and pop, so callers can keep drawing afterwards in an unchanged pose. The
 * wand path reads slot 10 of the block entity and passes the drawing to WandRenderer, using the
 * player's tick count as animation time.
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
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.content.ArcaneWorkbenchBlockEntity;

public class ArcaneWorkbenchRenderer implements BlockEntityRenderer<ArcaneWorkbenchBlockEntity> {
    /**
     * Built once when the class loads, so all workbenches share one ModelPart; the 128x64 texture
     * size matches the UV offsets used in create.
     */
    private static final ModelPart MODEL = create();
    private static BlockEntityWithoutLevelRenderer itemRenderer;

    private static ModelPart create() {
        MeshDefinition mesh = new MeshDefinition();
        // Two slabs: the lower is 8 units tall from y 0 and the upper is 4 units tall from y 12,
        // leaving a gap from 8 to 12 that the legs fill.
        CubeListBuilder cubes = CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-8.0F, 0.0F, -8.0F, 16.0F, 8.0F, 16.0F)
                .m_171514_(0, 32).m_171481_(-8.0F, 12.0F, -8.0F, 16.0F, 4.0F, 16.0F);
        // Four 4x4x4 legs, one for each pairing of x and z in {-7, 3}; for example x = -7 spans -7
        // to -3 and x = 3 spans 3 to 7, so each leg sits 1 unit in from the 16-wide slab edge.
        for (int x : new int[]{-7, 3}) {
            for (int z : new int[]{-7, 3}) {
                cubes.m_171514_(72, 0).m_171481_(x, 8.0F, z, 4.0F, 4.0F, 4.0F);
            }
        }
        mesh.m_171576_().m_171599_("table", cubes, PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64).m_171564_();
    }

    /**
     * The context is not used because the model and texture are static.
     */
    public ArcaneWorkbenchRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(ArcaneWorkbenchBlockEntity table, float partialTick,
                        PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        renderTable(pose, buffers, light, overlay);
        // An empty slot 10 means only the table is drawn.
        ItemStack wand = table.m_8020_(10);
        if (wand.m_41619_()) return;
        pose.m_85836_();
        // The transforms are applied in this order to lay the wand flat across the tabletop, just
        // above height 1, turned 20 degrees, at half size.
        pose.m_85837_(0.65, 1.0625, 0.25);
        pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(20.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
        pose.m_85841_(0.5F, 0.5F, 0.5F);
        pose.m_252880_(0.0F, 1.0F, 0.0F);
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        // With no local player the animation time falls back to 0.
        WandRenderer.instance().renderModel(wand, pose, buffers, light, overlay,
                Minecraft.m_91087_().f_91074_ == null ? 0.0F : Minecraft.m_91087_().f_91074_.f_19797_);
        pose.m_85849_();
    }

    private static void renderTable(PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        renderTable(pose, buffers, light, overlay, ResourceLocation.parse("thaumcraft:textures/models/worktable.png"));
    }

    /**
     * The texture parameter lets other renderers in the package draw the same table geometry with
     * a different texture.
     */
    static void renderTable(PoseStack pose, MultiBufferSource buffers, int light, int overlay, ResourceLocation texture) {
        pose.m_85836_();
        // The model is moved to the block's x/z centre at height 1 and then flipped 180 degrees
        // about X. Model y then runs downward, so the model's y 0 to 16 (at 1/16 block per unit)
        // fills world height 1 down to 0.
        pose.m_85837_(0.5, 1.0, 0.5);
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        MODEL.m_104301_(pose, buffers.m_6299_(RenderType.m_110458_(texture)), light, overlay);
        pose.m_85849_();
    }

    /**
     * Created on the first request and reused afterwards. Its item draw ignores the stack and
     * display context and always draws the bare table with the default texture, never a wand.
     */
    public static BlockEntityWithoutLevelRenderer itemRenderer() {
        if (itemRenderer == null) {
            itemRenderer = new BlockEntityWithoutLevelRenderer(
                    Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_()) {
                @Override
                public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                                      MultiBufferSource buffers, int light, int overlay) {
                    ArcaneWorkbenchRenderer.renderTable(pose, buffers, light, overlay);
                }
            };
        }
        return itemRenderer;
    }
}
