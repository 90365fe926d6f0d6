/*
 * Persists each eldritch maze as saved data. Reservations hold a maze's center and size while its
 * layout is computed; published plans index their rooms by chunk; the data also tracks the rooms
 * already carved and the boss chosen per maze. reserve, assignBoss and publish move a maze from
 * reserved to planned, and markGenerated records carved rooms; each of these first checks that the
 * data loaded cleanly. load rebuilds state through those same checks. On any failure it keeps a
 * copy of the raw tag, refuses further writes and saves that copy back unchanged. Lookups by level
 * can be redirected to per-dimension providers.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** Eldritch maze persistence keyed by packed chunk coordinates. */
public class EldritchMazeSavedData extends SavedData {
    /**
     * Optional per-dimension sources of maze data; dimensions absent here fall back to the
     * server-wide instance.
     */
    private static final ConcurrentMap<
            ResourceKey<Level>, Function<ServerLevel, EldritchMazeSavedData>>
            DIMENSION_PROVIDERS = new ConcurrentHashMap<>();

    public static void registerDimension(
            ResourceKey<Level> dimension,
            Function<ServerLevel, EldritchMazeSavedData> provider) {
        Objects.requireNonNull(dimension);
        Objects.requireNonNull(provider);
        // OUTER_LANDS always uses the server-wide data, and each other dimension can be registered
        // only once.
        if (dimension.equals(TCEldritch.OUTER_LANDS)) {
            throw new IllegalArgumentException("Cannot replace the Thaumcraft outer lands");
        }
        if (DIMENSION_PROVIDERS.putIfAbsent(dimension, provider) != null) {
            throw new IllegalArgumentException(
                    "Maze dimension already registered: " + dimension.m_135782_());
        }
    }

    public static boolean isMazeDimension(ResourceKey<Level> dimension) {
        return dimension.equals(TCEldritch.OUTER_LANDS)
                || DIMENSION_PROVIDERS.containsKey(dimension);
    }

    public static EldritchMazeSavedData get(ServerLevel level) {
        // The server-thread check runs before any provider is consulted, so providers are called
        // only on that thread.
        if (!level.m_7654_().m_18695_()) {
            throw new IllegalStateException("Maze access requires the server thread");
        }
        var provider = DIMENSION_PROVIDERS.get(level.m_46472_());
        // A provider that returns null fails here instead of handing null to callers.
        return provider == null
                ? get(level.m_7654_())
                : Objects.requireNonNull(provider.apply(level), "Maze provider returned no data");
    }

    private static final int VERSION = 1;
    /**
     * Room cells of all published plans, keyed by packed chunk position; publish keeps these keys
     * unique across plans.
     */
    private final Map<Long, EldritchMazeLayout.Cell> cells = new LinkedHashMap<>();
    /**
     * Keys of carved rooms; load and markGenerated only add keys that are present in cells.
     */
    private final Set<Long> generated = new HashSet<>();
    /**
     * Plans and reservations are both keyed by packed center chunk, and publish moves a center
     * from reservations to plans.
     */
    private final Map<Long, Plan> plans = new LinkedHashMap<>();
    private final Map<Long, Reservation> reservations = new LinkedHashMap<>();
    /**
     * Copy of a tag that failed to load. While it is set, every mutation throws and saving writes
     * this copy back.
     */
    private CompoundTag unreadable;
    /**
     * Running counter behind nextBoss; its value mod 4 is the boss handed out.
     */
    private int bossCount;
    /**
     * Boss per packed center, set once. It survives publish because the plan keeps the
     * reservation's center key.
     */
    private final Map<Long, Integer> bosses = new LinkedHashMap<>();

    /** Stores an exact selected boss for a scheduled or planned labyrinth. */
    public void assignBoss(int cx, int cz, int boss) {
        writable();
        if (boss < 0 || boss > 3) throw new IllegalArgumentException("Invalid boss");
        long key = ChunkPos.m_45589_(cx, cz);
        if (!plans.containsKey(key) && !reservations.containsKey(key)) {
            throw new IllegalArgumentException("No maze reservation");
        }
        // Repeating the same boss is accepted; a different boss for an already assigned center
        // throws.
        Integer previous = bosses.putIfAbsent(key, boss);
        if (previous != null && previous != boss) {
            throw new IllegalStateException("Maze boss already selected");
        }
        m_77762_();
    }

