/*
 * Caches OBJ meshes split into named groups, keyed by model name, and writes one group's vertices
 * into a render buffer. The first draw of a model reads thaumcraft:models/<name>.obj and keeps the
 * parsed mesh until reload empties the cache. Both draw overloads end in drawTint: the first
 * passes brightness 1, and the second copies brightness into all three colour channels.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class EldritchMeshes {
    /**
     * Model name to parsed mesh. drawTint fills it on demand and reload empties it.
     */
    private static final Map<String, GroupedObjMesh> MODELS = new HashMap<>();

    private EldritchMeshes() {
    }

    /**
     * The resource manager argument is not read. Clearing is enough because loading happens lazily
     * in drawTint.
     */
    public static void reload(ResourceManager resources) {
        MODELS.clear();
    }

    /**
     * Full brightness, so the vertex colour is (1, 1, 1, alpha).
     */
    public static void draw(String model, String group, PoseStack pose, MultiBufferSource buffers,
                            RenderType type, int light, int overlay, float alpha) {
        draw(model, group, pose, buffers, type, light, overlay, 1, alpha);
    }

    /**
     * A grey tint. For example, brightness 0.5 gives the colour (0.5, 0.5, 0.5, alpha).
     */
    public static void draw(String model, String group, PoseStack pose, MultiBufferSource buffers,
                            RenderType type, int light, int overlay, float brightness, float alpha) {
        drawTint(model, group, pose, buffers, type, light, overlay,
                brightness, brightness, brightness, alpha);
    }

    public static void drawTint(String model, String group, PoseStack pose, MultiBufferSource buffers,
                                RenderType type, int light, int overlay, float red, float green,
                                float blue, float alpha) {
        // Meshes are loaded lazily on first use and cached until the next reload
        GroupedObjMesh mesh = MODELS.computeIfAbsent(model, name -> {
            // A read failure becomes an unchecked exception that escapes computeIfAbsent. No entry
            // is stored for that name, so the next draw tries the read again.
            try (InputStreamReader reader = new InputStreamReader(Minecraft.m_91087_().m_91098_()
                    .m_215593_(ResourceLocation.parse("thaumcraft:models/" + name + ".obj"))
                    .m_215507_(), StandardCharsets.UTF_8)) {
                return GroupedObjMesh.read(reader);
            } catch (IOException exception) {
                throw new IllegalStateException("Cannot read eldritch model " + name, exception);
            }
        });
        // A group name that the file does not define is a hard error rather than a silent skip.
        List<ScannerMesh.Vertex> vertices = mesh.groups().get(group);
        if (vertices == null) {
            throw new IllegalStateException("Missing eldritch mesh group " + group);
        }
        PoseStack.Pose frame = pose.m_85850_();
        VertexConsumer out = buffers.m_6299_(type);
        // Vertices are written in their stored order with no indexing, so the group list must
        // already be laid out as the primitives the render type expects.
        for (ScannerMesh.Vertex vertex : vertices) {
            out.m_252986_(frame.m_252922_(), vertex.x(), vertex.y(), vertex.z())
                    .m_85950_(red, green, blue, alpha).m_7421_(vertex.u(), vertex.v())
                    .m_86008_(overlay).m_85969_(light)
                    .m_252939_(frame.m_252943_(), vertex.nx(), vertex.ny(), vertex.nz())
                    .m_5752_();
        }
    }
}
