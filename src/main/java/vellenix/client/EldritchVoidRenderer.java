/*
 * Draws the void surface of a void block entity only while its state marks it exposed, emitting
 * one plane per side whose neighbour fails the m_60804_ test. Planes sit at offset 1 on positive
 * sides and 0 on negative ones. A near flag, from the viewer's distance to the block centre, goes
 * to EldritchPlanes with each plane.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

import vellenix.content.EldritchVoidBlock;
import vellenix.content.EldritchVoidBlockEntity;

/** Renders the void planes of an exposed void block on the faces its neighbours leave open. */
public class EldritchVoidRenderer implements BlockEntityRenderer<EldritchVoidBlockEntity> {
	public EldritchVoidRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public void m_6922_(EldritchVoidBlockEntity entity, float partial, PoseStack pose, MultiBufferSource buffers,
			int light, int overlay) {
		var level = entity.m_58904_();
		if (level == null) {
			return;
		}
		if (!entity.m_58900_().m_61143_(EldritchVoidBlock.EXPOSED)) {
			return;
		}
		var position = entity.m_58899_();
		var viewer = Minecraft.m_91087_().m_91288_();
		// near is false when there is no viewer entity; otherwise it compares the m_20275_ value
		// for the block's centre with 512.
		boolean near = viewer != null
				&& viewer.m_20275_(position.m_123341_() + 0.5, position.m_123342_() + 0.5,
						position.m_123343_() + 0.5) < 512d;
		for (var side : Direction.values()) {
			var neighbor = position.m_121945_(side);
			if (!level.m_8055_(neighbor).m_60804_(level, neighbor)) {
				// Vertical sides keep their own direction and horizontal ones use m_122424_ of the
				// side, while offset 1 on positive sides places the plane on the block's far face.
				var plane = side.m_122434_() == Direction.Axis.Y ? side : side.m_122424_();
				float offset = side.m_122421_() == Direction.AxisDirection.POSITIVE ? 1f : 0f;
				EldritchPlanes.draw(position, plane, offset, 0f, 1f, 0f, 1f, near, partial, pose, buffers);
			}
		}
	}
}
