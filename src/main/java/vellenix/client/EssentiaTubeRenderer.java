/*
 * Draws an essentia tube from cube pieces baked at runtime. It draws one arm for each axis with a
 * connection, a centre piece chosen by the flow kind, and extras for valves, one-way tubes and
 * buffer chokes. Connections are worked out from the neighbours on every render; with no level
 * (the item form) only the two vertical faces count. cube splits any box that runs past the block
 * into in-block pieces, with the pose shifted a block over. It bakes each piece once into the
 * static CUBES cache, which reload clears. renderAttachments, textureId and textureUv are hooks a
 * subclass can override.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.block.model.FaceBakery;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import vellenix.content.BellowsBlockEntity;
import vellenix.content.EssentiaJarBlockEntity;
import vellenix.content.EssentiaTubeBlock;
import vellenix.content.EssentiaTubeBlockEntity;
import vellenix.content.EssentiaTubeFlow;
import vellenix.content.EssentiaTubeItem;

/** Reconstructs the modular three-axis tube models and flow-state accessories from runtime neighbors. */
public class EssentiaTubeRenderer implements BlockEntityRenderer<EssentiaTubeBlockEntity> {
    private static final ResourceLocation VALVE = ResourceLocation.parse("thaumcraft:textures/models/valve.png");
    private static final ResourceLocation HANDLE = ResourceLocation.parse("thaumcraft:item/pipe_valve_handle");

    /**
     * Cache key: the texture name, prefixed in cube with the renderer's class name, plus the from
     * and to corners in sixteenths of a block.
     */
    private record Box(String texture, float x, float y, float z, float fx, float fy, float fz) {
    }

    private static final Map<Box, List<BakedQuad>> CUBES = new HashMap<>();
    private static final FaceBakery BAKERY = new FaceBakery();
    private static BlockEntityWithoutLevelRenderer itemRenderer;
    /**
     * Built once per renderer. It serves as the valve stem and as the tinted bands on one-way and
     * buffer tubes.
     */
    private final ModelPart rod;

    public EssentiaTubeRenderer(BlockEntityRendererProvider.Context context) {
        MeshDefinition mesh = new MeshDefinition();
        // Texture offset (0,10) in a 64 by 32 texture. The part spans -1..1 on x and z and 2..4 on
        // y.
        mesh.m_171576_().m_171599_("rod", CubeListBuilder.m_171558_().m_171514_(0, 10)
                .m_171481_(-1, 2, -1, 2, 2, 2), PartPose.f_171404_);
        rod = LayerDefinition.m_171565_(mesh, 64, 32).m_171564_();
    }

    /** Invalidates cached cube quads after resources reload. */
    public static void reload(ResourceManager resources) {
        CUBES.clear();
    }

