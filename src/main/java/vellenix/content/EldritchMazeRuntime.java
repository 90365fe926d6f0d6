/*
 * Coordinates maze generation on the server thread: schedule and request reserve a maze envelope
 * in EldritchMazeSavedData and start computing its layout off-thread. tick publishes finished
 * layouts and carves at most one queued room per call into the OUTER_LANDS level. Per-server State
 * holds the layout futures, the FIFO of room keys still to carve, and a set that keeps each key
 * queued once. Futures and the queue live only in memory, so the first tick rebuilds them from
 * saved plans and reservations. stopped drops the state and cancels planning still in flight.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

/** Main-thread scheduler that plans mazes asynchronously and places one room per tick. */
public class EldritchMazeRuntime {
    /**
     * Chunk-space maze center plus the layout being computed off-thread for it.
     */
    private record Pending(int x, int z, CompletableFuture<EldritchMazeLayout> layout) {}

    private static class State {
        /**
         * Layout futures keyed by packed center; tick walks them in insertion order and publishes
         * those that are done.
         */
        final Map<Long, Pending> pending = new LinkedHashMap<>();
        /**
         * Room keys awaiting placement, taken from the front, one per tick.
         */
        final ArrayDeque<Long> rooms = new ArrayDeque<>();
        /**
         * Mirror of rooms that rejects duplicate keys; a key leaves it once its placement attempt
         * ends, whether it succeeded or failed.
         */
        final Set<Long> queued = new HashSet<>();
        /**
         * False until the first tick has rebuilt the queue and futures from saved data.
         */
        boolean restored;
    }

    // Per-server state keyed by identity; dropped when the server stops.
    private static final Map<MinecraftServer, State> SERVERS = new IdentityHashMap<>();

    private EldritchMazeRuntime() {}

    /** Reserves and plans a labyrinth, deriving the boss from the seed. */
    public static boolean schedule(
            ServerLevel source, int cx, int cz, int width, int height, long seed) {
        // The boss is floorMod of the seed's low 32 bits by 4, so a seed of -5 gives boss 3 rather
        // than a negative index.
        return schedule(
                source, cx, cz, width, height, seed, Math.floorMod((int) seed, 4));
    }

    /** Plans a labyrinth with an exact boss selection. */
    public static boolean schedule(
            ServerLevel source,
            int cx,
            int cz,
            int width,
            int height,
            long seed,
            int boss) {
        if (boss < 0 || boss > 3) throw new IllegalArgumentException("Invalid maze boss");
        if (!canSchedule(source, cx, cz, width, height)) return false;
        MinecraftServer server = source.m_7654_();
        State state = SERVERS.computeIfAbsent(server, unused -> new State());
        EldritchMazeSavedData.Reservation reservation =
                new EldritchMazeSavedData.Reservation(cx, cz, width, height, seed);
        // reserve refuses a center that is already planned or reserved, and in that case nothing
        // is assigned or started.
        if (!EldritchMazeSavedData.get(server).reserve(reservation)) return false;
        // Runs only after a successful reservation, because assignBoss requires a plan or
        // reservation at this center.
        EldritchMazeSavedData.get(server).assignBoss(cx, cz, boss);
        start(state, reservation);
        return true;
    }

    private static void start(State state, EldritchMazeSavedData.Reservation reservation) {
        // computeIfAbsent keeps one future per center, so restarting a reservation that is already
        // pending launches no second layout job.
        state.pending.computeIfAbsent(ChunkPos.m_45589_(reservation.centerX(), reservation.centerZ()),
                unused -> new Pending(reservation.centerX(), reservation.centerZ(),
                        CompletableFuture.supplyAsync(() -> EldritchMazeLayout.generate(
                                reservation.width(), reservation.height(), reservation.seed()))));
    }

