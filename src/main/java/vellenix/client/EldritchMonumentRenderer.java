/*
 * Renders the monument block entities in one of two shapes chosen by block kind. Obelisk and
 * segment kinds get a bobbing three-block pillar with star-field planes just inside its faces and
 * a cap at each end. Every other kind gets one cap at its base plus an eldritch eye item on each
 * filled side. The static draw also accepts a null position, which turns off bobbing and the
 * parallax planes. Caps come from the shared EldritchMeshes cache, and in the Outer Lands
 * dimension alternate cap and side textures replace the usual ones.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.content.EldritchMonumentBlock;
import vellenix.content.EldritchMonumentBlockEntity;
import vellenix.content.TCEldritch;

public class EldritchMonumentRenderer implements BlockEntityRenderer<EldritchMonumentBlockEntity> {
    public EldritchMonumentRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public int m_142163_() {
        return 96;
    }

    @Override
    public void m_6922_(EldritchMonumentBlockEntity monument, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // A state whose block is not a monument block draws nothing. This check also provides the
        // typed block used below.
        if (!(monument.m_58900_().m_60734_() instanceof EldritchMonumentBlock block)) {
            return;
        }
        boolean outer = monument.m_58904_() != null
                && monument.m_58904_().m_46472_().equals(TCEldritch.OUTER_LANDS);
        // The floating obelisk takes its light from above the block
        if (block.kind() == EldritchMonumentBlock.Kind.OBELISK && monument.m_58904_() != null) {
            // This value replaces the light passed in for the block itself, for the obelisk kind
            // only.
            light = LevelRenderer.m_109541_(monument.m_58904_(),
                    monument.m_58899_().m_6630_(5));
        }
        draw(block.kind(), outer, monument.eyes(), monument.m_58899_(),
                partialTicks, pose, buffers, light, overlay);
    }

    public static void draw(EldritchMonumentBlock.Kind kind, boolean outer, int eyes,
                            BlockPos pos, float partialTicks, PoseStack pose, MultiBufferSource buffers,
                            int light, int overlay) {
        // Outer Lands overrides the kind. Otherwise the altar gets its own cap texture and every
        // other kind gets the plain one.
        String cap = outer ? "obelisk_cap_2"
                : kind == EldritchMonumentBlock.Kind.ALTAR ? "obelisk_cap_altar" : "obelisk_cap";
        if (kind == EldritchMonumentBlock.Kind.OBELISK || kind == EldritchMonumentBlock.Kind.SEGMENT) {
            Entity viewer = Minecraft.m_91087_().m_91288_();
            // The viewer's tick count plus the partial tick keeps the motion smooth between ticks.
            // With no viewer, time stays at 0.
            float time = viewer == null ? 0 : viewer.f_19797_ + partialTicks;
            // Vertical bobbing; item renders without a position stay still
            float bob = pos == null ? 0 : (float) Math.sin(time / 10F) * 0.1F + 0.1F;
            // Below the 512 threshold the planes use the layered parallax; otherwise they fall
            // back to the flat star field.
            boolean near = pos != null && viewer != null && viewer.m_20275_(
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) < 512;
            for (Direction side : new Direction[]{Direction.NORTH, Direction.SOUTH,
                    Direction.WEST, Direction.EAST}) {
                // Each plane sits 0.01 inside its face (0.99 on positive sides), spans 0 to 1
                // across, and runs from 1+bob to 4+bob, the same band as the textured pillar. A
                // null position falls back to the origin block.
                EldritchPlanes.draw(pos == null ? BlockPos.f_121853_ : pos, side,
                        side.m_122421_() == Direction.AxisDirection.POSITIVE ? 0.99F : 0.01F,
                        0, 1, 1 + bob, 4 + bob, near, partialTicks, pose, buffers);
            }
            ResourceLocation sideTexture = ResourceLocation.parse("thaumcraft:textures/models/"
                    + (outer ? "obelisk_side_2" : "obelisk_side") + ".png");
            pose.m_85836_();
            // The pivot is the block's horizontal centre at the pillar's base.
            pose.m_85837_(0.5, 1 + bob, 0.5);
            for (int side = 0; side < 4; side++) {
                pose.m_85836_();
                // Each pass turns 90 degrees about the vertical axis and then moves 0.5 out,
                // putting one quad on each of the four faces.
                pose.m_252781_(Axis.f_252436_.m_252977_(side * 90));
                pose.m_85837_(0, 0, -0.5);
                VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(sideTexture));
                PoseStack.Pose frame = pose.m_85850_();
                // Each row is x, y, u, v. The quad is 1 wide and 3 tall, with the texture
                // stretched once over the whole face and the normal fixed along local -Z.
                float[][] corners = {
                        {-0.5F, 3, 0, 1}, {0.5F, 3, 1, 1}, {0.5F, 0, 1, 0}, {-0.5F, 0, 0, 0}
                };
                for (float[] vertex : corners) {
                    out.m_252986_(frame.m_252922_(), vertex[0], vertex[1], 0)
                            .m_85950_(1, 1, 1, 1).m_7421_(vertex[2], vertex[3])
                            .m_86008_(overlay).m_85969_(light)
                            .m_252939_(frame.m_252943_(), 0, 0, -1).m_5752_();
                }
                pose.m_85849_();
            }
            // This pops the pillar push. Each per-side push is popped inside the loop, so the caps
            // start from the caller's pose.
            pose.m_85849_();
            // The lower cap at 1+bob and the upper at 4+bob use the same mesh, rotated in opposite
            // directions about X.
            cap(cap, 1 + bob, 90, pose, buffers, light, overlay);
            cap(cap, 4 + bob, -90, pose, buffers, light, overlay);
            // Returning here keeps the single-cap branch below from also drawing.
            return;
        }
        // Every other kind gets a single cap at the block's base.
        cap(cap, 0, -90, pose, buffers, light, overlay);
        pose.m_85836_();
        pose.m_85837_(0.5, 0, 0.5);
        // One eye per filled side, tilted slightly upwards
        for (int eye = 0; eye < eyes; eye++) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(eye * 90));
            // The eye sits 0.46 out from the centre and 0.2 up, then turns a further 90 degrees
            // about the vertical axis and tilts 18 degrees about X.
            pose.m_85837_(0.46, 0.2, 0);
            pose.m_252781_(Axis.f_252436_.m_252977_(90));
            pose.m_252781_(Axis.f_252529_.m_252977_(-18));
            framedItem(TCEldritch.ELDRITCH_EYE.get().m_7968_(), pose, buffers, light, overlay);
            pose.m_85849_();
        }
        pose.m_85849_();
    }

    /**
     * Draws the "Cap" group of the obelisk_cap mesh with the given texture name, centred in the
     * block at height y and rotated by angle about X.
     */
    private static void cap(String texture, float y, float angle, PoseStack pose,
                            MultiBufferSource buffers, int light, int overlay) {
        pose.m_85836_();
        pose.m_85837_(0.5, y, 0.5);
        pose.m_252781_(Axis.f_252529_.m_252977_(angle));
        EldritchMeshes.draw("obelisk_cap", "Cap", pose, buffers,
                RenderType.m_110473_(ResourceLocation.parse("thaumcraft:textures/models/" + texture + ".png")),
                light, overlay, 1);
        pose.m_85849_();
    }

    /**
     * Package-visible helper. It raises the stack by 0.125 and halves its size, then passes it to
     * the item renderer with ItemDisplayContext.NONE and the client's level.
     */
    static void framedItem(ItemStack stack, PoseStack pose, MultiBufferSource buffers,
                           int light, int overlay) {
        pose.m_85836_();
        pose.m_85837_(0, 0.125, 0);
        pose.m_85841_(0.5F, 0.5F, 0.5F);
        Minecraft.m_91087_().m_91291_().m_269128_(stack, ItemDisplayContext.NONE, light,
                overlay, pose, buffers, Minecraft.m_91087_().f_91073_, 0);
        pose.m_85849_();
    }
}