    @Override
    public void m_6922_(EssentiaTubeBlockEntity tube, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Called on every render, including the item form, before anything is drawn.
        EssentiaVentParticles.maintain(tube);
        EssentiaTubeFlow.Kind kind = tube.flow().kind();
        // A tube with no level comes from the item renderer.
        boolean item = tube.m_58904_() == null;
        int color = 0xFFFFFF;
        String prefix = "";
        String main = prefix + (kind == EssentiaTubeFlow.Kind.BUFFER ? "pipe_buffer"
                : kind == EssentiaTubeFlow.Kind.RESTRICTED ? "pipe_restrict" : "pipe_1");
        // As the arm code below shows, indices 0/1 are -y/+y, 2/3 are -z/+z and 4/5 are -x/+x.
        boolean[] connections = new boolean[6];
        // Extra arm length in pixels. It is 6 where the connected neighbour is not a tube, so the
        // arm reaches into that block. It is 0 between tubes, so their arms meet at the shared
        // boundary.
        int[] arm = new int[6];
        // Set when any connected face leads to something that is neither a jar nor a non-buffer
        // tube. It decides the centre piece below.
        boolean vertical = false;
        int active = 0;
        for (Direction face : Direction.values()) {
            // A buffer also counts a face as connected when a bellows there faces back toward the
            // tube, even with no neighbour.
            boolean closedBuffer = kind == EssentiaTubeFlow.Kind.BUFFER
                    && tube.adjacent(face) instanceof BellowsBlockEntity bellows && bellows.facing() == face.m_122424_();
            // In the item form only up and down connect, so the icon shows a straight vertical
            // tube.
            connections[face.m_122411_()] = item ? face.m_122434_() == Direction.Axis.Y :
                    tube.connectable(face) && (tube.neighbor(face) != null || closedBuffer);
            if (!item && connections[face.m_122411_()] && !(tube.adjacent(face) instanceof EssentiaTubeBlockEntity))
                arm[face.m_122411_()] = 6;
            if (!item && connections[face.m_122411_()] && !(tube.adjacent(face) instanceof EssentiaJarBlockEntity)
                    && (!(tube.adjacent(face) instanceof EssentiaTubeBlockEntity adjacent) || adjacent.flow().kind() == EssentiaTubeFlow.Kind.BUFFER))
                vertical = true;
        }
        // An x-axis arm spans 7..9 on y and z. For example, with a jar to the east, arm[5] is 6
        // and x runs 7..22, which cube draws as 7..16 here plus 0..6 in the next block.
        if (connections[4] || connections[5]) {
            cube(pose, buffers, light, overlay, main, connections[4] ? -arm[4] : 7, 7, 7,
                    connections[5] ? 16 + arm[5] : 9, 9, 9, color);
            // Counts the axes that got an arm; zero means an isolated tube.
            active++;
        }
        if (connections[0] || connections[1]) {
            cube(pose, buffers, light, overlay, main, 7, connections[0] ? -arm[0] : 7, 7,
                    9, connections[1] ? 16 + arm[1] : 9, 9, color);
            active++;
        }
        if (connections[2] || connections[3]) {
            cube(pose, buffers, light, overlay, main, 7, 7, connections[2] ? -arm[2] : 7,
                    9, 9, connections[3] ? 16 + arm[3] : 9, color);
            active++;
        }
        // The shell and core share the 5.5..10.5 bounds. The core is tinted by the filter's
        // colour, or white when there is no filter.
        if (kind == EssentiaTubeFlow.Kind.FILTER) {
            cube(pose, buffers, light, overlay, prefix + "pipe_filter", 5.5f, 5.5f, 5.5f, 10.5f, 10.5f, 10.5f, color);
            cube(pose, buffers, light, overlay, "pipe_filter_core", 5.5f, 5.5f, 5.5f, 10.5f, 10.5f, 10.5f,
                    tube.flow().filter() == null ? color : tube.flow().filter().color());
        } else if (kind == EssentiaTubeFlow.Kind.BUFFER) {
            cube(pose, buffers, light, overlay, main, 4, 4, 4, 12, 12, 12, color);
        } else if (kind != EssentiaTubeFlow.Kind.VALVE && (item || active != 0 && !vertical)) {
            cube(pose, buffers, light, overlay, kind == EssentiaTubeFlow.Kind.RESTRICTED ? main : prefix + "pipe_3",
                    6.5f, 6.5f, 6.5f, 9.5f, 9.5f, 9.5f, color);
        } else {
            cube(pose, buffers, light, overlay, prefix + "pipe_2", 6.0f, 6.0f, 6.0f, 10.0f, 10.0f, 10.0f, color);
        }
        // A one-way tube's item icon gets a thin core running 1.6..14.4 on y.
        if (item && kind == EssentiaTubeFlow.Kind.ONEWAY) {
            cube(pose, buffers, light, overlay, "pipe_oneway", 6.984f, 1.6f, 6.984f,
                    9.016f, 14.4f, 9.016f, 0xFFFFFF);
        }
        if (kind == EssentiaTubeFlow.Kind.VALVE) {
            pose.m_85836_();
            // The valve turns by rotation × 1.5 degrees and slides by rotation / 360 × 0.12 block.
            // For example, rotation 360 gives -540 degrees and -0.12.
            orient(pose, item ? Direction.EAST : tube.flow().facing());
            pose.m_252781_(Axis.f_252436_.m_252977_(-tube.rotation() * 1.5f));
            pose.m_252880_(0, -tube.rotation() / 360f * 0.12f, 0);
            rod.m_104301_(pose, buffers.m_6299_(RenderType.m_110458_(VALVE)), light, overlay);
            // The handle is turned, moved back 0.275, scaled and drawn with the baked HANDLE
            // model, using a stack of the tube's own block.
            pose.m_252781_(Axis.f_252529_.m_252977_(90));
            pose.m_85837_(0, 0, -.275);
            pose.m_85841_(.5F, .5F, .4F);
            Minecraft minecraft = Minecraft.m_91087_();
            BakedModel bakedModel = minecraft.m_91304_().getModel(HANDLE);
            minecraft.m_91291_().m_115143_(new ItemStack(
                    tube.m_58900_().m_60734_()), ItemDisplayContext.NONE, false, pose, buffers, light, overlay, bakedModel);
            pose.m_85849_();
        }
        renderAttachments(tube, partial, pose, buffers, light, overlay);
        // Drawn only in a level, and only when a neighbour exists opposite the flow facing. The
        // effect is three tinted rod bands spaced 0.25 apart.
        if (!item && kind == EssentiaTubeFlow.Kind.ONEWAY && tube.neighbor(tube.flow().facing().m_122424_()) != null) {
            pose.m_85836_();
            orient(pose, tube.flow().facing());
            pose.m_85841_(1.1F, 0.5F, 1.1F);
            pose.m_85837_(0, -.5, 0);
            for (int i = 0; i < 3; i++) {
                rod.m_104306_(pose, buffers.m_6299_(RenderType.m_110458_(VALVE)), light, overlay, .45F, .5F, 1, 1);
                pose.m_85837_(0, -.25, 0);
            }
            pose.m_85849_();
        }
        // Each face that is choked, open and has a neighbour gets a band. The tint is (1, .3, .3)
        // when the choke is 2 and (.3, .3, 1) otherwise.
        if (!item && kind == EssentiaTubeFlow.Kind.BUFFER) {
            for (Direction face : Direction.values()) {
                if (tube.flow().choke(face) > 0 && tube.flow().open(face) && tube.neighbor(face) != null) {
                    pose.m_85836_();
                    orient(pose, face.m_122424_());
                    pose.m_85841_(1.2f, 1f, 1.2f);
                    pose.m_85837_(0, -.5, 0);
                    boolean closed = tube.flow().choke(face) == 2;
                    rod.m_104306_(pose, buffers.m_6299_(RenderType.m_110458_(VALVE)), light, overlay,
                            closed ? 1 : .3F, .3f, closed ? .3F : 1, 1);
                    pose.m_85849_();
                }
            }
        }
    }

