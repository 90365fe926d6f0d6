/*
 * Draws the advanced alchemy furnace only for the core block entity. It renders the base and four
 * tank groups of an OBJ mesh. If the process holds any amount, it adds a flat goo surface and
 * eight side gauges. If heat is above 100, it adds four flame quads whose height follows the heat.
 * The mesh is read on the first render and shared by all instances until reload() clears it.
 * model() streams mesh groups with their own textures, while quad() draws textured quads from the
 * block atlas.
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
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.inventory.InventoryMenu;

import vellenix.content.AdvancedAlchemyBlockEntity;
import vellenix.content.AdvancedAlchemyProcess;

public class AdvancedAlchemyRenderer implements BlockEntityRenderer<AdvancedAlchemyBlockEntity> {
    /**
     * Shared by every renderer; null means the model is read again on the next render call.
     */
    private static GroupedObjMesh mesh;

    public AdvancedAlchemyRenderer(BlockEntityRendererProvider.Context context) {
    }

    public static void reload(ResourceManager resources) {
        mesh = null;
    }

    @Override
    public void m_6922_(AdvancedAlchemyBlockEntity entity, float partial, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {
        if (!entity.core()) {
            return;
        }
        if (mesh == null) {
            // A failed read throws before mesh is set, so mesh stays null and the next frame tries
            // again.
            try (InputStreamReader reader = new InputStreamReader(Minecraft.m_91087_()
                    .m_91098_()
                    .m_215593_(new ResourceLocation("thaumcraft", "models/adv_alch_furnace.obj"))
                    .m_215507_(), StandardCharsets.UTF_8)) {
                mesh = GroupedObjMesh.read(reader);
            } catch (IOException error) {
                throw new IllegalStateException("Cannot load advanced alchemy furnace model", error);
            }
        }
        AdvancedAlchemyProcess process = entity.process();
        // hot and filled pick the _on texture variants for the base and tanks, and they gate the
        // flame and goo passes.
        boolean hot = process.heat() > 100;
        boolean filled = process.amount() > 0;
        // Each m_85836_ in this method is closed by a matching m_85849_; this first one is closed
        // by the last call, so the pose stack ends at the depth it started at.
        pose.m_85836_();
        pose.m_85837_(0.5, 0.0, 0.5);
        pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        model("Base", "alch_furnace" + (hot ? "_on" : ""), pose, buffers, light, overlay);
        // The tank group is drawn four times, turned 90 degrees apart.
        for (int side = 0; side < 4; side++) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252403_.m_252977_(90 * side));
            model("Tank", "alch_furnace_tank" + (filled ? "_on" : ""), pose, buffers, light, overlay);
            pose.m_85849_();
        }
        if (filled) {
            pose.m_85836_();
            pose.m_85837_(0.5, -0.5, 1.1);
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            quad("thaumcraft:block/fluxgoo", 0xbe, 0.0F, pose, buffers, overlay);
            pose.m_85849_();
            // This is the fraction of a gauge left empty, with 500 counting as full. An amount of
            // 125 gives 1 - 0.25 = 0.75, so the goo quad spans y from 0.75 to 1.0 in local units.
            float empty = 1.0F - process.amount() / 500.0F;
            for (int side = 0; side < 4; side++) {
                pose.m_85836_();
                pose.m_252781_(Axis.f_252403_.m_252977_(90 * side));
                pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                pose.m_85837_(0.85, -1.8, -1.4);
                pose.m_85841_(0.3F, 0.6F, 1.0F);
                quad("thaumcraft:block/metalbase", 0x96, 0.0F, pose, buffers, overlay);
                // The small depth offset moves the goo quad off the plane of the metal backing, so
                // the two do not share the same depth.
                pose.m_85837_(0.0, 0.0, -0.01);
                quad("thaumcraft:block/fluxgoo", 0xbe, empty, pose, buffers, overlay);
                pose.m_85849_();

                // The second gauge mirrors the first through reversed rotations and a negative
                // scale, and its depth offset is flipped to match.
                pose.m_85836_();
                pose.m_252781_(Axis.f_252403_.m_252977_(-90 * side));
                pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                pose.m_85837_(1.15, 1.8, -1.4);
                pose.m_85841_(-0.3F, -0.6F, -1.0F);
                quad("thaumcraft:block/metalbase", 0x96, 0.0F, pose, buffers, overlay);
                pose.m_85837_(0.0, 0.0, 0.01);
                quad("thaumcraft:block/fluxgoo", 0xbe, empty, pose, buffers, overlay);
                pose.m_85849_();
            }
        }
        if (hot) {
            pose.m_85836_();
            pose.m_252880_(0.0f, 0.0f, 1.0f);
            for (int side = 0; side < 4; side++) {
                pose.m_85836_();
                pose.m_252781_(Axis.f_252403_.m_252977_(90 * side));
                pose.m_252781_(Axis.f_252529_.m_252977_(135.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(180.0F));
                pose.m_85837_(-0.5, 0.0, -1.0);
                quad("minecraft:block/fire_0", 0xdc,
                        1.0F - Math.min(1.0F, process.heat() / 500.0F), pose, buffers, overlay);
                pose.m_85837_(0.0, 0.0, 0.05);
                quad("thaumcraft:block/metalbase", 0x96, 0.0F, pose, buffers, overlay);
                pose.m_85849_();
            }
            pose.m_85849_();
        }
        pose.m_85849_();
    }

    private static void model(String group, String texture, PoseStack pose, MultiBufferSource buffers, int light,
            int overlay) {
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(new ResourceLocation(
                "thaumcraft", "textures/models/" + texture + ".png")));
        // A group name that is absent from the mesh draws nothing.
        for (ScannerMesh.Vertex vertex : mesh.groups().getOrDefault(group, List.of())) {
            out.m_252986_(pose.m_85850_().m_252922_(), vertex.x(), vertex.y(), vertex.z())
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(vertex.u(), vertex.v())
                    .m_86008_(overlay)
                    .m_85969_(light)
                    .m_252939_(pose.m_85850_().m_252943_(), vertex.nx(), vertex.ny(), vertex.nz())
                    .m_5752_();
        }
    }

    private static void quad(String texture, int light, float top, PoseStack pose, MultiBufferSource buffers,
            int overlay) {
        TextureAtlasSprite sprite = Minecraft.m_91087_()
                .m_91258_(InventoryMenu.f_39692_)
                .apply(new ResourceLocation(texture));
        // Every caller passes a fixed light constant here, not the light value given to m_6922_.
        VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(InventoryMenu.f_39692_));
        // The corners span x from 0 to 1 and y from top to 1, and u and v use a 0 to 16 scale of
        // the sprite. The whole sprite is therefore stretched over the visible height rather than
        // cropped.
        for (float[] point : new float[][] {
                { 0.0f, 1.0f, 16.0f, 16.0f },
                { 1.0f, 1.0f, 0.0f, 16.0f },
                { 1.0f, top, 0.0f, 0.0f },
                { 0.0f, top, 16.0f, 0.0f }
        }) {
            out.m_252986_(pose.m_85850_().m_252922_(), point[0], point[1], 0.0f)
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(sprite.m_118367_(point[2]), sprite.m_118393_(point[3]))
                    .m_86008_(overlay)
                    .m_85969_(light)
                    .m_252939_(pose.m_85850_().m_252943_(), 0.0f, 0.0f, 1.0f)
                    .m_5752_();
        }
    }
}
