/*
 * Finds the portal in the destination level and moves the player beside it. Lookups are cached per
 * destination level, keyed by the chunk of the player's position. A cached portal is reused while
 * its block is still a portal, and entries unused for 600 ticks are pruned on each call. On a
 * miss, the block entities of every chunk across a 128-block square are scanned. stopped drops the
 * caches of a stopped server.
 */
package vellenix.content;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.server.ServerStoppedEvent;

public class EldritchPortalTravel {
	private record Cached(BlockPos pos, long usedAt) {}

	/**
	 * Weak keys let the cache of an unloaded level be collected. Each level maps packed chunk keys
	 * to the last portal found from that chunk.
	 */
	private static final Map<ServerLevel, Map<Long, Cached>> CACHES = new WeakHashMap<>();

	private EldritchPortalTravel() {}

	public static Optional<BlockPos> find(ServerLevel destination, Vec3 from) {
		int x = Mth.m_14107_(from.f_82479_), z = Mth.m_14107_(from.f_82481_);
		// All positions in one 16 by 16 column share a key, so they reuse the same portal even
		// when another portal is nearer to a given spot.
		long key = ChunkPos.m_45589_(x >> 4, z >> 4);
		long now = destination.m_46467_();
		Map<Long, Cached> cache = CACHES.computeIfAbsent(destination, unused -> new HashMap<>());
		cache.values().removeIf(entry -> entry.usedAt() < now - 600L);
		Cached previous = cache.get(key);
		if (previous != null && destination.m_8055_(previous.pos()).m_60713_(TCEldritch.PORTAL.get())) {
			cache.put(key, new Cached(previous.pos(), now));
			return Optional.of(previous.pos());
		}
		cache.remove(key);
		BlockPos best = null;
		// Nearest portal within 128 blocks; ties go to lowest x, then lowest z, then highest y.
		double bestDistance = Double.POSITIVE_INFINITY;
		// Arithmetic shifts floor negative values: x = 100 scans chunk columns -2 through 14,
		// which is 17 columns.
		for (int cx = (x - 128) >> 4; cx <= (x + 128) >> 4; ++cx)
			for (int cz = (z - 128) >> 4; cz <= (z + 128) >> 4; ++cz)
				for (var entry : destination.m_6325_(cx, cz).m_62954_().entrySet()) {
					BlockPos pos = entry.getKey();
					// The per-axis checks trim the chunk scan to exactly 128 blocks. The
					// block-state check skips entries whose portal block is gone.
					if (!(entry.getValue() instanceof EldritchPortalBlockEntity)
							|| Math.abs((long)pos.m_123341_() - x) > 128L
							|| Math.abs((long)pos.m_123343_() - z) > 128L
							|| !destination.m_8055_(pos).m_60713_(TCEldritch.PORTAL.get())) continue;
					// Squared distance from the portal block's centre to the source position.
					double distance = Vec3.m_82512_(pos).m_82557_(from);
					if (distance < bestDistance || distance == bestDistance && earlier(pos, best)) {
						best = pos;
						bestDistance = distance;
					}
				}
		if (best != null) cache.put(key, new Cached(best, now));
		return Optional.ofNullable(best);
	}

	private static boolean earlier(BlockPos a, BlockPos b) {
		// True when a wins a tie against b. Any a beats null; otherwise lower x wins, then lower
		// z, then higher y.
		return b == null || a.m_123341_() < b.m_123341_() || a.m_123341_() == b.m_123341_()
				&& (a.m_123343_() < b.m_123343_() || a.m_123343_() == b.m_123343_() && a.m_123342_() > b.m_123342_());
	}

	public static boolean transfer(ServerPlayer player, ServerLevel destination) {
		Optional<BlockPos> portal = find(destination, player.m_20182_());
		if (portal.isEmpty()) return false;
		BlockPos pos = portal.get();
		Vec3 arrival = new Vec3(pos.m_123341_() + 0.5 + (destination.f_46441_.m_188499_() ? 1 : -1),
				pos.m_123342_(),
				pos.m_123343_() + 0.5 + (destination.f_46441_.m_188499_() ? 1 : -1));
		// Arrive beside the portal, one block off on each horizontal axis.
		PortalInfo info = new PortalInfo(arrival, Vec3.f_82478_, player.m_146908_(), player.m_146909_());
		// The teleporter returns the fixed arrival, passes false to the reposition callback and
		// plays no sound.
		Entity moved = player.changeDimension(destination, new ITeleporter() {
			@Override
			public PortalInfo getPortalInfo(Entity entity, ServerLevel target, Function<ServerLevel, PortalInfo> vanilla) {
				return info;
			}

			@Override
			public Entity placeEntity(Entity entity, ServerLevel source, ServerLevel target, float yaw,
					Function<Boolean, Entity> reposition) {
				return reposition.apply(false);
			}

			@Override
			public boolean playTeleportSound(ServerPlayer entity, ServerLevel source, ServerLevel target) {
				return false;
			}
		});
		// Success needs a returned entity and the player now in the destination. Momentum is
		// cleared and the cooldown set, so the portal next to the arrival point does not move the
		// player again at once.
		if (moved != null && player.m_284548_() == destination) {
			player.m_20256_(Vec3.f_82478_);
			player.m_287199_(100);
			return true;
		}
		return false;
	}

	public static void stopped(ServerStoppedEvent event) {
		// Removes every cache whose level belongs to the stopped server.
		CACHES.keySet().removeIf(level -> level.m_7654_() == event.getServer());
	}
}
