/*
 * Finds essentia sources around a consumer block entity on the server, and checks, drains or
 * totals essentia from them. Three kinds of source are searched in this order: positions from
 * MobileEssentiaSources, EssentiaSource entities, and EssentiaSource block entities, all passed
 * through the same directional box test. Block positions come from a full scan whose result is
 * cached in SEARCHES per level and consumer position. The cache is reused until a lookup fails or
 * refresh drops it, and an empty result is not rescanned for 5 seconds. available walks source
 * graphs so each reservoir is summed once.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;

import thaumcraft.api.aspects.MobileEssentiaSources;

public class EssentiaSources {
    /**
     * Result of one scan: source positions in scan order, plus the System.currentTimeMillis() time
     * after which an empty result may be rescanned; non-empty results carry 0 and stay until
     * invalidated.
     */
    private record Search(List<BlockPos> positions, long retryAt) {
    }

    /**
     * Scans per level, keyed only by consumer position, so later calls with another direction or
     * range reuse the same entry; the weak level key lets an entry go once nothing else holds that
     * level.
     */
    private static final Map<Level, Map<BlockPos, Search>> SEARCHES = new WeakHashMap<>();

    private EssentiaSources() {
    }

    /**
     * Picks where effects start: a MobileEssentiaSources position covering the block wins, then
     * the first EssentiaSource entity in the block box lifted by 0.8 times its m_20206_ value,
     * else the m_252807_ point of the block, raised 0.385 for an EssentiaJarBlock.
     */
    public static Vec3 visualOrigin(Level level, BlockPos source) {
        for (var located : MobileEssentiaSources.find(level, new AABB(source))) {
            return located.position();
        }
        for (var entity : level.m_6249_((Entity) null, new AABB(source), entity ->
                entity instanceof EssentiaSource && !entity.m_213877_())) {
            return entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.8D, 0.0D);
        }
        return source.m_252807_().m_82520_(0.0D,
                level.m_8055_(source).m_60734_() instanceof EssentiaJarBlock ? 0.385D : 0.0D, 0.0D);
    }

    /**
     * Takes one unit from the first source that can give it and returns that source's position;
     * empty when nothing in range had the aspect.
     */
    public static Optional<BlockPos> drain(BlockEntity consumer, Aspect aspect, Direction direction,
            int range, boolean ignoreMirror) {
        return find(consumer, aspect, direction, range, ignoreMirror, true);
    }

    /**
     * Same search as drain, but it only tests for one unit and never skips mirrors.
     */
    public static boolean contains(BlockEntity consumer, Aspect aspect, Direction direction, int range) {
        return find(consumer, aspect, direction, range, false, false).isPresent();
    }

    /**
     * Lists every source block entity, source entity and mobile source in the directional box,
     * reading loaded chunks directly instead of the scan cache; empty on a null level, when
     * f_46443_ is set or the consumer's m_58901_ is true.
     */
    public static List<EssentiaSource> availableSources(BlockEntity consumer, Direction direction,
            int range, boolean ignoreMirrors
    ) {
        var level = consumer.m_58904_();
        if (level == null || level.f_46443_ || consumer.m_58901_()) {
            return List.of();
        }

        if (range < 0 || range > 127) {
            throw new IllegalArgumentException("Essentia range exceeds source packet offsets");
        }

        var server = (ServerLevel) level;
        var origin = consumer.m_58899_();
        var result = new java.util.ArrayList<EssentiaSource>();
        var axis = direction == null ? Direction.UP : direction;
        int start = direction == null ? -range : 0;
        // Shift binds looser than minus, so this is (x - range) >> 4: for x 40 and range 12 the
        // columns run from 1 (28 >> 4) to 3 (52 >> 4).
        for (int cx = origin.m_123341_() - range >> 4; cx <= origin.m_123341_() + range >> 4; cx++) {
            for (int cz = origin.m_123343_() - range >> 4; cz <= origin.m_123343_() + range >> 4; cz++) {
                var chunk = server.m_7726_().m_7131_(cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (var tile : chunk.m_62954_().values()) {
                    if (tile == consumer || tile.m_58901_()
                            || !(tile instanceof EssentiaSource source) || ignoreMirrors && source.mirror()) {
                        continue;
                    }

                    var pos = tile.m_58899_();
                    int dx = pos.m_123341_() - origin.m_123341_();
                    int dy = pos.m_123342_() - origin.m_123342_();
                    int dz = pos.m_123343_() - origin.m_123343_();
                    // a and b are the offsets across the axis and along is the offset on it. For
                    // EAST and range 12, dx 5, dy -3, dz 12 gives a -3, b 12, along 5 and is kept,
                    // while dx 12 gives along 12 and is dropped because the far side is exclusive.
                    int a = axis.m_122434_() == Direction.Axis.X ? dy : dx;
                    int b = axis.m_122434_() == Direction.Axis.Z ? dy : dz;
                    int along = dx * axis.m_122429_() + dy * axis.m_122430_() + dz * axis.m_122431_();
                    if (Math.abs(a) > range || Math.abs(b) > range || along < start || along >= range) {
                        continue;
                    }

                    var destination = source.mirrorDestination();
                    // A mirror consumer leaves out any mirror whose destination is this level's
                    // dimension at the consumer's own position.
                    if (!(consumer instanceof EssentiaSource self) || !self.mirror()
                            || !source.mirror() || destination == null
                            || !destination.m_122640_().equals(level.m_46472_())
                            || !destination.m_122646_().equals(origin)) {
                        result.add(source);
                    }
                }
            }
        }
        for (var entity : mobileSources(consumer, direction, range, ignoreMirrors)) {
            result.add((EssentiaSource) entity);
        }
        for (var located : locatedSources(consumer, direction, range, ignoreMirrors)) {
            result.add(located.source());
        }
        return result;
    }

    /**
     * Sums, for each aspect in required only, what reservoirs reachable from sources within 12
     * blocks in every direction can give; each step clamps the long total to Integer.MAX_VALUE, so
     * the int cast cannot wrap.
     */
    public static AspectAmounts available(BlockEntity consumer, AspectAmounts required) {
        var reservoirs = new LinkedHashMap<Object, EssentiaSource>();
        var visited = Collections.newSetFromMap(new IdentityHashMap<EssentiaSource, Boolean>());
        for (var source : availableSources(consumer, null, 12, false)) {
            collect(source, visited, reservoirs);
        }
        var result = new AspectAmounts();
        for (var aspect : required.aspects()) {
            long total = 0;
            for (var source : reservoirs.values()) {
                total = Math.min(Integer.MAX_VALUE, total + source.availableAmount(aspect));
            }
            result.add(aspect, (int) total);
        }
        return result;
    }

    /**
     * Depth-first walk: the identity set stops cycles and repeat visits, a source listing itself
     * counts as a reservoir, and putIfAbsent keeps only the first reservoir per
     * availabilityIdentity so shared storage is counted once.
     */
    private static void collect(EssentiaSource source, Set<EssentiaSource> visited,
            Map<Object, EssentiaSource> result
    ) {
        if (!visited.add(source)) {
            return;
        }
        for (var child : source.availabilitySources()) {
            if (child == source) {
                result.putIfAbsent(source.availabilityIdentity(), source);
            } else {
                collect(child, visited, result);
            }
        }
    }

    /**
     * Mobile sources go first, then source entities, then cached block positions; the first one
     * that gives or holds one unit decides the returned position.
     */
    private static Optional<BlockPos> find(BlockEntity consumer, Aspect aspect, Direction direction,
            int range, boolean ignoreMirror, boolean drain
    ) {
        var level = consumer.m_58904_();
        if (level == null || level.f_46443_ || consumer.m_58901_()) {
            return Optional.empty();
        }

        for (var located : locatedSources(consumer, direction, range, ignoreMirror)) {
            var source = located.source();
            boolean present = drain
                    ? source.takeFromContainer(aspect, 1)
                    : source.contains(aspect, 1);
            if (present) {
                return Optional.of(BlockPos.m_274446_(located.position()));
            }
        }
        for (var entity : mobileSources(consumer, direction, range, ignoreMirror)) {
            var source = (EssentiaSource) entity;
            boolean present = drain
                    ? source.takeFromContainer(aspect, 1)
                    : source.contains(aspect, 1);
            if (present) {
                return Optional.of(entity.m_20183_());
            }
        }

        var cache = SEARCHES.computeIfAbsent(level, ignored -> new HashMap<>());
        var origin = consumer.m_58899_();
        var search = cache.get(origin);
        long now = System.currentTimeMillis();
        // Rescans when there is no entry, or when the entry is empty and its retry time has
        // passed; a non-empty entry is reused as it is, even if new sources have appeared since.
        if (search == null || search.positions().isEmpty() && search.retryAt() <= now) {
            search = scan(consumer, direction, range, now);
            cache.put(origin.m_7949_(), search);
        }

        if (search.positions().isEmpty()) {
            return Optional.empty();
        }

        for (var pos : search.positions()) {
            // A position that is no longer loaded or no longer a source ends the walk, and the
            // stale list is then replaced below.
            if (!level.m_46805_(pos) || !(level.m_7702_(pos) instanceof EssentiaSource source)) {
                break;
            }
            if (ignoreMirror && source.mirror()) {
                continue;
            }
            boolean present = drain
                    ? source.takeFromContainer(aspect, 1)
                    : source.contains(aspect, 1);
            if (present) {
                return Optional.of(pos);
            }
        }

        // No cached position could serve, so the entry becomes empty with a 5 second retry delay,
        // which refresh leaves in place.
        cache.put(origin.m_7949_(), new Search(List.of(), now + 5_000L));
        return Optional.empty();
    }

    /**
     * Mobile sources in the range-grown box around the consumer, kept only if their BlockPos
     * passes the same directional test as availableSources.
     */
    private static List<MobileEssentiaSources.Located> locatedSources(BlockEntity consumer,
            Direction direction, int range, boolean ignoreMirrors
    ) {
        if (range < 0 || range > 127) {
            throw new IllegalArgumentException("Essentia range exceeds source packet offsets");
        }
        var origin = consumer.m_58899_();
        var axis = direction == null ? Direction.UP : direction;
        int start = direction == null ? -range : 0;
        return MobileEssentiaSources.find(consumer.m_58904_(), new AABB(origin).m_82400_(range))
                .stream()
                .filter(located -> {
                    if (ignoreMirrors && located.source().mirror()) {
                        return false;
                    }
                    var pos = BlockPos.m_274446_(located.position());
                    int dx = pos.m_123341_() - origin.m_123341_();
                    int dy = pos.m_123342_() - origin.m_123342_();
                    int dz = pos.m_123343_() - origin.m_123343_();
                    int a = axis.m_122434_() == Direction.Axis.X ? dy : dx;
                    int b = axis.m_122434_() == Direction.Axis.Z ? dy : dz;
                    int along = dx * axis.m_122429_() + dy * axis.m_122430_() + dz * axis.m_122431_();
                    return Math.abs(a) <= range && Math.abs(b) <= range && along >= start && along < range;
                })
                .toList();
    }

    /**
     * EssentiaSource entities that pass the m_213877_ check and the directional test at their
     * block position.
     */
    private static List<Entity> mobileSources(BlockEntity consumer, Direction direction,
            int range, boolean ignoreMirrors
    ) {
        if (range < 0 || range > 127) {
            throw new IllegalArgumentException("Essentia range exceeds source packet offsets");
        }

        var origin = consumer.m_58899_();
        var axis = direction == null ? Direction.UP : direction;
        int start = direction == null ? -range : 0;
        return consumer.m_58904_().m_6249_((Entity) null, new AABB(origin).m_82400_(range), entity -> {
            if (entity.m_213877_() || !(entity instanceof EssentiaSource source) || ignoreMirrors && source.mirror()) {
                return false;
            }
            var pos = entity.m_20183_();
            int dx = pos.m_123341_() - origin.m_123341_();
            int dy = pos.m_123342_() - origin.m_123342_();
            int dz = pos.m_123343_() - origin.m_123343_();
            int a = axis.m_122434_() == Direction.Axis.X ? dy : dx;
            int b = axis.m_122434_() == Direction.Axis.Z ? dy : dz;
            int along = dx * axis.m_122429_() + dy * axis.m_122430_() + dz * axis.m_122431_();
            return Math.abs(a) <= range && Math.abs(b) <= range && along >= start && along < range;
        });
    }

    /**
     * Visits every offset in the directional box except the consumer itself: for range 12 that is
     * 25 × 25 × 24 positions with no direction and 25 × 25 × 12 with one. The ignoreMirror flag is
     * applied later, in find, not here.
     */
    private static Search scan(BlockEntity consumer, Direction direction, int range, long now) {
        if (range < 0 || range > 127) {
            throw new IllegalArgumentException("Essentia range exceeds source packet offsets");
        }

        var level = consumer.m_58904_();
        var origin = consumer.m_58899_();
        var result = new ArrayList<BlockPos>();
        int start = direction == null ? -range : 0;
        var axis = direction == null ? Direction.UP : direction;
        boolean consumerMirror = consumer instanceof EssentiaSource source && source.mirror();

        for (int a = -range; a <= range; a++) {
            for (int b = -range; b <= range; b++) {
                for (int t = start; t < range; t++) {
                    if (a == 0 && b == 0 && t == 0) {
                        continue;
                    }

                    BlockPos pos;
                    // Puts t on Y for a vertical direction, on Z when there is no X or Y
                    // component, otherwise on X; the signed component turns t negative for DOWN,
                    // NORTH and WEST.
                    if (axis.m_122430_() != 0) {
                        pos = origin.m_7918_(a, t * axis.m_122430_(), b);
                    } else if (axis.m_122429_() == 0) {
                        pos = origin.m_7918_(a, b, t * axis.m_122431_());
                    } else {
                        pos = origin.m_7918_(t * axis.m_122429_(), a, b);
                    }

                    if (level.m_151570_(pos) || !level.m_46805_(pos)) {
                        continue;
                    }

                    var blockEntity = level.m_7702_(pos);
                    if (!(blockEntity instanceof EssentiaSource source)) {
                        continue;
                    }

                    // A mirror consumer skips the mirror whose destination is the consumer itself.
                    var destination = source.mirrorDestination();
                    if (!consumerMirror || !source.mirror() || destination == null
                            || !destination.m_122640_().equals(level.m_46472_())
                            || !destination.m_122646_().equals(origin)) {
                        result.add(pos);
                    }
                }
            }
        }
        // An empty result gets a retry time 5 seconds out; a non-empty one gets 0.
        return new Search(List.copyOf(result), result.isEmpty() ? now + 5_000L : 0L);
    }

    /**
     * Forces a rescan on the next find, but only when the entry holds positions, so an empty entry
     * keeps its retry delay.
     */
    public static void refresh(BlockEntity consumer) {
        var cache = SEARCHES.get(consumer.m_58904_());
        if (cache == null) {
            return;
        }
        var search = cache.get(consumer.m_58899_());
        if (search != null && !search.positions().isEmpty()) {
            cache.remove(consumer.m_58899_());
        }
    }
}