    /** Returns the boss id for a room in a planned maze. */
    public int bossAt(int roomX, int roomZ) {
        // Published rooms never share a key, so at most one plan has a non-empty cell at this room
        // and the first hit is the answer.
        for (var entry : plans.entrySet()) {
            Plan plan = entry.getValue();
            int x = roomX - plan.originX();
            int z = roomZ - plan.originZ();
            if (x < 0 || z < 0 || x >= plan.layout().width()
                    || z >= plan.layout().height()
                    || plan.layout().cell(x, z).packed() == 0) continue;
            // Mazes without an assigned boss fall back to floorMod of the seed's low 32 bits by 4;
            // for example, seed 6 gives boss 2.
            return bosses.getOrDefault(
                    entry.getKey(), Math.floorMod((int) plan.layout().seed(), 4));
        }
        throw new IllegalArgumentException("Room has no maze plan");
    }

    public record Plan(int centerX, int centerZ, EldritchMazeLayout layout) {
        /**
         * The entrance sits in the center chunk, so the grid origin is the center minus the
         * entrance's grid offset. Entrance 7,7 at center 100,40 puts the grid corner at 93,33.
         */
        public int originX() { return centerX - layout.entrance().x(); }
        public int originZ() { return centerZ - layout.entrance().z(); }
    }

    public boolean readable() { return unreadable == null; }

    public int nextBoss(RandomSource random) {
        writable();
        ++bossCount;
        // A value from m_188501_() below .25F adds a second step: from a count of 3, the result is
        // 0, or 1 with the extra step.
        if (random.m_188501_() < .25F) ++bossCount;
        m_77762_();
        return Math.floorMod(bossCount, 4);
    }

    public record Reservation(int centerX, int centerZ, int width, int height, long seed) {
        public Reservation {
            // Width and height are chunk counts from 7 to 63 inclusive.
            if (width < 7 || height < 7 || width > 63 || height > 63) {
                throw new IllegalArgumentException("Invalid reserved maze dimensions");
            }
            // The center lies 1 + width/2 chunks in from the low edge; width 15 at center 100
            // gives origin 92 and far edge 107. Long arithmetic keeps centers near the int limits
            // from overflowing before the bound check.
            long originX = centerX - (1L + width / 2);
            long originZ = centerZ - (1L + height / 2);
            if (originX < -1_874_999L || originZ < -1_874_999L
                    || originX + width > 1_875_000L || originZ + height > 1_875_000L) {
                throw new IllegalArgumentException("Reserved maze outside world bounds");
            }
        }
    }

    /**
     * The returned list is a copy, so later changes to the map do not show through it.
     */
    public Collection<Reservation> reservations() { return List.copyOf(reservations.values()); }

    /** Reserves a stable maze envelope before its asynchronous layout is available. */
    public boolean reserve(Reservation reservation) {
        writable();
        long key = ChunkPos.m_45589_(reservation.centerX(), reservation.centerZ());
        // A center that is already planned or reserved is refused with false and no change; load
        // relies on this to detect duplicate reservations.
        if (plans.containsKey(key) || reservations.containsKey(key)) return false;
        reservations.put(key, reservation);
        m_77762_();
        return true;
    }

    public static EldritchMazeSavedData get(MinecraftServer server) {
        if (!server.m_18695_())
            throw new IllegalStateException("Maze access requires the server thread");
        // All levels without a provider share the instance stored under the name
        // thaumcraft_labyrinth, which is read through load.
        return server.m_129783_().m_8895_().m_164861_(
                EldritchMazeSavedData::load, EldritchMazeSavedData::new,
                "thaumcraft_labyrinth");
    }

    public Optional<EldritchMazeLayout.Cell> cell(int x, int z) {
        return Optional.ofNullable(cells.get(ChunkPos.m_45589_(x, z)));
    }

    public Optional<Plan> plan(int centerX, int centerZ) {
        return Optional.ofNullable(plans.get(ChunkPos.m_45589_(centerX, centerZ)));
    }

    public Collection<Plan> plans() { return List.copyOf(plans.values()); }

    public boolean isGenerated(int x, int z) {
        return generated.contains(ChunkPos.m_45589_(x, z));
    }

    /** Reports whether any planned room lies within the given rectangular range. */
    public boolean hasMazeInRange(int x, int z, int width, int height) {
        // Matching is inclusive per axis: with width 2, cells from x-2 through x+2 match. Long
        // math avoids overflow in the subtraction.
        if (width < 0 || height < 0) throw new IllegalArgumentException("Negative exclusion range");
        for (long key : cells.keySet()) {
            if (Math.abs((long) ChunkPos.m_45592_(key) - x) <= width
                    && Math.abs((long) ChunkPos.m_45602_(key) - z) <= height) return true;
        }
        return false;
    }

