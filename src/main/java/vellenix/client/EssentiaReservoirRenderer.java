/*
 * Draws the essentia reservoir block entity in two stages. The first is a mesh, parsed once from
 * an OBJ resource into a static field shared by all instances and turned toward the reservoir's
 * facing. The second runs only when the reservoir is in a level, has an aspect and holds a
 * positive amount: a translucent liquid box whose height follows the amount. reload clears the
 * cached mesh so the next render parses it again. itemRenderer reuses the same path for the item
 * form: it draws the block state model, then a fresh reservoir with no level, so no liquid is
 * drawn.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.content.EssentiaReservoirBlockEntity;
import vellenix.content.TCArcane;

/** Renders the grouped reservoir mesh and contained essentia liquid, including as a block item. */
public class EssentiaReservoirRenderer implements BlockEntityRenderer<EssentiaReservoirBlockEntity> {
    private static final ResourceLocation MODEL = ResourceLocation.parse("thaumcraft:models/reservoir.obj");
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/reservoir.png");
    /**
     * Null until the first render after startup or after each reload.
     */
    private static GroupedObjMesh mesh;
    private static BlockEntityWithoutLevelRenderer itemRenderer;

    public EssentiaReservoirRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** Invalidates cached mesh data after resources reload. */
    public static void reload(ResourceManager resources) {
        mesh = null;
    }

    @Override
    public void m_6922_(EssentiaReservoirBlockEntity reservoir, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // A read failure is rethrown unchecked and mesh stays null, so a later render tries the
        // parse again.
        if (mesh == null) {
            try (var reader = new InputStreamReader(Minecraft.m_91087_().m_91098_().m_215593_(MODEL).m_215507_(), StandardCharsets.UTF_8)) {
                mesh = GroupedObjMesh.read(reader);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot load reservoir model", e);
            }
        }
        pose.m_85836_();
        // The pose moves to the block centre before rotating so the turn happens about the centre.
        // The later -0.5 on z is applied in the turned frame, so the mesh sits half a block back
        // along the facing.
        pose.m_85837_(0.5, 0.5, 0.5);
        // NORTH falls to the default branch and keeps the unrotated mesh. The other five
        // directions each get one quarter or half turn.
        switch (reservoir.facing()) {
            case DOWN -> pose.m_252781_(Axis.f_252529_.m_252977_(-90));
            case UP -> pose.m_252781_(Axis.f_252529_.m_252977_(90));
            case SOUTH -> pose.m_252781_(Axis.f_252436_.m_252977_(180));
            case WEST -> pose.m_252781_(Axis.f_252436_.m_252977_(90));
            case EAST -> pose.m_252781_(Axis.f_252436_.m_252977_(-90));
            default -> {
            }
        }
        pose.m_85837_(0, 0, -0.5);
        PoseStack.Pose entry = pose.m_85850_();
        VertexConsumer vertices = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        // Every group is drawn the same way, in white with the one texture; group names play no
        // part.
        for (var group : mesh.groups().values()) {
            for (var vertex : group) {
                vertices.m_252986_(entry.m_252922_(), vertex.x(), vertex.y(), vertex.z())
                        .m_6122_(255, 255, 255, 255).m_7421_(vertex.u(), vertex.v()).m_86008_(overlay).m_85969_(light)
                        .m_252939_(entry.m_252943_(), vertex.nx(), vertex.ny(), vertex.nz()).m_5752_();
            }
        }
        // The liquid is drawn after the pose is restored, so it uses plain block coordinates and
        // ignores the facing.
        pose.m_85849_();
        // A reservoir with no level (the item form) never draws liquid.
        if (reservoir.m_58904_() != null && reservoir.displayAspect() != null && reservoir.amount() > 0) {
            liquid(reservoir, pose, buffers);
        }
    }

    private static void liquid(EssentiaReservoirBlockEntity reservoir, PoseStack pose, MultiBufferSource buffers) {
        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_)
                .apply(ResourceLocation.parse("thaumcraft:block/animatedglow"));
        VertexConsumer vertices = buffers.m_6299_(TCRenderTypes.ESSENTIA_LIQUID);
        // The liquid spans 0.1875 to 0.8125 on x and z, and its top rises 0.625 over 256 units.
        // For example, amount 128 gives top = 0.1875 + 0.3125 = 0.5.
        float left = 0.1875F, right = left + .625f, top = left + (.625f * reservoir.amount() / 256f);
        // Corners 0 to 3 form the bottom square and 4 to 7 the same square at the top height.
        float[][] positions = new float[][]{{left, left, left}, {right, left, left}, {right, left, right},
                {left, left, right}, {left, top, left}, {right, top, left}, {right, top, right}, {left, top, right}};
        // The six faces are bottom, top, the two z sides, then the two x sides, each as four
        // corner indices.
        int[][] faces = new int[][]{{0, 1, 2, 3}, {7, 6, 5, 4}, {1, 0, 4, 5}, {3, 2, 6, 7}, {0, 3, 7, 4}, {2, 1, 5, 6}};
        for (int i = 0; i < 6; i++) {
            for (int vertex : faces[i]) {
                float[] p = positions[vertex];
                // Faces 0 to 3 take u from x and faces 4 to 5 from z. Faces 0 to 1 take v from z,
                // and the sides use 1 - y. The result is scaled by 16 into sprite coordinates.
                float uMixed = i < 4 ? p[0] : p[2];
                float vMixed = i < 2 ? p[2] : 1 - p[1];
                // The colour comes from the reservoir with alpha 0.9, and light is a fixed 200
                // rather than the light passed in.
                vertices.m_252986_(pose.m_85850_().m_252922_(), p[0], p[1], p[2])
                        .m_85950_(reservoir.red(), reservoir.green(), reservoir.blue(), .9F)
                        .m_7421_(sprite.m_118367_(uMixed * 16), sprite.m_118393_(vMixed * 16))
                        .m_85969_(200).m_5752_();
            }
        }
    }

    /** Returns a cached item renderer that draws the model block through this custom BER path. */
    public static BlockEntityWithoutLevelRenderer itemRenderer() {
        if (itemRenderer == null) {
            itemRenderer = new BlockEntityWithoutLevelRenderer(Minecraft.m_91087_().m_167982_(),
                    Minecraft.m_91087_().m_167973_()) {
                // The constructor ignores its context, so null is enough here.
                private final EssentiaReservoirRenderer renderer = new EssentiaReservoirRenderer(null);

                @Override
                public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                                      MultiBufferSource buffers, int light, int overlay) {
                    BlockState state =
                            TCArcane.ESSENTIA_RESERVOIR.get().m_49966_();
                    // Draws the block state model first, then the reservoir mesh through a new
                    // block entity at the origin.
                    Minecraft.m_91087_().m_91289_().m_110912_(state, pose, buffers, light, overlay);
                    renderer.m_6922_(new EssentiaReservoirBlockEntity(BlockPos.f_121853_, state),
                            0, pose, buffers, light, overlay);
                }
            };
        }
        return itemRenderer;
    }
}
