/*
 * Draws the alembic block entity from a lazily loaded OBJ mesh split into named groups, then a
 * filter label when one is set, then a small cube-built nozzle toward each neighbouring essentia
 * transport it can feed. The mesh is held in a static field shared by every instance; the first
 * render call fills it and reload clears it so the next frame reads it again. The same render path
 * serves the item form: itemRenderer feeds it a fresh entity with no level, which selects the legs
 * and skips the neighbour scan.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.content.AlembicBlockEntity;
import vellenix.content.EssentiaTransport;
import vellenix.content.EssentiaTubeBlockEntity;
import vellenix.content.EssentiaTubeFlow;
import vellenix.content.TCArcane;

/** Renders the alembic body, its filter label and the nozzles towards connected essentia transports. */
public class AlembicRenderer implements BlockEntityRenderer<AlembicBlockEntity> {
    private static final ResourceLocation MODEL =
            ResourceLocation.parse("thaumcraft:models/alembic.obj");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.parse("thaumcraft:textures/models/alembic.png");
    private static final ResourceLocation BORE =
            ResourceLocation.parse("thaumcraft:textures/models/bore.png");
    /**
     * Null until the first render call; draw reads its groups, so it may only run after the load
     * at the top of the render method.
     */
    private static GroupedObjMesh mesh;
    private static BlockEntityWithoutLevelRenderer itemRenderer;
    private final ModelPart nozzle;

    /**
     * Builds the nozzle from a tube and a rim cube on a 128 by 64 texture, both on the positive x
     * side; the rim spans 7 to 8 pixels out, so after centring it reaches the block face (8/16 =
     * 0.5). The context is never read, which lets itemRenderer pass null.
     */
    public AlembicRenderer(BlockEntityRendererProvider.Context context) {
        // This local shadows the static mesh field and only holds the model definition.
        var mesh = new MeshDefinition();
        var root = mesh.m_171576_();
        root.m_171599_("tube", CubeListBuilder.m_171558_()
                .m_171514_(106, 42).m_171481_(2.5F, -2F, -2F, 5F, 4F, 4F),
                PartPose.m_171419_(0F, 8F, 0F));
        root.m_171599_("rim", CubeListBuilder.m_171558_()
                .m_171514_(106, 51).m_171481_(7F, -2.5F, -2.5F, 1F, 5F, 5F),
                PartPose.m_171419_(0F, 8F, 0F));
        this.nozzle = LayerDefinition.m_171565_(mesh, 128, 64).m_171564_();
    }

    public static void reload(ResourceManager resources) {
        mesh = null;
    }

    /**
     * Yaw in degrees for the body and label per facing; WEST and the vertical sides fall to 0.
     */
    private static int rotation(Direction side) {
        return switch (side) {
            case EAST -> 180; case SOUTH -> 90;
            case NORTH -> 270; default -> 0;
        };
    }

