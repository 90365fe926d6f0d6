/*
 * Draws both node devices from a shared obj mesh, using block entity data in the world and fixed
 * values for items. m_6922_ reads an extension count and a status from whichever entity type it
 * receives and passes them, with a tick-based time, to renderModel. renderModel loads the mesh on
 * first use, picks textures, color and glow from those values, and draws the lock group once and
 * the piston group four times around the axis. The mesh and the item renderer are static and
 * shared by all instances; reload() only drops the mesh so the next draw reads it again.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import vellenix.content.NodeConverterBlockEntity;
import vellenix.content.NodeStabilizerBlockEntity;
import vellenix.content.TCItems;

/** Renders the node converter and the node stabilizer from one obj model. */
public class NodeDeviceRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {

    private static final ResourceLocation MODEL =
            ResourceLocation.parse("thaumcraft:models/node_stabilizer.obj");

    private static final ResourceLocation BUBBLE =
            ResourceLocation.parse("thaumcraft:textures/misc/node_bubble.png");

    /**
     * Parsed lazily by loadMesh(); null until the first draw and after reload().
     */
    private static GroupedObjMesh mesh;
    private static BlockEntityWithoutLevelRenderer itemRenderer;

    public NodeDeviceRenderer(BlockEntityRendererProvider.Context context) {
    }

    public static void reload(ResourceManager resources) {
        mesh = null;
    }

    @Override
    public void m_6922_(T entity, float partialTick, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        // Any entity that is not a converter is cast to a stabilizer, so this renderer must be
        // bound only to those two types.
        boolean converter = entity instanceof NodeConverterBlockEntity;
        int extension = converter
                ? ((NodeConverterBlockEntity) entity).count()
                : ((NodeStabilizerBlockEntity) entity).extension();
        int status = converter
                ? ((NodeConverterBlockEntity) entity).status()
                : ((NodeStabilizerBlockEntity) entity).lockStrength();
        var player = Minecraft.m_91087_().m_91288_();
        // Without a player, time is just partialTick, so animations hold still instead of failing.
        float time = (player == null ? 0 : player.f_19797_) + partialTick;
        renderModel(converter, status, extension, time, pose, buffer, light, overlay);
    }