    /**
     * Sprite name for a cube texture. A subclass can override it; its results are cached under its
     * own class name.
     */
    protected ResourceLocation textureId(String cube) {
        return ResourceLocation.parse("thaumcraft:block/" + cube);
    }

    /**
     * The base class supplies no explicit UVs; a subclass can return its own.
     */
    protected float[] textureUv(String cube) {
        return null;
    }

    /** Hook for subclasses to draw extra parts; does nothing by default. */
    protected void renderAttachments(EssentiaTubeBlockEntity tube, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
    }

    /**
     * Leaves the pose at the block centre, which is why callers then move -0.5 on y. Horizontal
     * directions get one fixed turn and vertical ones two. Then comes a quarter turn about the
     * direction's own vector.
     */
    private static void orient(PoseStack pose, Direction direction) {
        pose.m_85837_(.5, .5, .5);
        if (direction.m_122434_().m_122479_()) {
            pose.m_252781_(Axis.f_252436_.m_252977_(90));
        } else {
            pose.m_252781_(Axis.f_252529_.m_252977_(-90));
            pose.m_252781_(Axis.f_252529_.m_252977_(90 * direction.m_122430_()));
        }
        pose.m_252781_(new Quaternionf().rotationAxis((float) Math.PI / 2F,
                direction.m_122429_(), direction.m_122430_(), direction.m_122431_()));
    }

