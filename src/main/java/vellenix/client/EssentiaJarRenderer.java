/*
 * Draws an essentia jar's contents: a coloured liquid box whose height follows the stored amount,
 * plus an optional label with a tinted filter icon. The block-entity path and the item path share
 * contents. The item path builds a throwaway jar block entity from the stack, draws its contents,
 * then draws the jar block model over them. The label's angle comes from the jar's facing and,
 * when the client config enables crooked labels, from the filter tag's hash and the block
 * position.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.config.TCConfig;
import vellenix.content.EssentiaJarBlockEntity;
import vellenix.content.TCArcane;
import vellenix.content.TCItems;

public class EssentiaJarRenderer implements BlockEntityRenderer<EssentiaJarBlockEntity> {
    private static final ResourceLocation LIQUID = ResourceLocation.parse("thaumcraft:block/animatedglow");
    private static final ResourceLocation LABEL = ResourceLocation.parse("thaumcraft:textures/models/label.png");
    /**
     * Created on first request by itemRenderer and shared by all jar items afterwards.
     */
    private static BlockEntityWithoutLevelRenderer itemRenderer;

    public EssentiaJarRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(EssentiaJarBlockEntity jar, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        contents(jar, pose, buffers, light);
    }

    private static void contents(EssentiaJarBlockEntity jar, PoseStack pose, MultiBufferSource buffers, int light) {
        // Liquid needs both an aspect and a positive amount. Its light value is floored at 200 so
        // the liquid stays bright in dark spots.
        if (jar.aspect() != null && jar.amount() > 0) {
            liquid(jar, pose, buffers, Math.max(200, light));
        }
        // Without a filter the method ends here, before the pose is saved, so no label is drawn
        // and the pose stays untouched.
        if (jar.filter() == null) {
            return;
        }
        pose.m_85836_();
        pose.m_85837_(0.5, 0.01, 0.5);
        // Flips 180 degrees about x, then yaws by facing; NORTH and the vertical facings take 0.
        pose.m_252781_(Axis.f_252529_.m_252977_(180));
        pose.m_252781_(Axis.f_252436_.m_252977_(switch (jar.facing()) {
            case SOUTH -> 180;
            case EAST -> 90;
            case WEST -> 270;
            default -> 0;
        }));
        // The 0.315 offset puts the label just beyond the liquid box, whose half-width is 0.25.
        pose.m_85837_(0, -0.4, 0.315);
        if (TCConfig.CLIENT.crookedLabels.get()) {
            // Tilt = ((tag hash + block x + facing m_122411_) % 4) - 2. Because Java's % keeps the
            // sign, a negative sum gives -5..-2 and a positive one -2..1. For example, 7 + 10 + 2
            // = 19 gives 19 % 4 = 3, so the tilt is 1.
            pose.m_252781_(Axis.f_252403_.m_252977_(((jar.filter().tag().hashCode()
                    + jar.m_58899_().m_123341_() + jar.facing().m_122411_()) % 4) - 2));
        }
        ClientFocusEffects.quad(buffers.m_6299_(TCRenderTypes.worldTranslucent(LABEL)), pose.m_85850_().m_252922_(),
                0.25F, 1, 1, 0, 0, 1, 1, 1, 1, light);
        // The 0.001 step keeps the icon in front of the label, so the two do not fight for depth;
        // the icon is then turned 180 about y.
        pose.m_85837_(0, 0, 0.001);
        pose.m_252781_(Axis.f_252436_.m_252977_(180));
        ResourceLocation icon = jar.filter().texture();
        int color = jar.filter().color();
        // Unpacks 0xRRGGBB into 0..1 channels: 0xFF8000 becomes (1, 0.502, 0) at alpha 0.8.
        ClientFocusEffects.quad(buffers.m_6299_(TCRenderTypes.worldTranslucent(icon)), pose.m_85850_().m_252922_(),
                0.168F, 1, 1, 0, 0,
                (color >> 16 & 0xff) / 255F, (color >> 8 & 0xff) / 255F, (color & 0xff) / 255F, 0.8F, light);
        pose.m_85849_();
    }

    private static void liquid(EssentiaJarBlockEntity jar, PoseStack pose, MultiBufferSource buffers, int light) {
        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_).apply(LIQUID);
        VertexConsumer out = buffers.m_6299_(TCRenderTypes.ESSENTIA_LIQUID);
        int color = jar.aspect().color();
        // The floor sits at 0.0725, and a full 64 units adds 0.625. For example, 32 units puts the
        // top at 0.0725 + 0.3125 = 0.385.
        float low = 0.01F + 0.0625F;
        float high = low + (jar.amount() / 64F) * 0.625F;
        // Eight corners of a 0.5-wide box centred in the block: indices 0–3 form the bottom and
        // 4–7 the top.
        float[][] vertices = {
                {0.25F, low, 0.25F}, {0.75F, low, 0.25F}, {0.75F, low, 0.75F}, {0.25F, low, 0.75F},
                {0.25F, high, 0.25F}, {0.75F, high, 0.25F}, {0.75F, high, 0.75F}, {0.25F, high, 0.75F}
        };
        // Faces in order: bottom, top, then the sides at z 0.25, z 0.75, x 0.25 and x 0.75.
        int[][] faces = {{0, 1, 2, 3}, {7, 6, 5, 4}, {1, 0, 4, 5}, {3, 2, 6, 7}, {0, 3, 7, 4}, {2, 1, 5, 6}};
        for (int face = 0; face < faces.length; face++) {
            for (int corner : faces[face]) {
                float[] point = vertices[corner];
                // Bottom and top take u and v from x and z. The sides take u from x (faces 2–3) or
                // z (faces 4–5), and v from height measured down from 1. Both are multiplied by 16
                // before the sprite lookup.
                float u = face < 4 ? point[0] : point[2];
                float v = face < 2 ? point[2] : 1 - (point[1] - 0.01F);
                out.m_252986_(pose.m_85850_().m_252922_(), point[0], point[1], point[2])
                        .m_6122_(color >> 16 & 0xff, color >> 8 & 0xff, color & 0xff, 255)
                        .m_7421_(sprite.m_118367_(u * 16), sprite.m_118393_(v * 16))
                        .m_85969_(light)
                        .m_5752_();
            }
        }
    }

    public static BlockEntityWithoutLevelRenderer itemRenderer() {
        if (itemRenderer == null) {
            itemRenderer = new BlockEntityWithoutLevelRenderer(Minecraft.m_91087_().m_167982_(),
                    Minecraft.m_91087_().m_167973_()) {
                @Override
                public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                                         MultiBufferSource buffers, int light, int overlay) {
                    // Empty and filled void jar items both draw with the void jar block; every
                    // other stack uses the ordinary jar's default state.
                    boolean voidJar = stack.m_150930_((Item) TCItems.VOID_JAR.get())
                            || stack.m_150930_((Item) TCItems.FILLED_VOID_JAR.get());
                    BlockState state = (voidJar ? TCArcane.VOID_JAR.get()
                            : TCArcane.ESSENTIA_JAR.get()).m_49966_();
                    // A new block entity at the origin is made on every draw, so nothing carries
                    // over between frames. readItem must run before contents reads the aspect,
                    // amount and filter.
                    EssentiaJarBlockEntity jar = new EssentiaJarBlockEntity(BlockPos.f_121853_, state);
                    jar.readItem(stack);
                    contents(jar, pose, buffers, light);
                    // The block model is drawn after the contents, using the same light and
                    // overlay.
                    Minecraft.m_91087_().m_91289_().m_110912_(state, pose, buffers, light, overlay);
                }
            };
        }
        return itemRenderer;
    }
}