    private static void renderModel(boolean converter, int status, int extension, float time, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        loadMesh();
        var materialName = converter ? "node_converter" : "node_stabilizer";
        var material = ResourceLocation.parse("thaumcraft:textures/models/" + materialName + ".png");
        var glowMaterial = ResourceLocation.parse("thaumcraft:textures/models/" + materialName + "_over.png");

        // Converter extension is clamped to 0..50 and divided by 137, so it is at most about
        // 0.365; stabilizer extension is divided by 100 unclamped, e.g. 37 gives 0.37.
        float progress = converter
                ? Math.max(0, Math.min(50, extension)) / 137f
                : extension / 100f;
        // The converter picks one of three colors by status 2, 1 or anything else; the stabilizer
        // is tinted only at status 2 and stays white otherwise.
        int color = converter
                ? status == 2 ? 0xff004c : status == 1 ? 0xff9919 : 0x7fff7f
                : status == 2 ? 0xff3333 : 0xffffff;

        pose.m_85836_();
        // The converter is raised one block and turned +90 degrees where the stabilizer stays at
        // ground level and turns -90, letting one mesh serve both orientations.
        pose.m_85837_(0.5, converter ? 1 : 0, 0.5);
        pose.m_252781_(Axis.f_252529_.m_252977_(converter ? 90 : -90));

        draw("lock", material, pose, buffer, light, overlay, 0xffffff);
        if (converter) {
            // Only the converter's lock gets a glow overlay, lit by glow() instead of the world
            // light.
            draw("lock", glowMaterial, pose, buffer, glow(time, progress * 2.5f), overlay, color);
        }
        // Four pistons, each turned a further 90 degrees, tilted 45 degrees, then pushed out along
        // its own z by progress; the inner push and pop keep the turns from piling up.
        for (int i = 0; i < 4; i++) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252403_.m_252977_(i * 90));
            pose.m_252781_(Axis.f_252436_.m_252977_(45));
            pose.m_252880_(0, 0, progress);
            draw("piston", material, pose, buffer, light, overlay, 0xffffff);
            // Stabilizer glow uses extension / 37 instead of progress, so it reaches power 1.0 at
            // extension 37 while progress is only 0.37.
            draw("piston", glowMaterial, pose, buffer, glow(time + i * 5, converter ? progress * 2.5f : extension / 37f), overlay, color);
            pose.m_85849_();
        }
        pose.m_85849_();

        // The bubble appears only on a stabilizer with positive extension, centered 1.5 above the
        // block and turned by the camera's m_253121_ rotation.
        if (!converter && extension > 0) {
            pose.m_85836_();
            pose.m_85837_(0.5, 1.5, 0.5);
            pose.m_252781_(Minecraft.m_91087_().f_91063_.m_109153_().m_253121_());
            // The pulse factor runs from 0.4 to 0.6; at extension 37 the alpha swings between
            // exactly those values.
            float alpha = extension / 37f * (((float) Math.sin(time / 8f) * 0.1f) + 0.5f);
            ClientFocusEffects.quad(buffer.m_6299_(TCRenderTypes.runes(BUBBLE)),
                    pose.m_85850_().m_252922_(), 0.9f,
                    0, 0, 1, 1, 1,
                    status == 2 ? 0.26666668f : 1,
                    status == 2 ? 0.26666668f : 1,
                    alpha, 220);
            pose.m_85849_();
        }
    }

    private static int glow(float time, float power) {
        // Base 50 plus 0xaa (170) scaled by power and a sine pulse of 0.8 to 1.0, truncated to
        // int; at power 1 it ranges from about 186 to 220.
        return 50 + (int) (0xaa * power * (((float) Math.sin(time / 3f) * 0.1f) + 0.9f));
    }

    private static void draw(String group, ResourceLocation material, PoseStack pose, MultiBufferSource buffer, int light, int overlay, int color) {
        // Groups missing from the model are skipped, and the raw cast assumes the group lists hold
        // ScannerMesh.Vertex entries.
        List<ScannerMesh.Vertex> vertices = (List) mesh.groups().get(group);
        if (vertices == null) {
            return;
        }
        VertexConsumer target = buffer.m_6299_(RenderType.m_110458_(material));
        var transform = pose.m_85850_();
        for (var vertex : vertices) {
            // Each mesh vertex goes through the pose and normal matrices and takes the color's
            // red, green and blue bytes, full alpha, and the given overlay and light.
            target.m_252986_(transform.m_252922_(), vertex.x(), vertex.y(), vertex.z())
                    .m_6122_((color >> 16) & 255, (color >> 8) & 255, color & 255, 255)
                    .m_7421_(vertex.u(), vertex.v())
                    .m_86008_(overlay)
                    .m_85969_(light)
                    .m_252939_(transform.m_252943_(), vertex.nx(), vertex.ny(), vertex.nz())
                    .m_5752_();
        }
    }

    /**
     * Reads the model once through the client resource manager; an IO failure is rethrown
     * unchecked, so the draw fails outright instead of going on with a null mesh.
     */
    private static void loadMesh() {
        if (mesh != null) {
            return;
        }
        try (var input = Minecraft.m_91087_().m_91098_().m_215593_(MODEL).m_215507_();
             var reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            mesh = GroupedObjMesh.read(reader);
        } catch (IOException error) {
            throw new IllegalStateException("Unable to load node device model", error);
        }
    }

    /**
     * Builds one shared item renderer on first call; items are drawn with extension 0 and time 0,
     * so pistons sit retracted and the bubble never shows.
     */
    public static BlockEntityWithoutLevelRenderer itemRenderer() {
        if (itemRenderer == null) {
            itemRenderer = new BlockEntityWithoutLevelRenderer(
                    Minecraft.m_91087_().m_167982_(),
                    Minecraft.m_91087_().m_167973_()) {

                @Override
                public void m_108829_(ItemStack stack, ItemDisplayContext mode, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
                    boolean shard = stack.m_150930_(TCItems.ADVANCED_NODE_STABILIZER.get());
                    // The advanced stabilizer item gets status 2 and its tint; every other stack
                    // uses status 1, which on a converter selects 0xff9919.
                    renderModel(stack.m_150930_(TCItems.NODE_CONVERTER.get()), shard ? 2 : 1, 0, 0, pose, buffer, light, overlay);
                }
            };
        }
        return itemRenderer;
    }
}
