/*
 * Keeps a client-side list of ripple waves, each tied to a source entity, and draws each one as an
 * animated mesh in front of that entity. emit adds a wave, tick moves every wave to its source and
 * ages it, dropping expired ones, and render draws the rest after particles at interpolated
 * positions. All three methods share WAVES and current, the level the list belongs to. When the
 * client's level differs from current, the list is cleared, so waves never carry over into another
 * world.
 */
package vellenix.client;

import com.mojang.math.Axis;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side ripple waves drawn in front of an entity's eyes. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class EldritchSonicEffects {
	/**
	 * Ordered oldest first, so index 0 is the wave evicted when the cap is hit.
	 */
	private static final ArrayList<Wave> WAVES = new ArrayList<>();
	private static ClientLevel current;

	private EldritchSonicEffects() {
	}

	/** Starts a ripple wave on an entity. */
	public static void emit(Entity source) {
		var mc = Minecraft.m_91087_();
		// Entities in any other level are ignored, which keeps every stored wave in current's
		// level.
		if (source.m_9236_() != mc.f_91073_) {
			return;
		}
		// Same reset as in tick, so the first wave after a level change does not join waves left
		// from the old level.
		if (current != mc.f_91073_) {
			WAVES.clear();
			current = mc.f_91073_;
		}
		// With 256 waves present, the oldest is removed before adding, so the list never exceeds
		// 256.
		if (WAVES.size() >= 256) {
			WAVES.remove(0);
		}
		WAVES.add(new Wave(source));
	}

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		var mc = Minecraft.m_91087_();
		if (current != mc.f_91073_) {
			WAVES.clear();
			current = mc.f_91073_;
		}
		if (current == null || mc.m_91104_()) {
			return;
		}
		// One pass per wave: previous takes the last position so render can interpolate, and
		// position follows the source. The post-increment tests the old age, so with lifetime 10
		// the wave is removed on its eleventh tick.
		WAVES.removeIf(wave -> {
			wave.previous = wave.position;
			wave.position = wave.source.m_146892_();
			return wave.age++ >= wave.lifetime;
		});
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || current == null) {
			return;
		}
		var buffers = Minecraft.m_91087_().m_91269_().m_110104_();
		var pose = event.getPoseStack();
		var camera = event.getCamera().m_90583_();
		for (var wave : WAVES) {
			var position = wave.previous.m_165921_(wave.position, event.getPartialTick());
			// The frame grows with age plus partial tick and stays within 1 to 15; with lifetime
			// 10, age 5 and partial 0, 14 * 5 / 10 = 7, giving ripple8.
			int frame = Math.min(15, 1 + (int) (14f * (wave.age + event.getPartialTick()) / wave.lifetime));
			var type = TCRenderTypes.infusionRunes(
					ResourceLocation.parse("thaumcraft:textures/models/ripple" + frame + ".png"));
			pose.m_85836_();
			// The mesh is offset by the camera position, so it is placed relative to the viewer
			// rather than at world coordinates.
			pose.m_85837_(position.f_82479_ - camera.f_82479_, position.f_82480_ - camera.f_82480_,
					position.f_82481_ - camera.f_82481_);
			// Yaw and pitch were captured when the wave was made, so the ripple keeps its starting
			// facing even as the source turns.
			pose.m_252781_(Axis.f_252436_.m_252977_(-wave.yaw));
			pose.m_252781_(Axis.f_252529_.m_252977_(wave.pitch));
			float height = wave.source.m_20206_();
			// Along the rotated depth axis, the mesh is pushed out by twice the source's height
			// plus half the value of m_20205_.
			pose.m_252880_(0f, 0f, 2f * height + wave.source.m_20205_() / 2f);
			// The negative depth scale mirrors the mesh along that axis while the other two axes
			// shrink to a quarter of the height.
			pose.m_85841_(0.25f * height, 0.25f * height, -height);
			EldritchMeshes.draw("hemis", "GeoSphere001", pose, buffers, type,
					220, OverlayTexture.f_118083_, 0.5f, 1f);
			pose.m_85849_();
			// Called once per wave, because each wave's type depends on its own frame texture.
			buffers.m_109912_(type);
		}
	}

	private static class Wave {
		final Entity source;
		final float yaw;
		final float pitch;
		final int lifetime;
		Vec3 previous;
		Vec3 position;
		int age;

		Wave(Entity source) {
			this.source = source;
			this.yaw = source.m_6080_();
			this.pitch = source.m_146909_();
			// Lifetime is 10 plus a draw with bound 5 from the level's random source, so waves of
			// one burst end at slightly different ticks.
			this.lifetime = 10 + source.m_9236_().f_46441_.m_188503_(5);
			// Both start at the same point, so the first frame does not interpolate from an unset
			// position.
			previous = position = source.m_146892_();
		}
	}
}
