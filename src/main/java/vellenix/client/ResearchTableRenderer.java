/*
 * Draws the research table and the items lying on it. The block-entity hook reads the part and
 * facing from the block state, checks slot 0 for scribing tools and takes slot 1 as the notes
 * stack, then calls the private renderModel with the table body turned off. The public overload
 * calls the same method with the body turned on. A SINGLE part draws the plain table model, an
 * EXTENSION part draws nothing, and any other part draws the research body, an optional inkwell
 * and quill, six parchment sheets and a notes scroll tinted by the stack's stored colour. quad and
 * vertex emit lit, textured quads through the current pose, and quill builds a sprite with
 * thickness out of them.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.content.ResearchNotesItem;
import vellenix.content.ResearchTableBlockEntity;
import vellenix.content.ScribingToolsItem;
import vellenix.content.TableBlock;

public class ResearchTableRenderer implements BlockEntityRenderer<ResearchTableBlockEntity> {
    /**
     * Turns a short path into a full texture location by adding the textures folder prefix and a
     * ".png" suffix, so "models/table" becomes textures/models/table.png in the mod namespace.
     */
    private static ResourceLocation texture(String path) { return ResourceLocation.parse("thaumcraft:textures/" + path + ".png"); }
    /**
     * Holds the model parts shared by every draw: single for the plain table, research for the
     * body and inkwell, scroll for the tube and ribbon.
     */
    private final TableModels models = new TableModels();
    public ResearchTableRenderer(BlockEntityRendererProvider.Context context) {}

    /**
     * The last argument is false, so the block-entity path never draws the table body and draws
     * only the tools, sheets and notes on top of it.
     */
    @Override public void m_6922_(ResearchTableBlockEntity table, float partial,
                                PoseStack pose, MultiBufferSource buffers, int combinedLight, int combinedOverlay) {
        BlockState state = table.m_58900_();
        TableBlock.Part part = state.m_61143_(TableBlock.PART);
        renderModel(
                part,
                state.m_61143_(TableBlock.FACING),
                ScribingToolsItem.accepts(table.items.getStackInSlot(0)),
                table.items.getStackInSlot(1),
                pose, buffers, combinedLight, combinedOverlay, false
        );
    }

    /**
     * Public entry point that always draws the table body as well as everything the arguments say
     * lies on it.
     */
    public void renderModel(
            TableBlock.Part part,
            Direction facing,
            boolean tools,
            ItemStack notes,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay
    ) {
        renderModel(part, facing, tools, notes, pose, buffers, light, overlay, true);
    }

    private void renderModel(
            TableBlock.Part part,
            Direction facing,
            boolean tools,
            ItemStack notes,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay,
            boolean showTableBody
    ) {
        // The EXTENSION part returns before any push, so nothing is drawn for it and the pose
        // stack is left untouched.
        if (part == TableBlock.Part.EXTENSION) return;
        // Every path below reaches the single pop at the end, which undoes this translation and
        // flip for the caller.
        pose.m_85836_();
        // Moves the origin to the top centre of the block, then flips 180 degrees about X so the
        // model's downward Y points up in the world.
        pose.m_85837_(0.5, 1.0, 0.5);
        pose.m_252781_(Axis.f_252529_.m_252977_(180));
        if (part == TableBlock.Part.SINGLE) {
            // A single table facing east or west is turned 90 degrees about Y. North and south use
            // the model's own orientation.
            if (facing.m_122434_() == Direction.Axis.X)
                pose.m_252781_(Axis.f_252436_.m_252977_(90));
            if (showTableBody) {
                models.single.m_104301_(pose, buffers.m_6299_(RenderType.m_110458_(texture("models/table"))),
                        light, overlay);
            }
        } else {
            // The Y rotation depends on facing: NORTH 270, SOUTH 90, WEST 180. EAST and any
            // vertical facing fall to the default of 0.
            float rotation = switch (facing) { case NORTH -> 270; case SOUTH -> 90; case WEST -> 180; default -> 0; };
            pose.m_252781_(Axis.f_252436_.m_252977_(rotation));
            // One consumer for the research-table texture serves both the body and the inkwell.
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(texture("models/restable")));
            if (showTableBody)
                models.research.m_171324_("body").m_104301_(pose, consumer, light, overlay);
            if (tools) {
                models.research.m_171324_("inkwell").m_104301_(pose, consumer, light, overlay);
                // The quill gets its own pushed pose: turned -90 about Y, flipped about X,
                // shifted, tilted 15 degrees and halved. The pop restores the table pose for the
                // sheets.
                pose.m_85836_();
                pose.m_252781_(Axis.f_252436_.m_252977_(-90));
                pose.m_252781_(Axis.f_252529_.m_252977_(180));
                pose.m_85837_(-0.17, 0.1, -0.15);
                pose.m_252781_(Axis.f_252436_.m_252977_(15));
                pose.m_85841_(0.5f, 0.5f, 0.5f);
                quill(pose, buffers.m_6299_(RenderType.m_110458_(texture("blocks/tablequill"))), light, overlay);
                pose.m_85849_();
            }
            // Each of the six sheets sits 0.015 lower than the one before, from y -0.01 for sheet
            // 0 down to -0.085 for sheet 5. Their Z tilt cycles through 15, 17 and 19 degrees via
            // sheet % 3 * 2.
            for (int sheet = 0; sheet < 6; ++sheet) {
                pose.m_85836_();
                pose.m_85837_(0.1, -0.01 - sheet * 0.015, 0.35);
                pose.m_252781_(Axis.f_252529_.m_252977_(-90));
                pose.m_252781_(Axis.f_252403_.m_252977_(15 + sheet % 3 * 2));
                pose.m_85841_(0.5f, 0.6f, 0.6f);
                quad(pose, buffers.m_6299_(RenderType.m_110458_(texture("misc/parchment"))),
                        light, overlay, 0, 0, 1, 1, 0, 0, 0, 1, 1);
                pose.m_85849_();
            }
            // The scroll is drawn only when slot 1 holds research notes. Otherwise the table shows
            // just the sheets.
            if (notes.m_41720_() instanceof ResearchNotesItem) {
                VertexConsumer scroll = buffers.m_6299_(RenderType.m_110458_(texture("models/restable2")));
                models.scroll.m_171324_("tube").m_104301_(pose, scroll, light, overlay);
                // A stack with a tag but no "color" key reads 0, giving a black ribbon. A stack
                // without a tag gets grey. The ribbon call splits the int into channels: 0x3366CC
                // becomes 0.2, 0.4 and 0.8.
                int color = notes.m_41782_() ? notes.m_41783_().m_128451_("color") : 0x99_99_99;
                // The 1.2 scale sits in its own push, so it applies to the ribbon only and not to
                // the tube drawn before it.
                pose.m_85836_();pose.m_85841_(1.2f, 1.2f,  1.2f);
                models.scroll.m_171324_("ribbon").m_104306_(pose, scroll, light, overlay,
                        ((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f, 1);
                pose.m_85849_();
            }
        }
        pose.m_85849_();
    }

    /**
     * Emits one quad at depth z with normal (0,0,-1), corners in the order (x0,y1), (x1,y1),
     * (x1,y0), (x0,y0). A caller mirrors the texture by passing u1 less than u0 or v1 less than
     * v0, as quill does.
     */
    static void quad(PoseStack pose, VertexConsumer out, int light, int overlay,
                     float x0, float y0, float x1, float y1, float z, float u0, float v0, float u1, float v1) {
        vertex(pose, out, light, overlay, x0, y1, z, u0, v1, 0, 0, -1);
        vertex(pose, out, light, overlay, x1, y1, z, u1, v1, 0, 0, -1);
        vertex(pose, out, light, overlay, x1, y0, z, u1, v0, 0, 0, -1);
        vertex(pose, out, light, overlay, x0, y0, z, u0, v0, 0, 0, -1);
    }

    private static void vertex(PoseStack pose, VertexConsumer out, int light, int overlay, float x, float y, float z,
                               float u, float v, float nx, float ny, float nz) {
        // Positions go through the pose matrix and normals through the pose's normal matrix.
        // Colour is always opaque white, so only the texture, overlay and light shade the vertex.
        out.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_86008_(overlay)
                .m_85969_(light).m_252939_(pose.m_85850_().m_252943_(), nx, ny, nz).m_5752_();
    }

    /**
     * Draws a front face at z 0 and a back face at z -0.025, both with u and v running from 1 to
     * 0. Edge strips then give the flat sprite visible thickness.
     */
    private static void quill(PoseStack pose, VertexConsumer out, int light, int overlay) {
        quad(pose, out, light, overlay, 0, 0, 1, 1, 0, 1, 1, 0, 0);
        quad(pose, out, light, overlay, 0, 0, 1, 1, -0.025f, 1, 1, 0, 0);
        // The loops cover 2 axes × 16 strips × 2 sides. major is the strip edge at (i + side)/16,
        // and minor samples the texel centre mirrored, 1 - (i + 0.5)/16. For example, i=0 and
        // side=1 give major 0.0625 and minor 0.96875.
        for (int axis = 0; axis < 2; ++axis) for (int i = 0; i < 16; ++i) for (int side = 0; side < 2; ++side) {
                    float major = (i + side) / 16f;
                    float minor = 1 - (i + 0.5f) / 16f;
                    for (int corner = 0; corner < 4; ++corner) {
                        // Across corners 0 to 3, a runs 0, 1, 1, 0 and thickness runs 0, 0,
                        // -0.025, -0.025, so each strip spans the full length and depth. The
                        // normal is ±1 on X for axis 0 and ±1 on Y for axis 1, with the sign taken
                        // from side.
                        float a = corner == 1 || corner == 2 ? 1 : 0;
                        float thickness = corner < 2 ? 0 : -0.025f;
                        vertex(pose, out, light, overlay,
                                axis == 0 ? major : a, axis == 0 ? a : major, thickness,
                                axis == 0 ? minor : 1 - a, axis == 0 ? 1 - a : minor,
                                axis == 0 ? side * 2 - 1 : 0, axis == 1 ? side * 2 - 1 : 0, 0);
                    }
                }
    }
}