    /**
     * Publishes a finished layout and drops its reservation. Collisions and world bound
     * failures leave the existing rooms and reservations unchanged.
     */
    public boolean publish(int centerX, int centerZ, EldritchMazeLayout layout) {
        writable();
        Objects.requireNonNull(layout);
        long center = ChunkPos.m_45589_(centerX, centerZ);
        // Only an already published plan at this center refuses publishing; a reservation at the
        // same center is expected and is removed on success.
        if (plans.containsKey(center)) return false;
        var plan = new Plan(centerX, centerZ, layout);
        long originX = (long) centerX - layout.entrance().x();
        long originZ = (long) centerZ - layout.entrance().z();
        // Bound failures throw instead of returning false, and they do so before any map is
        // touched.
        if (originX < -1_874_999L || originZ < -1_874_999L
                || originX + layout.width() > 1_875_000L
                || originZ + layout.height() > 1_875_000L) {
            throw new IllegalArgumentException("Maze extends outside world bounds");
        }
        var additions = new LinkedHashMap<Long, EldritchMazeLayout.Cell>();
        for (int z = 0; z < layout.height(); ++z) {
            for (int x = 0; x < layout.width(); ++x) {
                var cell = layout.cell(x, z);
                if (cell.packed() == 0) continue;
                long key = ChunkPos.m_45589_(plan.originX() + x, plan.originZ() + z);
                // Returning at the first overlap is safe because additions stays apart from cells
                // until every room has been checked.
                if (cells.containsKey(key)) return false;
                additions.put(key, cell);
            }
        }
        // Feature 1 marks the entrance room.
        if (layout.cell(layout.entrance().x(), layout.entrance().z()).feature() != 1) {
            // This check comes after the overlap scan but still before any commit, so a missing
            // entrance also leaves the data unchanged.
            throw new IllegalArgumentException("Maze has no entrance at its center");
        }
        // Changes are committed only after every check has passed, which keeps publish
        // all-or-nothing.
        cells.putAll(additions);
        plans.put(center, plan);
        reservations.remove(center);
        m_77762_();
        return true;
    }

    /** Marks a planned room as carved. */
    public void markGenerated(int x, int z) {
        writable();
        long key = ChunkPos.m_45589_(x, z);
        if (!cells.containsKey(key)) {
            throw new IllegalArgumentException("Cannot generate an unplanned room");
        }
        // Marking a room again changes nothing and leaves the data as it is.
        if (generated.add(key)) m_77762_();
    }

    private void writable() {
        if (unreadable != null) {
            throw new IllegalStateException(
                    "Unreadable labyrinth data retained; refusing to overwrite it");
        }
    }

