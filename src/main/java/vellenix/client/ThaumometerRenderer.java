/*
 * Draws the scanner item from a mesh that is read on first use and dropped on resource reload,
 * then draws a flat screen quad whose light value pulses with the player's tick count. Item
 * rendering goes through m_108829_, which sets a pose for each display context and calls
 * renderModel without the lens. A caller that passes lens true also gets renderLens, which lays
 * out the ClientLens packet's details, aspect icons with amounts, and name on the screen. Screen
 * and icon quads go through quad and lensVertex, while mesh vertices go through vertex, which adds
 * overlay and normal data.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

public class ThaumometerRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Shared renderer, created by the first instance() call and returned by every later one.
     */
    private static ThaumometerRenderer instance;
    private static final ResourceLocation MODEL = ResourceLocation.parse("thaumcraft:models/scanner.obj");
    private static final ResourceLocation BODY = ResourceLocation.parse("thaumcraft:textures/models/scanner.png");
    private static final ResourceLocation SCREEN = ResourceLocation.parse("thaumcraft:textures/models/scanscreen.png");
    /**
     * Parsed mesh. It is null until renderModel first needs it and again after each reload, so the
     * next render reads it afresh.
     */
    private ScannerMesh mesh;

    private ThaumometerRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    public static ThaumometerRenderer instance() {
        if (instance == null) instance = new ThaumometerRenderer();
        return instance;
    }

    /**
     * Only drops the mesh, so the file is parsed lazily by the next renderModel call rather than
     * during the reload itself.
     */
    @Override public void m_6213_(ResourceManager resources) {
        mesh = null;
    }

    /**
     * Reads the model resource as UTF-8 text into a ScannerMesh. An IOException is rethrown as an
     * unchecked IllegalStateException, which leaves mesh null and ends the current render.
     */
    private void loadMesh(ResourceManager resources) {
        try (InputStream stream = resources.m_215593_(MODEL).m_215507_()) {
            mesh = ScannerMesh.read(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (IOException failure) {
            throw new IllegalStateException("Unable to load the Thaumcraft scanner mesh", failure);
        }
    }

    /**
     * Moves the origin to the block centre, applies a transform chosen by display context, draws
     * the model without the lens, and pops the pose so the caller's matrix comes back unchanged.
     */
    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers,
                             int light, int overlay) {
        pose.m_85836_();
        pose.m_85837_(0.5, 0.5, 0.5);
        if (context == ItemDisplayContext.GUI) {
            // The negative Y and Z scale flip the model for the slot, and the five rotations that
            // follow set the icon angle. Order matters, because each rotation acts in the frame
            // left by the one before it.
            pose.m_85841_(0.3125F, -0.3125F, -0.3125F);
            pose.m_252781_(Axis.f_252529_.m_252977_(210));
            pose.m_252781_(Axis.f_252436_.m_252977_(-45));
            pose.m_252781_(Axis.f_252529_.m_252977_(60));
            pose.m_252781_(Axis.f_252403_.m_252977_(-30));
            pose.m_252781_(Axis.f_252436_.m_252977_(-248));
        } else if (context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) {
            // The left hand reuses the right-hand chain in mirror image: the first offset flips
            // its X sign, and the -1 X scale mirrors every step after it.
            boolean left = context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
            pose.m_85837_(left ? 0.0625 : -0.0625, -0.125, 0.625);
            pose.m_252781_(Axis.f_252436_.m_252977_(-180));
            pose.m_252781_(Axis.f_252529_.m_252977_(90));
            if (left) pose.m_85841_(-1.0F, 1.0F, 1.0F);
            pose.m_85837_(-0.0625, 0.625, -0.25);
            pose.m_252781_(Axis.f_252529_.m_252977_(20));
            pose.m_252781_(Axis.f_252436_.m_252977_(45));
            pose.m_85841_(-0.375F, -0.375F, 0.375F);
            pose.m_85837_(-0.5, -0.5, -0.5);
            pose.m_85841_(0.5F, 0.5F, 0.5F);
            pose.m_85837_(1.6, 0.3, 2.0);
            pose.m_252781_(Axis.f_252529_.m_252977_(-90));
            pose.m_252781_(Axis.f_252403_.m_252977_(-30));
        } else if (context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) {
            pose.m_85841_(0.18F, 0.18F, 0.18F);
            pose.m_252781_(Axis.f_252529_.m_252977_(65));
        } else if (context == ItemDisplayContext.FIXED) {
            pose.m_85837_(0.0, -0.035, 0.03125);
            pose.m_252781_(Axis.f_252436_.m_252977_(90));
            pose.m_85841_(0.625F, 0.625F, 0.625F);
        } else if (context == ItemDisplayContext.GROUND) {
            pose.m_85837_(0.0, -0.25, 0.0);
            pose.m_85841_(0.25F, 0.25F, 0.25F);
        } else {
            // Every context not matched above gets a plain half-size model.
            pose.m_85841_(0.5F, 0.5F, 0.5F);
        }
        renderModel(pose, buffers, light, overlay, false);
        pose.m_85849_();
    }

    /**
     * Draws the mesh in the caller's current pose. It then pushes a frame raised 0.11 and turned
     * 90° about X and Z for the screen. The lens contents are drawn inside that same frame, so
     * they take on the screen's placement.
     */
    public void renderModel(
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay,
            boolean lens) {
        // Lazy load. It also runs after a reload has cleared mesh.
        if (mesh == null) loadMesh(Minecraft.m_91087_().m_91098_());
        var consumer = buffers.m_6299_(RenderType.m_110458_(BODY));
        // Each mesh vertex is sent in order, in white, with the caller's light and overlay.
        for (var vertex : mesh.vertices()) {
            vertex(consumer, pose, vertex.x(), vertex.y(), vertex.z(), vertex.u(), vertex.v(),
                    vertex.nx(), vertex.ny(), vertex.nz(), 0xffffff, light, overlay);
        }
        pose.m_85836_();
        pose.m_85837_(0.0, 0.11, 0.0);
        pose.m_252781_(Axis.f_252529_.m_252977_(90));
        pose.m_252781_(Axis.f_252403_.m_252977_(90));
        var player = Minecraft.m_91087_().f_91074_;
        // The screen's light value swings between 190 and 210 with the sine of tick count plus
        // partial tick. The int cast truncates toward zero: a sine of 0.55 gives 205.5 and then
        // 205. Without a player it stays at 200.
        int bright = player == null ? 200 : (int) (200 + Math.sin(player.f_19797_ + Minecraft.m_91087_().m_91296_()) * 10);
        // A 2.5-wide square centred on the origin, from -1.25 to 1.25. Because its texture is
        // SCREEN, quad draws it with the screen render type.
        quad(pose, buffers, SCREEN, -1.25F, -1.25F, 2.5F, 0.0F, 0xffffff, bright, overlay);
        if (lens) {
            // Lens coordinates are screen units scaled by 2.5, and they use the fixed light value
            // 0x00f000f0 instead of the caller's light.
            pose.m_85841_(2.5F, 2.5F, 2.5F);
            renderLens(pose, buffers, 0x00f000f0, overlay);
        }
        pose.m_85849_();
    }

    /**
     * Returns at once when ClientLens has no display. Otherwise it moves all content 0.01 toward
     * -Z and draws the details line, the grid of aspect icons and the name. Each is drawn in its
     * own pushed scale, so text and icons use different unit sizes.
     */
    private void renderLens(PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        var display = ClientLens.display();
        if (display.isEmpty()) return;
        var packet = display.get();
        pose.m_85837_(0.0, 0.0, -0.01);
        int column = 0;
        int row = 0;
        // remaining and halfWidth track how many icons are left and where the current row starts.
        // The first row holds up to five: three aspects give halfWidth 24 and icons at x -24, -8
        // and 8, spanning -24 to 24.
        int remaining = packet.aspects().size();
        int halfWidth = Math.min(5, remaining) * 8;
        var mc = Minecraft.m_91087_();
        // Details are skipped when their string is empty. Otherwise they are centred on their own
        // width and drawn at y -40 in 0xeeae16.
        if (!packet.details().getString().isEmpty()) {
            pose.m_85836_();
            pose.m_85841_(0.004F, 0.004F, 0.004F);
            mc.f_91062_.m_272077_(packet.details(), -mc.f_91062_.m_92852_(packet.details()) / 2.0F, -40.0F, 0xeeae16,
                    false, pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0, 0xf000f0);
            pose.m_85849_();
        }
        for (var value : packet.aspects()) {
            // An unknown aspect id does not stop the loop. It falls back to the empty icon texture
            // and the colour 0xdddde8.
            Aspect aspect = TCAspects.catalog().find(value.aspect()).orElse(null);
            pose.m_85836_();
            pose.m_85841_(0.0075F, 0.0075F, 0.0075F);
            // Icons sit 16 units apart both ways, and row r starts at y -8 + 16r.
            int x = -halfWidth + column * 16;
            int y = -8 + row * 16;
            quad(pose, buffers, aspect == null
                    ? ResourceLocation.parse("thaumcraft:textures/aspects/_empty.png")
                    : aspect.texture(), x, y, 16.0F, 0.01F, aspect == null ? 0xdddde8 : aspect.color(), light, overlay);
            // An amount of zero or below draws no number.
            if (value.amount() > 0) {
                String number = Integer.toString(value.amount());
                pose.m_85836_();
                pose.m_85841_(0.5F, 0.5F, 0.5F);
                // At half scale the icon's coordinates double, so x*2+32 is its right edge and
                // y*2+32 its bottom. Subtracting the text width and the line height puts the
                // number in the bottom-right corner.
                mc.f_91062_.m_271703_(number, x * 2 + 32 - mc.f_91062_.m_92895_(number), y * 2 + 32 - mc.f_91062_.f_92710_,
                        0xffffff, false, pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0, light);
                pose.m_85849_();
            }
            pose.m_85849_();
            column++;
            // Row r holds 5 - r icons, so each row is one shorter than the last. When a row wraps,
            // remaining and halfWidth are recomputed for the next row.
            if (column >= 5 - row) {
                column = 0;
                row++;
                remaining -= 5 - row;
                halfWidth = Math.min(6 - row, remaining) * 8;
            }
        }
        String text = packet.name().getString();
        // An empty name ends the method after the icons.
        if (text.isEmpty()) return;
        int width = mc.f_91062_.m_92895_(text);
        // Names up to 90 wide use scale 0.005, and each unit beyond that takes off 0.000025. A
        // width of 130 gives 0.005 - 40 × 0.000025 = 0.004.
        float scale = 0.005F - Math.max(0, width - 90) * 0.000025F;
        pose.m_85836_();
        pose.m_85837_(0.0, -0.25, 0.0);
        pose.m_85841_(scale, scale, scale);
        mc.f_91062_.m_271703_(text, -width / 2.0F, 0.0F, 0xffffff, false, pose.m_85850_().m_252922_(), buffers,
                Font.DisplayMode.NORMAL, 0, light);
        pose.m_85849_();
    }

    /**
     * Emits one textured square of side size at depth z, with corners (x, y) to (x+size, y+size)
     * and UVs from 0 to 1. Only the SCREEN texture gets the screen render type. Every other
     * texture, aspect icons included, gets the lens type.
     */
    private static void quad(
            PoseStack pose,
            MultiBufferSource buffers,
            ResourceLocation texture,
            float x,
            float y,
            float size,
            float z,
            int color,
            int light,
            int overlay) {
        if (!texture.equals(SCREEN)) {
            var out = buffers.m_6299_(TCRenderTypes.lens(texture));
            lensVertex(out, pose, x, y + size, z, 0, 1, color, light);
            lensVertex(out, pose, x + size, y + size, z, 1, 1, color, light);
            lensVertex(out, pose, x + size, y, z, 1, 0, color, light);
            lensVertex(out, pose, x, y, z, 0, 0, color, light);
            return;
        }
        var out = buffers.m_6299_(TCRenderTypes.screen(texture));
        lensVertex(out, pose, x, y + size, z, 0, 1, color, light);
        lensVertex(out, pose, x + size, y + size, z, 1, 1, color, light);
        lensVertex(out, pose, x + size, y, z, 1, 0, color, light);
        lensVertex(out, pose, x, y, z, 0, 0, color, light);
    }

    /**
     * Writes position, colour, UV and light only. Colour is packed as 0xRRGGBB with alpha fixed at
     * 255, so 0xdddde8 gives 221, 221, 232.
     */
    private static void lensVertex(
            VertexConsumer out,
            PoseStack pose,
            float x,
            float y,
            float z,
            float u,
            float v,
            int color,
            int light) {
        out.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_6122_((color >> 16) & 255, (color >> 8) & 255,
                color & 255, 255).m_7421_(u, v).m_85969_(light).m_5752_();
    }

    /**
     * Works like lensVertex but also writes the overlay and a normal transformed by the pose's
     * normal matrix.
     */
    private static void vertex(
            VertexConsumer out,
            PoseStack pose,
            float x,
            float y,
            float z,
            float u,
            float v,
            float nx,
            float ny,
            float nz,
            int color,
            int light,
            int overlay) {
        out.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_6122_((color >> 16) & 255, (color >> 8) & 255,
                color & 255, 255).m_7421_(u, v).m_86008_(overlay).m_85969_(light)
                .m_252939_(pose.m_85850_().m_252943_(), nx, ny, nz).m_5752_();
    }
}
