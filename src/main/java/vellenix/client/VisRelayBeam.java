/*
 * Draws the glowing link from a relay to the point it reports as its parent: two crossed textured
 * ribbons along the segment, plus a camera-facing flare at the relay's beam point. Both points are
 * made relative to the block position. Opacity for both parts comes from VisBeamVisibility, given
 * whether the camera entity passes the RevealingGear check.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import vellenix.content.RevealingGear;
import vellenix.content.VisRelayBlockEntity;

/** Energy ribbon and endpoint flare between a vis relay and its parent. */
class VisRelayBeam {
	private static final ResourceLocation BEAM = ResourceLocation.parse("thaumcraft:textures/misc/beam1.png");
	private static final ResourceLocation PARTICLES = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");

	private VisRelayBeam() {}

	/**
	 * Draws nothing when there is no parent, when the camera is beyond the range (50 or 25 blocks
	 * by a static client flag, compared as squared distance), or when the two points lie within
	 * 1e-6 of each other.
	 */
	static void render(VisRelayBlockEntity relay, float totalTicks, PoseStack pose, MultiBufferSource buffers) {
		Vec3 parent = relay.displayedParentPoint();
		if (parent == null) {
			return;
		}
		Minecraft client = Minecraft.m_91087_();
		int range = Minecraft.m_91405_() ? 50 : 25;
		if (client.f_91063_.m_109153_().m_90583_().m_82557_(parent) > range * range) {
			return;
		}
		Vec3 center = Vec3.m_82528_(relay.m_58899_());
		Vec3 from = parent.m_82546_(center);
		Vec3 to = relay.beamPoint().m_82546_(center);
		Vec3 axis = to.m_82546_(from);
		double length = axis.m_82553_();
		if (length < 0.000001) {
			return;
		}
		Vec3 direction = axis.m_82490_(1.0 / length);
		// The X reference is used when the beam is nearly vertical, where crossing with Y would
		// give an almost zero vector.
		Vec3 reference = Math.abs(direction.f_82480_) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
		Vec3 side = direction.m_82537_(reference).m_82541_();
		Vec3 side2 = direction.m_82537_(side).m_82541_();
		// At 10 ticks this gives -2 - floor(-1) = -1; at 5 ticks, -1 - floor(-0.5) = 0.
		float scroll = -totalTicks * 0.2F - (float) Math.floor(-totalTicks * 0.1F);
		VertexConsumer ribbon = buffers.m_6299_(TCRenderTypes.node(BEAM, false));
		boolean vision = client.m_91288_() instanceof LivingEntity viewer && RevealingGear.visible(viewer, true);
		float opacity = VisBeamVisibility.ribbon(relay.beamOpacity(), vision);
		// Each pass draws one quad 0.21 wide. Its v runs from v0 at the parent to v0 plus the
		// length, so the texture repeats once per block; the second quad is offset by a third.
		for (int quad = 0; quad < 2; quad++) {
			Vec3 transverse = (quad == 0 ? side : side2).m_82490_(0.105);
			float v0 = -1.0F + scroll + quad / 3.0F;
			float v1 = v0 + (float) length;
			vertex(ribbon, pose, to.m_82546_(transverse), 1.0F, v1, relay, opacity);
			vertex(ribbon, pose, from.m_82546_(transverse), 1.0F, v0, relay, opacity);
			vertex(ribbon, pose, from.m_82549_(transverse), 0.0F, v0, relay, opacity);
			vertex(ribbon, pose, to.m_82549_(transverse), 0.0F, v1, relay, opacity);
		}
		// Camera-facing flare at the beam's end.
		pose.m_85836_();
		pose.m_85837_(to.f_82479_, to.f_82480_, to.f_82481_);
		pose.m_252781_(client.f_91063_.m_109153_().m_253121_());
		// The flare frame steps through 16 columns of the particle sheet, one per tick, and wraps
		// every 16 ticks.
		float u = (int) totalTicks % 16 / 16.0F;
		ClientFocusEffects.quad(buffers.m_6299_(TCRenderTypes.node(PARTICLES, false)),
				pose.m_85850_().m_252922_(), 0.66F * relay.beamOpacity(), u, 0.3125F,
				u + 0.0624375F, 0.3749375F, relay.red(), relay.green(), relay.blue(),
				VisBeamVisibility.flare(relay.beamOpacity(), vision), 200);
		pose.m_85849_();
	}

	private static void vertex(VertexConsumer out, PoseStack pose, Vec3 point, float u, float v,
			VisRelayBlockEntity relay, float alpha) {
		out.m_252986_(pose.m_85850_().m_252922_(), (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
				.m_85950_(relay.red(), relay.green(), relay.blue(), alpha)
				.m_7421_(u, v).m_85969_(200).m_5752_();
	}
}
