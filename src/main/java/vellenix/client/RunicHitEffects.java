/*
 * Shows a short-lived runic hemisphere around an entity when a hit packet arrives. receive() turns
 * a packet into one or two Hit records in HITS, tick() ages them and samples each entity's center,
 * and render() draws every surviving hit with a texture frame and alpha taken from its age. HITS
 * belongs to the level held in current and is emptied when that level changes or resources reload.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.network.RunicHitPacket;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class RunicHitEffects {
	private static final ArrayList<Hit> HITS = new ArrayList<>();
	private static ClientLevel current;
	private static GroupedObjMesh mesh;

	private RunicHitEffects() {
	}

	/**
	 * Dropping the mesh makes render() read it again from the reloaded resources.
	 */
	public static void reload(ResourceManager manager) {
		mesh = null;
		HITS.clear();
	}

	public static void receive(RunicHitPacket packet, Connection connection) {
		Minecraft minecraft = Minecraft.getInstance();
		// Packets from any connection other than the client's active one, or with no level loaded,
		// are ignored.
		if (minecraft.getConnection() == null || minecraft.getConnection().getConnection() != connection || minecraft.level == null) {
			return;
		}
		if (current != minecraft.level) {
			HITS.clear();
			current = minecraft.level;
		}
		Entity entity = current.getEntity(packet.source());
		if (entity == null) {
			return;
		}
		if (hiddenInFirstPerson(entity)) {
			return;
		}
		// A non-negative target is an entity id, and the orientation comes from the vector running
		// from the target's center to the source's center; an unloaded target keeps yaw 0 and
		// pitch 90.
		if (packet.target() >= 0) {
			Entity target = current.getEntity(packet.target());
			float yRot = 0;
			float xRot = 90;
			if (target != null) {
				Vec3 dir = entity.getBoundingBox().getCenter().subtract(target.getBoundingBox().getCenter());
				yRot = (float) Math.toDegrees(Math.atan2(dir.z, dir.x)) - 90F;
				xRot = (float) -Math.toDegrees(Math.atan2(dir.y, Math.sqrt(dir.x * dir.x + dir.z * dir.z)));
			}
			add(entity, yRot, xRot);
		} else {
			// Negative codes pick fixed pitches: -1 adds both 90 and 270, -3 only 90, -2 only 270,
			// and any other negative value adds nothing.
			if (packet.target() == -1 || packet.target() == -3) {
				add(entity, 0, 90);
			}
			if (packet.target() == -1 || packet.target() == -2) {
				add(entity, 0, 270);
			}
		}
	}

	private static void add(Entity entity, float yRot, float xRot) {
		// Hits beyond 512 are dropped, and each kept hit lives 8 to 11 ticks.
		if (HITS.size() < 512) {
			HITS.add(new Hit(entity, yRot, xRot, 8 + current.random.nextInt(4)));
		}
	}

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.START) return;
		Minecraft minecraft = Minecraft.getInstance();
		if (current != minecraft.level) {
			HITS.clear();
			current = minecraft.level;
		}
		if (current == null || minecraft.isPaused()) return;
		// The check increments age as a side effect, so a hit goes on the tick its age has already
		// reached its lifetime, or as soon as its entity is removed.
		HITS.removeIf(hit -> hit.entity.isRemoved() || hit.age++ >= hit.lifetime);
		for (Hit hit : HITS) {
			hit.previous = hit.position;
			hit.position = hit.entity.getBoundingBox().getCenter();
		}
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || HITS.isEmpty()) return;
		if (mesh == null) {
			try (var r = new InputStreamReader(Minecraft.getInstance().getResourceManager().getResourceOrThrow(ResourceLocation.parse("thaumcraft:models/hemis.obj")).open(), StandardCharsets.UTF_8)) {
				mesh = GroupedObjMesh.read(r);
			} catch (IOException ex) {
				throw new IllegalStateException("Cannot read runic hemisphere", ex);
			}
		}
		MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
		Vec3 camera = event.getCamera().getPosition();
		float pt = event.getPartialTick();
		HashSet<RenderType> used = new HashSet<>();
		for (Hit hit : HITS) {
			// Skips hits on the viewing entity in first person, and on the camera entity while the
			// camera isn't detached.
			if (hiddenInFirstPerson(hit.entity) || hit.entity == event.getCamera().getEntity() && !event.getCamera().isDetached()) {
				continue;
			}
			// Fade can exceed 1 by up to one tick, hence the cap of 15: with lifetime 10, age 5
			// and partial tick 0, fade is 0.5 and texture 8, while age 10 gives 15.
			float fade = (hit.age + pt) / hit.lifetime;
			int texture = Math.min(15, (int) (fade * 14) + 1);
			RenderType type = TCRenderTypes.runes(ResourceLocation.parse("thaumcraft:textures/models/hemis" + texture + ".png"));
			used.add(type);
			VertexConsumer consumer = buffers.getBuffer(type);
			PoseStack pose = WorldEffectPose.copy(event.getPoseStack());
			Vec3 position = hit.previous.lerp(hit.position, pt).subtract(camera);
			pose.translate(position.x, position.y, position.z);
			pose.mulPose(Axis.YP.rotationDegrees(180 - hit.yaw));
			pose.mulPose(Axis.XP.rotationDegrees(-hit.pitch));
			float scale = 0.4F * hit.entity.getBbHeight();
			pose.scale(scale, scale, scale);
			// Alpha stays full until fade reaches two thirds, then falls linearly to 0 at fade 1;
			// fade 0.8 gives 0.6.
			float a = Math.max(0F, Math.min(1F, (1F - fade) * 3F));
			for (var group : mesh.groups().values()) {
				for (var vertex : group) {
					consumer.vertex(pose.last().pose(), vertex.x(), vertex.y(), vertex.z()).color(1F, 1F, 1F, a).uv(vertex.u(), vertex.v()).uv2(220).endVertex();
				}
			}
		}
		// Each rune render type written this frame is flushed once, after all hits are queued.
		used.forEach(buffers::endBatch);
	}

	private static boolean hiddenInFirstPerson(Entity entity) {
		Minecraft minecraft = Minecraft.getInstance();
		return minecraft.options.getCameraType().isFirstPerson() && (entity == minecraft.player || entity == minecraft.getCameraEntity());
	}

	private static class Hit {
		final Entity entity;
		final float yaw;
		final float pitch;
		final int lifetime;
		int age;
		Vec3 position;
		Vec3 previous;

		Hit(Entity entity, float yaw, float pitch, int lifetime) {
			this.entity = entity;
			this.yaw = yaw;
			this.pitch = pitch;
			this.lifetime = lifetime;
			this.position = this.previous = entity.getBoundingBox().getCenter();
		}
	}
}
