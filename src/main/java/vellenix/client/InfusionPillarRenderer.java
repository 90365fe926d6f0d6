/*
 * Renders the infusion pillar from a mesh read from a model resource. The mesh is loaded on first
 * use and cached in a static field until reload clears it. Each render places the mesh at the
 * bottom centre of the block, turns it by a fixed angle and by the pillar's orientation, then
 * emits every vertex of every group.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import vellenix.content.InfusionPillarBlockEntity;

public class InfusionPillarRenderer implements BlockEntityRenderer<InfusionPillarBlockEntity> {
	private static final ResourceLocation MODEL = ResourceLocation.parse("thaumcraft:models/pillar.obj");
	private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/pillar.png");
	/**
	 * Shared by all pillar renderers; null means the next render must read the model again.
	 */
	private static GroupedObjMesh mesh;

	public InfusionPillarRenderer(BlockEntityRendererProvider.Context context) {}

	/**
	 * Only drops the cached mesh; the read itself happens lazily in the next render call.
	 */
	public static void reload(ResourceManager manager) {
		mesh = null;
	}

	@Override
	public void m_6922_(InfusionPillarBlockEntity pillar, float partial, PoseStack pose, MultiBufferSource buffers,
			int light, int overlay) {
		// A read failure becomes an IllegalStateException, so a missing or broken model stops
		// rendering rather than silently drawing nothing.
		if (mesh == null)
			try (InputStreamReader reader = new InputStreamReader(
					Minecraft.m_91087_().m_91098_().m_215593_(MODEL).m_215507_(), StandardCharsets.UTF_8)) {
				mesh = GroupedObjMesh.read(reader);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read infusion pillar model", e);
			}
		pose.m_85836_();
		pose.m_85837_(0.5, 0.0, 0.5);
		pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
		// Orientations 3, 4 and 5 map to 90, 270 and 180 degrees; any other value leaves the
		// pillar at 0.
		pose.m_252781_(Axis.f_252403_.m_252977_(switch (pillar.orientation()) {
			case 3 -> 90.0F;
			case 4 -> 270.0F;
			case 5 -> 180.0F;
			default -> 0.0F;
		}));
		var pose2 = pose.m_85850_();
		VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
		// Each vertex carries a position and normal transformed by the current pose, plain white
		// colour, the mesh's texture coordinates, and the block's overlay and light.
		for (var group : mesh.groups().values())
			for (var vertex : group)
				out.m_252986_(pose2.m_252922_(), vertex.x(), vertex.y(), vertex.z())
						.m_6122_(255, 255, 255, 255)
						.m_7421_(vertex.u(), vertex.v())
						.m_86008_(overlay)
						.m_85969_(light)
						.m_252939_(pose2.m_252943_(), vertex.nx(), vertex.ny(), vertex.nz())
						.m_5752_();
		pose.m_85849_();
	}
}
