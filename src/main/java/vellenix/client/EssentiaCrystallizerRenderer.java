/*
 * Draws the essentia crystallizer block entity and its item form: a machine mesh plus four tinted,
 * spinning crystals. Both OBJ meshes live in static fields, are loaded lazily on first draw, and
 * are cleared by reload so that the next frame reads them again from resources. The per-frame draw
 * interpolates the tile's spin by the partial tick and builds an animation clock from the viewer
 * entity, then hands both to renderModel. The item renderer calls that same method with fixed
 * values. vent is a separate helper that spawns drifting particles beside the block.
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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import vellenix.content.EssentiaCrystallizerBlockEntity;

public class EssentiaCrystallizerRenderer implements BlockEntityRenderer<EssentiaCrystallizerBlockEntity> {
    /**
     * Shared by every renderer instance and by the item renderer; null means not loaded yet or
     * cleared by reload.
     */
    private static GroupedObjMesh machine;
    private static GroupedObjMesh crystals;
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/crystalizer.png");
    private static final ResourceLocation CRYSTAL_TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/vis_relay.png");
    private static BlockEntityWithoutLevelRenderer item;

    public EssentiaCrystallizerRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Only drops the cached meshes and does not use the resources argument; the actual loading
     * waits for the next renderModel call.
     */
    public static void reload(ResourceManager resources) {
        machine = null;
        crystals = null;
    }

    /**
     * Reads models/<name>.obj from the resource manager as UTF-8 and parses it into named groups.
     * An I/O failure is rethrown as an unchecked IllegalStateException, so it escapes into the
     * render call.
     */
    private static GroupedObjMesh load(String name) {
        try (InputStream stream = Minecraft.m_91087_().m_91098_()
                .m_215593_(ResourceLocation.parse("thaumcraft:models/" + name + ".obj")).m_215507_()) {
            return GroupedObjMesh.read(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (IOException error) {
            throw new IllegalStateException("Cannot load crystallizer mesh", error);
        }
    }

    @Override
    public void m_6922_(EssentiaCrystallizerBlockEntity tile, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Entity viewer = Minecraft.m_91087_().m_91288_();
        // When there is no viewer entity, the clock falls back to the partial tick alone.
        float ticks = (viewer == null ? 0 : viewer.f_19797_) + partial;
        // Spin is interpolated between ticks: with spin 30, spinIncrement 4 and partial 0.5, the
        // crystals are drawn at angle 32.
        renderModel(tile.facing(), tile.spin + tile.spinIncrement * partial, ticks,
                tile.red, tile.green, tile.blue, pose, buffers, light, overlay);
    }

    private static void renderModel(Direction facing, float spin, float ticks, float red, float green, float blue,
                                    PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (machine == null) {
            machine = load("crystalizer");
        }
        if (crystals == null) {
            crystals = load("vis_relay");
        }
        pose.m_85836_();
        // The rotations chosen by facing pivot about the block centre, which is why the origin
        // moves there first. NORTH needs no rotation and falls to the empty default.
        pose.m_85837_(0.5, 0.5, 0.5);
        switch (facing) {
            case DOWN -> pose.m_252781_(Axis.f_252529_.m_252977_(-90));
            case UP -> pose.m_252781_(Axis.f_252529_.m_252977_(90));
            case SOUTH -> pose.m_252781_(Axis.f_252436_.m_252977_(180));
            case WEST -> pose.m_252781_(Axis.f_252436_.m_252977_(90));
            case EAST -> pose.m_252781_(Axis.f_252436_.m_252977_(-90));
            default -> {
            }
        }
        // Moves the origin half a block along the rotated negative z axis; both meshes are placed
        // relative to this point.
        pose.m_85837_(0, 0, -0.5);
        for (var group : machine.groups().values()) {
            // Every machine group is drawn untinted (white) with the block's own light.
            draw(group, TEXTURE, pose, buffers, light, overlay, 1, 1, 1);
        }
        // Each of the four crystals gets its own saved pose, so its scale, quarter-turn about z,
        // offset and spin do not carry over to the next iteration.
        for (int q = 0; q < 4; q++) {
            pose.m_85836_();
            pose.m_85841_(0.75F, 0.75F, 0.75F);
            pose.m_252781_(Axis.f_252403_.m_252977_(90 * q));
            pose.m_85837_(0.34, 0, 1.2125);
            pose.m_252781_(Axis.f_252403_.m_252977_(spin));
            // Pulsing value passed in place of the block light. The sine term keeps
            // 150*(0.95±0.05) between 135 and 150, so glow lies in 185..200. At ticks 0 and q 0 it
            // is 50 + (int)142.5 = 192. Each crystal is phase-shifted by 10 ticks.
            int glow = 50 + (int) (150 * (Math.sin((ticks + q * 10) / 2F) * 0.05 + 0.95));
            // Only the group named Crystal is drawn; if the mesh lacks it, draw returns without
            // emitting anything.
            draw(crystals.groups().get("Crystal"), CRYSTAL_TEXTURE, pose, buffers, glow, overlay,
                    red, green, blue);
            pose.m_85849_();
        }
        pose.m_85849_();
    }

    private static void draw(List<ScannerMesh.Vertex> vertices, ResourceLocation texture, PoseStack pose,
                             MultiBufferSource buffers, int light, int overlay, float red, float green, float blue) {
        // A missing group is skipped quietly rather than failing the frame.
        if (vertices == null) {
            return;
        }
        // Emits one vertex per list entry, in list order, so the mesh must already be in the
        // primitive order of this render type. Positions and normals both pass through the current
        // pose.
        VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(texture));
        PoseStack.Pose frame = pose.m_85850_();
        for (var v : vertices) {
            // Tint channels above 1 are clamped to 1 and alpha is always 1.
            out.m_252986_(frame.m_252922_(), v.x(), v.y(), v.z())
                    .m_85950_(Math.min(1, red), Math.min(1, green), Math.min(1, blue), 1)
                    .m_7421_(v.u(), v.v())
                    .m_86008_(overlay)
                    .m_85969_(light)
                    .m_252939_(frame.m_252943_(), v.nx(), v.ny(), v.nz())
                    .m_5752_();
        }
    }

    public static void vent(EssentiaCrystallizerBlockEntity tile) {
        Level level = tile.m_58904_();
        RandomSource random = level.f_46441_;
        BlockPos pos = tile.m_58899_();
        Direction face = tile.facing().m_122424_();
        // Places one white particle at the block centre plus a random jitter plus the face
        // component / 2.1 on each axis. For a random value of 0.5 and a face x component of 1, x =
        // pos + 0.5 + 0.476. The velocity is the component / 4 plus the same kind of jitter.
        EssentiaVentParticles.emit(level,
                pos.m_123341_() + 0.5 + 0.1 - random.m_188501_() * 0.2 + face.m_122429_() / 2.1,
                pos.m_123342_() + 0.5 + 0.1 - random.m_188501_() * 0.2 + face.m_122430_() / 2.1,
                pos.m_123343_() + 0.5 + 0.1 - random.m_188501_() * 0.2 + face.m_122431_() / 2.1,
                face.m_122429_() / 4.0 + 0.1 - random.m_188501_() * 0.2,
                face.m_122430_() / 4.0 + 0.1 - random.m_188501_() * 0.2,
                face.m_122431_() / 4.0 + 0.1 - random.m_188501_() * 0.2,
                0xffffff);
    }

    public static BlockEntityWithoutLevelRenderer itemRenderer() {
        // Built once on first request and then reused. It draws the crystallizer facing DOWN with
        // spin 0, time 0 and white crystals, so the item form never animates.
        if (item == null) {
            item = new BlockEntityWithoutLevelRenderer(Minecraft.m_91087_().m_167982_(),
                    Minecraft.m_91087_().m_167973_()) {
                @Override
                public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                                         MultiBufferSource buffers, int light, int overlay) {
                    renderModel(Direction.DOWN, 0, 0, 1, 1, 1, pose, buffers, light, overlay);
                }
            };
        }
        return item;
    }
}
