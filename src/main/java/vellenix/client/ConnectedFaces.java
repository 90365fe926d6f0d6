/*
 * Draws connected-texture overlays on the six faces of a block. For each face whose neighbouring
 * cell is not hidden, it builds an 8-bit mask from the eight cells around that face in its plane.
 * It maps the mask through a 256-entry table to a texture number, then emits one quad just outside
 * the block. The table is read lazily from a JSON resource on first use, and reload drops it so
 * the next lookup reads it again.
 */
package vellenix.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.Vec3;

/** Connected-texture computation for Warded Glass. */
public class ConnectedFaces {
    /**
     * Null means the table is not loaded. It is assigned only after all 256 entries are read, so
     * readers see either null or a full table.
     */
    private static volatile int[] indices;

    private ConnectedFaces() {
    }

    public static void reload(ResourceManager manager) {
        // Clearing the cache is enough; the next texture call rebuilds it from the current
        // resources.
        indices = null;
    }

    static int texture(int mask) {
        // A local copy keeps a concurrent reload from nulling the array between the check and the
        // final index.
        int[] resolved = indices;
        if (resolved == null) {
            try (InputStream stream = Minecraft.m_91087_().m_91098_()
                    .m_215593_(ResourceLocation.parse("thaumcraft:connected_textures.json"))
                    .m_215507_()) {
                JsonArray array = JsonParser.parseReader(
                        new InputStreamReader(stream, StandardCharsets.UTF_8))
                        .getAsJsonObject()
                        .getAsJsonArray("indices");
                // The mask has eight bits, so it ranges over 0 to 255 and the table needs exactly
                // one entry per value.
                if (array.size() != 256) {
                    throw new IOException("Expected 256 connected-texture entries");
                }
                resolved = new int[256];
                for (int i = 0; i < resolved.length; i++) {
                    resolved[i] = array.get(i).getAsInt();
                }
                indices = resolved;
            } catch (IOException | RuntimeException error) {
                // A missing key or a non-numeric entry ends up here as a runtime exception. The
                // cache stays null, so every later call retries the load and throws again until it
                // succeeds.
                throw new IllegalStateException("Unable to load connected textures", error);
            }
        }
        // The mask must lie in 0 to 255, which the eight-bit mask from render guarantees.
        return resolved[mask];
    }

    public static void render(BlockPos position, Predicate<BlockPos> connected,
            Predicate<BlockPos> hidden, PoseStack pose, MultiBufferSource buffers,
            float red, float green, float blue, float alpha, boolean depth) {
        for (Direction face : Direction.values()) {
            if (hidden.test(position.m_121945_(face))) {
                continue;
            }
            // Picks the in-plane horizontal axis for each face; top and bottom faces share east.
            Direction right = switch (face) {
                case NORTH -> Direction.WEST;
                case SOUTH, UP, DOWN -> Direction.EAST;
                case WEST -> Direction.SOUTH;
                case EAST -> Direction.NORTH;
            };
            // Top and bottom faces use south as their in-plane vertical axis; side faces use world
            // down.
            Direction down = face.m_122434_() == Direction.Axis.Y
                    ? Direction.SOUTH
                    : Direction.DOWN;
            int mask = 0;
            int bit = 0;
            // Walks the 3x3 ring around the face, row by row, skipping the centre. Bits 0 to 2 are
            // the upper row, 3 and 4 are left and right, and 5 to 7 are the lower row. For
            // example, if only the cell one step along right is connected (row 0, column 1), bit 4
            // is set and the mask is 16.
            for (int row = -1; row <= 1; row++) {
                for (int column = -1; column <= 1; column++) {
                    if (row == 0 && column == 0) {
                        continue;
                    }
                    var neighbor = position.m_5484_(right, column)
                            .m_5484_(down, row);
                    if (connected.test(neighbor)) {
                        mask |= 1 << bit;
                    }
                    bit++;
                }
            }
            // Table values are zero-based while the file names start at 1, so a table value of 0
            // selects warded_glass_1.png.
            var texture = ResourceLocation.parse("thaumcraft:textures/block/warded_glass_"
                    + (texture(mask) + 1) + ".png");
            VertexConsumer consumer = buffers.m_6299_(depth
                    ? TCRenderTypes.revealedNode(texture, false)
                    : TCRenderTypes.runes(texture));
            Vec3 normal = new Vec3(face.m_122429_(), face.m_122430_(), face.m_122431_());
            Vec3 rightAxis = new Vec3(right.m_122429_(), right.m_122430_(), right.m_122431_());
            Vec3 downAxis = new Vec3(down.m_122429_(), down.m_122430_(), down.m_122431_());
            // The quad centre sits 0.501 from the block centre, just beyond the face plane at 0.5,
            // so the overlay lies slightly outside the block surface.
            var center = new Vec3(0.5, 0.5, 0.5).m_82549_(normal.m_82490_(0.501));
            // The corners run (-1,-1), (-1,1), (1,1), (1,-1) around the face. Each half-extent is
            // 0.501, and the UV maps -1 to 0 and 1 to 1.
            for (int i = 0; i < 4; i++) {
                int sx = i < 2 ? -1 : 1;
                int sy = i == 0 || i == 3 ? -1 : 1;
                var vertex = center.m_82549_(rightAxis.m_82490_(sx * 0.501))
                        .m_82549_(downAxis.m_82490_(sy * 0.501));
                consumer.m_252986_(pose.m_85850_().m_252922_(),
                                (float) vertex.f_82479_, (float) vertex.f_82480_, (float) vertex.f_82481_)
                        .m_85950_(red, green, blue, alpha)
                        .m_7421_((sx + 1) / 2f, (sy + 1) / 2f)
                        .m_85969_(200)
                        .m_5752_();
            }
        }
    }
}