    /** Validates scheduling invariants without reserving or probing terrain. */
    public static boolean canSchedule(
            ServerLevel source, int cx, int cz, int width, int height) {
        try {
            // Throwaway reservation built only to run its constructor checks on size and world
            // bounds; the seed plays no part in them.
            new EldritchMazeSavedData.Reservation(cx, cz, width, height, 0L);
        } catch (IllegalArgumentException invalid) {
            return false;
        }
        MinecraftServer server = source.m_7654_();
        EldritchMazeSavedData data = EldritchMazeSavedData.get(server);
        if (!data.readable() || server.m_129880_(TCEldritch.OUTER_LANDS) == null
                || data.hasMazeInRange(cx, cz, width, height)) return false;
        // Refuses a center within width chunks on X and height chunks on Z of any reserved center,
        // inclusive. The long casts keep the subtraction from overflowing.
        for (EldritchMazeSavedData.Reservation reservation : data.reservations()) {
            if (Math.abs((long) reservation.centerX() - cx) <= width
                    && Math.abs((long) reservation.centerZ() - cz) <= height) return false;
        }
        return true;
    }

    /**
     * Queues rooms of mazes near the altar and starts a new maze if none is close;
     * returns true once a nearby maze is complete and its portal is in place.
     */
    public static boolean request(ServerLevel source, BlockPos altar) {
        MinecraftServer server = source.m_7654_();
        ServerLevel outer = server.m_129880_(TCEldritch.OUTER_LANDS);
        if (outer == null) return false;
        EldritchMazeSavedData data = EldritchMazeSavedData.get(server);
        State state = SERVERS.computeIfAbsent(server, unused -> new State());
        if (!data.readable()) return false;
        // For a draw r from m_188503_(8), the width is 15 + 2r, an odd chunk count; r = 3 gives
        // 21.
        int width = 15 + source.f_46441_.m_188503_(8) * 2;
        int height = 15 + source.f_46441_.m_188503_(8) * 2;
        // Shifting by 4 turns block coordinates into chunk coordinates, so block x -1 lands in
        // chunk -1.
        int cx = altar.m_123341_() >> 4;
        int cz = altar.m_123343_() >> 4;
        for (EldritchMazeSavedData.Plan plan : data.plans()) {
            // The portal is at block 8,8 of the plan's center chunk, at y 53. Only plans whose
            // portal is within 128 blocks of the altar on both axes count as near.
            BlockPos portal = new BlockPos(plan.centerX() * 16 + 8, 53, plan.centerZ() * 16 + 8);
            if (Math.abs((long) portal.m_123341_() - altar.m_123341_()) > 128
                    || Math.abs((long) portal.m_123343_() - altar.m_123343_()) > 128) continue;
            // The uncarved rooms of a near plan are queued on every call, so placement resumes
            // after earlier failures.
            enqueue(state, data, plan);
            if (complete(data, plan) && outer.m_8055_(portal)
                    .m_60713_(TCEldritch.PORTAL.get())) return true;
        }
        // Existing rooms near the altar block a new maze even when their plan's portal lies more
        // than 128 blocks away.
        if (data.hasMazeInRange(cx, cz, width, height)) return false;
        for (EldritchMazeSavedData.Reservation reservation : data.reservations()) {
            if (Math.abs((long) reservation.centerX() - cx) <= width
                    && Math.abs((long) reservation.centerZ() - cz) <= height) {
                // A nearby reservation with no plan yet is replanned instead of being overlapped;
                // start ignores it if its future is still pending.
                start(state, reservation);
                return false;
            }
        }
        // The new maze's boss comes from this random seed through the seed-only overload. The
        // result is ignored, and the caller sees completion only on a later request.
        schedule(source, cx, cz, width, height, source.f_46441_.m_188505_());
        return false;
    }

