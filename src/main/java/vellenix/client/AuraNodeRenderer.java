/*
 * Decides each frame whether an aura node is revealed to the viewer and passes that, with a view
 * range, to RevealedNodePass, then lets NodeDrainBeam draw. Revealing gear shows the node at range
 * 64. Otherwise a thaumometer held in the main hand, or being used, shows it only inside a cone
 * around the view, at range 48.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import vellenix.content.AuraNodeBlockEntity;
import vellenix.content.RevealingGear;
import vellenix.content.TCItems;

public class AuraNodeRenderer implements BlockEntityRenderer<AuraNodeBlockEntity> {
	public AuraNodeRenderer(BlockEntityRendererProvider.Context ignored) {
	}

	@Override
	public void m_6922_(AuraNodeBlockEntity node, float partialTick, PoseStack pose,
			MultiBufferSource buffers, int light, int overlay) {
		Entity viewer = Minecraft.m_91087_().m_91288_();
		boolean visible = false;
		double range = 64.0;
		if (viewer instanceof Player player) {
			player.m_6844_(EquipmentSlot.HEAD);
			visible = RevealingGear.visible(player, true);
			if (!visible && (player.m_21205_().m_150930_(TCItems.THAUMOMETER.get())
					|| player.m_6117_() && player.m_21211_().m_150930_(TCItems.THAUMOMETER.get()))) {
				// A near-zero offset from viewer to block center counts as visible, since it has
				// no direction. Otherwise its normalized direction must have a dot product above
				// cos(0.44) with the vector from m_20252_.
				Vec3 delta = Vec3.m_82512_(node.m_58899_()).m_82546_(viewer.m_20299_(partialTick));
				visible = delta.m_82556_() < 1.0E-8
						|| viewer.m_20252_(partialTick).m_82526_(delta.m_82541_()) > Math.cos(0.44);
				range = 48;
			}
		}
		RevealedNodePass.enqueue(node, pose, range, visible);
		NodeDrainBeam.render(node, partialTick, pose, buffers);
	}
}