    @Override
    public void m_6922_(AlembicBlockEntity alembic, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // An IOException is rethrown unchecked, so a missing or unreadable model aborts this
        // render call.
        if (mesh == null) {
            try (var reader = new InputStreamReader(Minecraft.m_91087_().m_91098_()
                    .m_215593_(MODEL).m_215507_(), StandardCharsets.UTF_8)) {
                mesh = GroupedObjMesh.read(reader);
            } catch (IOException error) {
                throw new IllegalStateException("Cannot read alembic model", error);
            }
        }
        // The outer push keeps the centring translation for body and label; the inner push
        // confines the body's turn and facing yaw to the mesh groups.
        pose.m_85836_();
        pose.m_85837_(0.5D, 0D, 0.5D);
        pose.m_85836_();
        pose.m_252781_(Axis.f_252529_.m_252977_(-90F));
        // Without a level the facing yaw is skipped and legs are always drawn, shifted 0.4 along
        // the turned axis.
        if (alembic.m_58904_() == null) {
            pose.m_85837_(0D, 0D, -0.4D);
            draw("Legs", pose, buffers, light, overlay);
        } else {
            pose.m_252781_(Axis.f_252403_.m_252977_(rotation(alembic.facing())));
            // Stacked on a furnace or another alembic, the main tube is drawn; only another
            // alembic below swaps legs for the small tube, so on a furnace both tube and legs
            // appear.
            var below = alembic.m_58904_().m_8055_(alembic.m_58899_().m_7495_());
            if (below.m_60713_(TCArcane.ALCHEMY_FURNACE.get()) || below.m_60713_(TCArcane.ALEMBIC.get())) {
                draw("TubeMain", pose, buffers, light, overlay);
            }
            draw(below.m_60713_(TCArcane.ALEMBIC.get()) ? "TubeSmall" : "Legs", pose,
                    buffers, light, overlay);
        }
        draw("Pot", pose, buffers, light, overlay);
        draw("Panel", pose, buffers, light, overlay);
        pose.m_85849_();

        // The label gets its own push so its yaw (facing angle plus 90) and panel offset don't
        // leak into the nozzle pass.
        if (alembic.filter() != null) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(90 + rotation(alembic.facing())));
            pose.m_85837_(0D, 0.468D, -0.409D);
            ClientFocusEffects.quad(buffers.m_6299_(TCRenderTypes.softTranslucent(
                    ResourceLocation.parse("thaumcraft:textures/models/label.png"))),
                    pose.m_85850_().m_252922_(), 0.135F, 1F, 0F, 0F, 1F, 1F, 1F, 1F, 1F, light);
            // The filter quad is shifted 0.001 and flipped so it does not share a depth with the
            // label quad beneath it.
            pose.m_85837_(0D, 0D, -0.001D);
            pose.m_252781_(Axis.f_252403_.m_252977_(180F));
            ClientFocusEffects.quad(buffers.m_6299_(
                    TCRenderTypes.softTranslucent(alembic.filter().texture())),
                    pose.m_85850_().m_252922_(), 0.104F, 1F, 1F, 0F, 0F, 0.1F, 0.1F, 0.1F, 0.8F, light);
            pose.m_85849_();
        }
        pose.m_85849_();

        // Item rendering has no neighbours, so it stops after the body.
        if (alembic.m_58904_() == null) {
            return;
        }
        for (var side : Direction.values()) {
            var position = alembic.m_58899_().m_121945_(side);
            // Non-buffer tubes draw their own connection, so no nozzle is needed there
            if (alembic.m_58904_().m_46805_(position)
                    && alembic.m_58904_().m_7702_(position)
                    instanceof EssentiaTubeBlockEntity tube
                    && tube.flow().kind() != EssentiaTubeFlow.Kind.BUFFER) {
                continue;
            }
            // A nozzle needs the alembic to allow output on this side and the neighbour to accept
            // a connection from the opposite side.
            if (alembic.canOutput(side)
                    && alembic.m_58904_().m_46805_(position)
                    && alembic.m_58904_().m_7702_(position) instanceof EssentiaTransport other
                    && other.connectable(side.m_122424_())) {
                pose.m_85836_();
                pose.m_85837_(0.5D, 0D, 0.5D);
                // The nozzle cubes point along positive x, so horizontal sides need only a yaw
                // (east 0, north 90, west 180, south 270), while UP is shifted half a block and
                // tilted 90 degrees.
                if (side == Direction.UP) {
                    pose.m_85837_(0.5D, 0.5D, 0D);
                    pose.m_252781_(Axis.f_252403_.m_252977_(90F));
                } else {
                    pose.m_252781_(Axis.f_252436_.m_252977_(switch (side) {
                        case SOUTH -> 270F; case NORTH -> 90F;
                        case WEST -> 180F; default -> 0F;
                    }));
                }
                nozzle.m_104301_(pose, buffers.m_6299_(RenderType.m_110446_(BORE)),
                        light, overlay);
                pose.m_85849_();
            }
        }
    }

    /**
     * Emits every vertex of the named group in order with white colour and the given light and
     * overlay, positions through the pose matrix and normals through its normal matrix; a group
     * absent from the mesh draws nothing.
     */
    private static void draw(String group, PoseStack pose, MultiBufferSource buffers,
                             int light, int overlay) {
        var vertices = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        var last = pose.m_85850_();
        for (var vertex : mesh.groups().getOrDefault(group, List.of())) {
            vertices.m_252986_(last.m_252922_(), vertex.x(), vertex.y(), vertex.z())
                    .m_6122_(255, 255, 255, 255).m_7421_(vertex.u(), vertex.v())
                    .m_86008_(overlay).m_85969_(light)
                    .m_252939_(last.m_252943_(), vertex.nx(), vertex.ny(), vertex.nz()).m_5752_();
        }
    }

    /**
     * Creates one shared item renderer on first use; each item render builds a throwaway alembic
     * at the origin with the default block state and lifts it half a block before drawing.
     */
    public static BlockEntityWithoutLevelRenderer itemRenderer() {
        if (itemRenderer == null) {
            itemRenderer = new BlockEntityWithoutLevelRenderer(
                    Minecraft.m_91087_().m_167982_(),
                    Minecraft.m_91087_().m_167973_()) {
                final AlembicRenderer renderer = new AlembicRenderer(null);

                @Override
                public void m_108829_(ItemStack stack, ItemDisplayContext context,
                                         PoseStack pose, MultiBufferSource buffers,
                                         int light, int overlay) {
                    pose.m_85836_();
                    pose.m_85837_(0D, 0.5D, 0D);
                    renderer.m_6922_(new AlembicBlockEntity(BlockPos.f_121853_,
                            TCArcane.ALEMBIC.get().m_49966_()),
                            0F, pose, buffers, light, overlay);
                    pose.m_85849_();
                }
            };
        }
        return itemRenderer;
    }
}
