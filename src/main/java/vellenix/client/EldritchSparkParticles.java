/*
 * Keeps a client-side pool of brief sprite sparks that these handlers tick and draw themselves
 * after the particle stage. emit adds a spark only for the client's current level, and tick syncs
 * each spark's previous position, ages it and removes dead ones. render copies the stage's pose
 * matrix into VIEW before every spark draws a camera-facing quad from one cell of ATLAS. SPARKS
 * and current reset together whenever the client's level changes, and the pool holds at most 2000
 * sparks, losing the oldest first.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Client-side spark particles drawn after the vanilla particles with the soft particle render type. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class EldritchSparkParticles {
	/**
	 * Sheet read as an 8 by 8 grid: the u and v values below step in eighths.
	 */
	private static final ResourceLocation ATLAS = ResourceLocation.parse("thaumcraft:textures/misc/particles2.png");
	private static final ArrayList<Spark> SPARKS = new ArrayList<>();
	private static ClientLevel current;
	/**
	 * Scratch matrix that render writes and each Spark's draw reads in the same frame, so a spark
	 * draw is only valid after render has set it.
	 */
	private static final Matrix4f VIEW = new Matrix4f();

	private EldritchSparkParticles() {
	}

	/** Adds a short-lived spark; the oldest one is dropped once the cap is reached. */
	public static void emit(Level level, double x, double y, double z, float size, float red, float green, float blue,
			float alpha) {
		var mc = Minecraft.m_91087_();
		// The pattern match also gives the level typed as ClientLevel, which the Spark constructor
		// needs.
		if (level != mc.f_91073_ || !(level instanceof ClientLevel client)) {
			return;
		}
		if (current != client) {
			SPARKS.clear();
			current = client;
		}
		// With 2000 sparks present, the oldest is removed before the new one is added.
		if (SPARKS.size() >= 2000) {
			SPARKS.remove(0);
		}
		SPARKS.add(new Spark(client, x, y, z, size, red, green, blue, alpha));
	}

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		var mc = Minecraft.m_91087_();
		if (current != mc.f_91073_) {
			SPARKS.clear();
			current = mc.f_91073_;
		}
		if (current == null || mc.m_91104_()) {
			return;
		}
		// Ticks all sparks first, then removes those for which m_107276_ returns false in a second
		// pass, so a spark ended this tick is gone before the next render.
		SPARKS.forEach(Spark::m_5989_);
		SPARKS.removeIf(spark -> !spark.m_107276_());
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || current == null) {
			return;
		}
		// Captured here because a spark's draw call receives only the buffer, camera and partial
		// tick, not the pose stack.
		VIEW.set(event.getPoseStack().m_85850_().m_252922_());
		var buffers = Minecraft.m_91087_().m_91269_().m_110104_();
		var type = TCRenderTypes.softParticles(ATLAS);
		var out = buffers.m_6299_(type);
		// Every spark writes into the same buffer of one soft particle type, and that type is
		// flushed once afterwards.
		SPARKS.forEach(spark -> spark.m_5744_(out, event.getCamera(), event.getPartialTick()));
		buffers.m_109912_(type);
	}

	private static class Spark extends Particle {
		final float size;
		final int row;
		final boolean flip;

		Spark(ClientLevel level, double x, double y, double z, float size, float red, float green, float blue,
				float opacity) {
			super(level, x, y, z);
			this.size = size;
			this.f_107227_ = red;
			this.f_107228_ = green;
			this.f_107229_ = blue;
			this.f_107230_ = opacity;
			// Lifetime is 5 plus a draw with bound 5; row picks the atlas row from a bound-3 draw,
			// and flip decides whether the cell is mirrored.
			this.f_107225_ = 5 + level.f_46441_.m_188503_(5);
			this.row = level.f_46441_.m_188503_(3);
			this.flip = level.f_46441_.m_188499_();
			m_107250_(0.01f, 0.01f);
		}

		@Override
		public void m_5989_() {
			// Sparks never move: each tick only copies the current position into the previous one.
			f_107209_ = f_107212_;
			f_107210_ = f_107213_;
			f_107211_ = f_107214_;
			// Tests the age before incrementing, so with lifetime 5 the spark is ended on its
			// sixth tick.
			if (f_107224_++ >= f_107225_) {
				m_107274_();
			}
		}

		public ParticleRenderType m_7556_() {
			return ParticleRenderType.f_107433_;
		}

		@Override
		public void m_5744_(VertexConsumer out, Camera camera, float partial) {
			// A fresh stack starts from VIEW, then moves to the spark relative to the camera and
			// applies the camera's rotation so the quad faces the viewer.
			var pose = new PoseStack();
			pose.m_85850_().m_252922_().set(VIEW);
			var at = camera.m_90583_();
			pose.m_85837_(f_107212_ - at.f_82479_, f_107213_ - at.f_82480_, f_107214_ - at.f_82481_);
			pose.m_252781_(camera.m_253121_());
			// The column is age over lifetime scaled to 0..7 and truncated, in eighths; with age 3
			// and lifetime 6, 3 / 6 * 7 = 3.5 truncates to 3, so u = 0.375.
			float u = (int) ((float) f_107224_ / f_107225_ * 7f) / 8f;
			float v = row / 8f;
			// When flip is set the left and right u values swap, mirroring the cell horizontally.
			ClientFocusEffects.quad(out, pose.m_85850_().m_252922_(), size,
					flip ? u + 1f / 8f : u, v, flip ? u : u + 1f / 8f, v + 1f / 8f,
					f_107227_, f_107228_, f_107229_, f_107230_, m_6355_(partial));
		}
	}
}
