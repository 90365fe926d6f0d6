/*
 * Draws the flux scrubber from two named groups of an OBJ mesh, "Cap" and "Tip", in both the
 * block-entity renderer and a shared item renderer. The mesh is parsed on first use and cached in
 * a static field, and reload clears it so the next draw parses it again. model turns the pose by
 * the facing, draws the cap, then shifts the tip along the same axis by a sine of the time value
 * so that it bobs.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.content.FluxScrubberBlockEntity;

public class FluxScrubberRenderer implements BlockEntityRenderer<FluxScrubberBlockEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/fluxscrubber.png");
    private static GroupedObjMesh mesh;
    private static BlockEntityWithoutLevelRenderer item;

    public FluxScrubberRenderer(BlockEntityRendererProvider.Context context) {
    }

    public static void reload(ResourceManager resources) {
        mesh = null;
    }

    private static void model(Direction facing, float ticks, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (mesh == null) {
            // A failed read becomes an IllegalStateException and leaves mesh null, so a later draw
            // tries the load again.
            try (InputStream stream = Minecraft.m_91087_().m_91098_()
                    .m_215593_(ResourceLocation.parse("thaumcraft:models/obelisk_cap.obj")).m_215507_()) {
                mesh = GroupedObjMesh.read(new InputStreamReader(stream, StandardCharsets.UTF_8));
            } catch (IOException error) {
                throw new IllegalStateException("Cannot load flux scrubber", error);
            }
        }
        pose.m_85836_();
        pose.m_85837_(0.5, 0.5, 0.5);
        // DOWN and UP turn ±90 about one axis, while SOUTH, WEST and EAST turn 180, 90 and -90
        // about another. NORTH needs no turn, so the later z offsets follow the facing.
        switch (facing) {
            case DOWN -> pose.m_252781_(Axis.f_252529_.m_252977_(-90.0f));
            case UP -> pose.m_252781_(Axis.f_252529_.m_252977_(90.0f));
            case NORTH -> {}
            case SOUTH -> pose.m_252781_(Axis.f_252436_.m_252977_(180.0f));
            case WEST -> pose.m_252781_(Axis.f_252436_.m_252977_(90.0f));
            case EAST -> pose.m_252781_(Axis.f_252436_.m_252977_(-90.0f));
        }
        pose.m_85837_(0.0, 0.0, -0.5);
        draw("Cap", pose, buffers, light, overlay);
        // The offset runs from 0 when the sine is -1 down to -0.15 when it is 1, and is -0.075 at
        // ticks 0. It is applied after the cap, so it moves only the tip.
        pose.m_85837_(0.0, 0.0, -(Math.sin(ticks / 8.0f) * 0.075 + 0.075));
        draw("Tip", pose, buffers, light, overlay);
        pose.m_85849_();
    }

    private static void draw(String group, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        PoseStack.Pose frame = pose.m_85850_();
        // Each vertex is written in full white with its UV and normal, plus the caller's overlay
        // and light.
        for (ScannerMesh.Vertex v : (List<ScannerMesh.Vertex>) (List) mesh.groups().get(group)) {
            out.m_252986_(frame.m_252922_(), v.x(), v.y(), v.z()).m_6122_(255, 255, 255, 255).m_7421_(v.u(), v.v())
                    .m_86008_(overlay).m_85969_(light).m_252939_(frame.m_252943_(), v.nx(), v.ny(), v.nz()).m_5752_();
        }
    }

    private static float ticks() {
        Entity camera = Minecraft.m_91087_().m_91288_();
        // The camera entity's tick counter serves as the clock, and with no camera it reads 0.
        return camera == null ? 0.0f : camera.f_19797_;
    }

    @Override
    public void m_6922_(FluxScrubberBlockEntity tile, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Adding the tile's phase puts scrubbers with different phases at different points of the
        // bob.
        model(tile.facing(), ticks() + partial + tile.phase(), pose, buffers, light, overlay);
    }

    public static BlockEntityWithoutLevelRenderer itemRenderer() {
        // It is built once and reused, and it always draws the model facing DOWN with no partial
        // tick.
        if (item == null) {
            item = new BlockEntityWithoutLevelRenderer(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_()) {
                @Override
                public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers,
                        int light, int overlay) {
                    model(Direction.DOWN, FluxScrubberRenderer.ticks(), pose, buffers, light, overlay);
                }
            };
        }
        return item;
    }
}