    protected void cube(PoseStack pose, MultiBufferSource buffers, int light, int overlay, String cube,
                        float x, float y, float z, float fx, float fy, float fz, int color) {
        // Coordinates are in pixels of a 16-pixel block, and each axis is checked in turn. The
        // in-block part is drawn, then the overhang is shifted by 16 and drawn with the pose moved
        // one block. For example, x = -6 yields 0..fx here and 10..16 one block toward -x.
        // Recursion ends once no axis overhangs.
        if (x < 0) {
            cube(pose, buffers, light, overlay, cube, 0, y, z, fx, fy, fz, color);
            pose.m_85836_();
            pose.m_252880_(-1, 0, 0);
            cube(pose, buffers, light, overlay, cube, x + 16, y, z, 16, fy, fz, color);
            pose.m_85849_();
        } else if (y < 0) {
            cube(pose, buffers, light, overlay, cube, x, 0, z, fx, fy, fz, color);
            pose.m_85836_();
            pose.m_252880_(0, -1, 0);
            cube(pose, buffers, light, overlay, cube, x, y + 16, z, fx, 16, fz, color);
            pose.m_85849_();
        } else if (z < 0) {
            cube(pose, buffers, light, overlay, cube, x, y, 0, fx, fy, fz, color);
            pose.m_85836_();
            pose.m_252880_(0, 0, -1);
            cube(pose, buffers, light, overlay, cube, x, y, z + 16, fx, fy, 16, color);
            pose.m_85849_();
        } else if (fx > 16) {
            cube(pose, buffers, light, overlay, cube, x, y, z, 16, fy, fz, color);
            pose.m_85836_();
            pose.m_252880_(1, 0, 0);
            cube(pose, buffers, light, overlay, cube, 0, y, z, fx - 16, fy, fz, color);
            pose.m_85849_();
        } else if (fy > 16) {
            cube(pose, buffers, light, overlay, cube, x, y, z, fx, 16, fz, color);
            pose.m_85836_();
            pose.m_252880_(0, 1, 0);
            cube(pose, buffers, light, overlay, cube, x, 0, z, fx, fy - 16, fz, color);
            pose.m_85849_();
        } else if (fz > 16) {
            cube(pose, buffers, light, overlay, cube, x, y, z, fx, fy, 16, color);
            pose.m_85836_();
            pose.m_252880_(0, 0, 1);
            cube(pose, buffers, light, overlay, cube, x, y, 0, fx, fy, fz - 16, color);
            pose.m_85849_();
        } else {
            // Including the runtime class name keeps subclasses that return different textures
            // from sharing baked quads.
            Box key = new Box(getClass().getName() + ":" + cube, x, y, z, fx, fy, fz);
            // Baked once per key. All six faces use the same texture and textureUv result on the
            // block atlas, with no model rotation.
            List<BakedQuad> quads = CUBES.computeIfAbsent(key, box -> {
                ResourceLocation texture = textureId(cube);
                TextureAtlasSprite sprite = Minecraft.m_91087_().m_91258_(
                        InventoryMenu.f_39692_).apply(texture);
                EnumMap<Direction, BlockElementFace> faces = new EnumMap<>(Direction.class);
                for (Direction face : Direction.values())
                    faces.put(face, new BlockElementFace(null, -1, "#tube",
                            new BlockFaceUV(textureUv(cube), 0)));
                Vector3f from = new Vector3f(x, y, z), to = new Vector3f(fx, fy, fz);
                new BlockElement(from, to, faces, null, true);
                List<BakedQuad> result = new ArrayList<>();
                faces.forEach((face, info) -> result.add(BAKERY.m_111600_(from, to, info, sprite, face,
                        BlockModelRotation.X0_Y0, null, true, texture)));
                return result;
            });
            // color is split as 0xRRGGBB into 0..1 channels; 0xFFFFFF gives 1, 1, 1, which draws
            // the texture unchanged.
            VertexConsumer vertices = buffers.m_6299_(RenderType.m_110452_(InventoryMenu.f_39692_));
            for (BakedQuad quad : quads)
                vertices.m_85987_(pose.m_85850_(), quad, (color >> 16 & 255) / 255f,
                        (color >> 8 & 255) / 255f, (color & 255) / 255f, light, overlay);
        }
    }

    /** Returns a cached item renderer that draws the tube through this renderer. */
    public static BlockEntityWithoutLevelRenderer itemRenderer() {
        if (itemRenderer == null) {
            itemRenderer = new BlockEntityWithoutLevelRenderer(Minecraft.m_91087_().m_167982_(),
                    Minecraft.m_91087_().m_167973_()) {
                // The constructor ignores its context, so passing null builds the same model part.
                final EssentiaTubeRenderer renderer = new EssentiaTubeRenderer(null);

                @Override
                public void m_108829_(ItemStack stack, ItemDisplayContext context,
                                      PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
                    // Builds a block entity from the item's block at the origin. Having no level,
                    // it makes render take the item branches. Stacks of any other item draw
                    // nothing.
                    if (stack.m_41720_() instanceof EssentiaTubeItem blockItem)
                        renderer.m_6922_((EssentiaTubeBlockEntity) (
                                ((EssentiaTubeBlock) blockItem.m_40614_()).m_142194_(
                                        BlockPos.f_121853_,
                                        blockItem.m_40614_().m_49966_())),
                                0, pose, buffers, light, overlay);
                }
            };
        }
        return itemRenderer;
    }
}