    private static void enqueue(
            State state, EldritchMazeSavedData data, EldritchMazeSavedData.Plan plan) {
        for (int z = 0; z < plan.layout().height(); ++z)
            for (int x = 0; x < plan.layout().width(); ++x) {
                // A packed value of 0 is an empty cell with no room to carve.
                if (plan.layout().cell(x, z).packed() == 0) continue;
                int cx = plan.originX() + x, cz = plan.originZ() + z;
                long key = ChunkPos.m_45589_(cx, cz);
                // queued.add fails for a key that is already waiting, so each room appears in the
                // queue at most once.
                if (!data.isGenerated(cx, cz) && state.queued.add(key))
                    state.rooms.addLast(key);
            }
    }

    private static boolean complete(
            EldritchMazeSavedData data, EldritchMazeSavedData.Plan plan) {
        for (int z = 0; z < plan.layout().height(); ++z)
            for (int x = 0; x < plan.layout().width(); ++x)
                if (plan.layout().cell(x, z).packed() != 0
                        && !data.isGenerated(plan.originX() + x, plan.originZ() + z)) return false;
        return true;
    }

    public static void tick(TickEvent.ServerTickEvent event) {
        // Work runs once per server tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        ServerLevel outer = server.m_129880_(TCEldritch.OUTER_LANDS);
        if (outer == null) return;
        State state = SERVERS.computeIfAbsent(server, unused -> new State());
        EldritchMazeSavedData data = EldritchMazeSavedData.get(server);
        // The first tick for a server queues the uncarved rooms of every plan and gives every
        // saved reservation a new layout future.
        if (!state.restored) {
            for (EldritchMazeSavedData.Plan plan : data.plans()) enqueue(state, data, plan);
            for (EldritchMazeSavedData.Reservation reservation : data.reservations()) {
                start(state, reservation);
            }
            state.restored = true;
        }
        for (Iterator<Pending> iterator = state.pending.values().iterator();
                iterator.hasNext(); ) {
            Pending pending = iterator.next();
            if (!pending.layout().isDone()) continue;
            // The future is removed before joining, so a failed or rejected result is not retried
            // every tick. Its reservation stays saved and is replanned by a later request near it
            // or by restoration on a fresh state.
            iterator.remove();
            try {
                EldritchMazeLayout layout = pending.layout().join();
                // publish returns false when the center already has a plan or a room overlaps, and
                // throws on bound or entrance problems; both cases end in the log below.
                if (!data.publish(pending.x(), pending.z(), layout)) {
                    throw new IllegalStateException(
                            "Maze plan overlaps existing rooms; reservation retained");
                }
                enqueue(state, data, data.plan(pending.x(), pending.z()).orElseThrow());
            } catch (RuntimeException exception) {
                LogUtils.getLogger().error(
                        "Eldritch maze planning failed at {},{}",
                        pending.x(), pending.z(), exception);
            }
        }
        if (state.rooms.isEmpty()) return;
        // Only one room is placed per tick, so a maze spreads its carving over as many ticks as it
        // has rooms.
        long key = state.rooms.removeFirst();
        int cx = ChunkPos.m_45592_(key), cz = ChunkPos.m_45602_(key);
        try {
            // The generated check is repeated at dequeue time, so a room marked after it was
            // queued is not placed twice.
            if (!data.isGenerated(cx, cz)) {
                EldritchMazePlacer.generate(outer, cx, cz, data.cell(cx, cz).orElseThrow());
                data.markGenerated(cx, cz);
            }
            state.queued.remove(key);
        } catch (RuntimeException exception) {
            // A failure also frees the key, so a later enqueue from request or restoration can
            // queue the room again. It is not retried on its own.
            state.queued.remove(key);
            LogUtils.getLogger().error(
                    "Eldritch room placement failed at {},{}; room remains uncommitted",
                    cx, cz, exception);
        }
    }

    public static void stopped(ServerStoppedEvent event) {
        // Removing the state means the next State for a server starts with restored false and
        // rebuilds from saved data.
        var state = SERVERS.remove(event.getServer());
        if (state != null) {
            // Outstanding layout futures are cancelled so their results are never published.
            state.pending.values().forEach(pending -> pending.layout().cancel(true));
        }
    }
}