    // NBT type ids: 3 int, 4 long, 9 list, 10 compound, 11 int array, 12 long array.
    public static EldritchMazeSavedData load(CompoundTag tag) {
        var data = new EldritchMazeSavedData();
        try {
            // Version, a Plans list and a Generated long array must all be present; if any is
            // missing, the whole tag takes the unreadable path.
            if (tag.m_128451_("Version") != VERSION || !tag.m_128425_("Plans", 9)
                    || !tag.m_128425_("Generated", 12)) {
                throw new IllegalArgumentException("Unsupported labyrinth format");
            }
            // The element type is checked separately, before the compound-typed read below, so
            // plan entries of another type fail the load.
            if (tag.m_128423_("Plans") instanceof ListTag list && !list.isEmpty()
                    && list.m_7264_() != 10) {
                throw new IllegalArgumentException("Malformed maze plans");
            }
            var entries = tag.m_128437_("Plans", 10);
            for (int i = 0; i < entries.size(); ++i) {
                var entry = entries.m_128728_(i);
                if (!entry.m_128425_("Center", 4)
                        || !entry.m_128425_("Seed", 4)
                        || !entry.m_128425_("Width", 3)
                        || !entry.m_128425_("Height", 3)
                        || !entry.m_128425_("Cells", 11)) {
                    throw new IllegalArgumentException("Incomplete maze plan");
                }
                long center = entry.m_128454_("Center");
                var layout = EldritchMazeLayout.restore(
                        entry.m_128451_("Width"), entry.m_128451_("Height"),
                        entry.m_128454_("Seed"), entry.m_128465_("Cells"));
                // Going through publish reapplies the bound, overlap and entrance checks to saved
                // plans, and an overlap is a failure here rather than a skip.
                if (!data.publish(ChunkPos.m_45592_(center), ChunkPos.m_45602_(center), layout)) {
                    throw new IllegalArgumentException("Overlapping maze plans");
                }
            }
            // Generated keys are read after the plans, so each can be checked against the restored
            // cells.
            for (long key : tag.m_128467_("Generated")) {
                if (!data.cells.containsKey(key)) {
                    throw new IllegalArgumentException("Generated room has no plan");
                }
                data.generated.add(key);
            }
            // Reservations is optional, but if the key exists it must be a list whose entries, if
            // any, are compounds.
            if (tag.m_128441_("Reservations") && (!(tag.m_128423_("Reservations") instanceof ListTag reservationList)
                    || (!reservationList.isEmpty()
                    && reservationList.m_7264_() != 10))) {
                throw new IllegalArgumentException("Malformed maze reservations");
            }
            var reserved = tag.m_128437_("Reservations", 10);
            for (int i = 0; i < reserved.size(); ++i) {
                var entry = reserved.m_128728_(i);
                if (!entry.m_128425_("Center", 4)
                        || !entry.m_128425_("Seed", 4)
                        || !entry.m_128425_("Width", 3)
                        || !entry.m_128425_("Height", 3)) {
                    throw new IllegalArgumentException("Incomplete maze reservation");
                }
                long center = entry.m_128454_("Center");
                // The Reservation constructor rechecks size and bounds, and reserve fails for a
                // center that is already planned or reserved.
                if (!data.reserve(new Reservation(ChunkPos.m_45592_(center), ChunkPos.m_45602_(center),
                        entry.m_128451_("Width"), entry.m_128451_("Height"), entry.m_128454_("Seed")))) {
                    throw new IllegalArgumentException("Duplicate maze reservation");
                }
            }
            // Bosses are read last because assignBoss needs the matching plan or reservation to
            // exist already.
            var selected = tag.m_128437_("Bosses", 10);
            for (int i = 0; i < selected.size(); ++i) {
                var row = selected.m_128728_(i);
                long center = row.m_128454_("Center");
                data.assignBoss(
                        ChunkPos.m_45592_(center), ChunkPos.m_45602_(center), row.m_128451_("Kind"));
            }
            data.m_77760_(false);
            data.bossCount = tag.m_128451_("BossCount");
        } catch (RuntimeException exception) {
            // Everything loaded before the failure is dropped, so lookups see no half-read mazes.
            data.cells.clear();
            data.plans.clear();
            data.generated.clear();
            data.reservations.clear();
            // The kept copy makes writable refuse changes and is what m_7176_ returns, so the
            // stored data is written back as it was read.
            data.unreadable = tag.m_6426_();
            data.m_77760_(false);
            LogUtils.getLogger().error(
                    "Unable to read eldritch labyrinth; original data preserved", exception);
        }
        return data;
    }

    public CompoundTag m_7176_(CompoundTag tag) {
        // Unreadable data is saved as a fresh copy of the original tag, so it survives unchanged.
        if (unreadable != null) return unreadable.m_6426_();
        tag.m_128405_("Version", VERSION);
        tag.m_128405_("BossCount", bossCount);
        var entries = new ListTag();
        for (var entry : plans.entrySet()) {
            var plan = entry.getValue();
            var layout = plan.layout();
            var encoded = new CompoundTag();
            // Plans store their packed center key directly, and load unpacks it back into center
            // coordinates.
            encoded.m_128356_("Center", entry.getKey());
            encoded.m_128356_("Seed", layout.seed());
            encoded.m_128405_("Width", layout.width());
            encoded.m_128405_("Height", layout.height());
            var packed = layout.packedCells();
            int[] values = new int[packed.length];
            // Only the low 16 bits of each packed value are kept, so -1 is stored as 65535 in the
            // int array.
            for (int i = 0; i < packed.length; ++i) values[i] = packed[i] & 0xFFFF;
            encoded.m_128385_("Cells", values);
            entries.add(encoded);
        }
        tag.m_128365_("Plans", entries);
        tag.m_128388_(
                "Generated",
                generated.stream().mapToLong(Long::longValue).sorted().toArray());
        var reserved = new ListTag();
        for (var reservation : reservations.values()) {
            var encoded = new CompoundTag();
            // The reservation center is repacked from its coordinates, matching the key that
            // reserve uses.
            encoded.m_128356_("Center", ChunkPos.m_45589_(
                    reservation.centerX(), reservation.centerZ()));
            encoded.m_128405_("Width", reservation.width());
            encoded.m_128405_("Height", reservation.height());
            encoded.m_128356_("Seed", reservation.seed());
            reserved.add(encoded);
        }
        tag.m_128365_("Reservations", reserved);
        var selected = new ListTag();
        // Bosses are saved for reservations and plans alike; load reads them after both so that
        // assignBoss can find their centers.
        bosses.forEach((center, kind) -> {
            var row = new CompoundTag();
            row.m_128356_("Center", center);
            row.m_128405_("Kind", kind);
            selected.add(row);
        });
        tag.m_128365_("Bosses", selected);
        return tag;
    }
}
