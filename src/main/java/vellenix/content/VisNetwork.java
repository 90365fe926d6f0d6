/*
 * Keeps, per server level, a tree of vis endpoints in which each non-source endpoint may hang
 * under one relay parent, and draws vis from the source at the top of an endpoint's chain.
 * Endpoints join through register, which validates them and links them under a relay that already
 * leads to a source. refresh and unregister cut an endpoint and all its descendants loose, calling
 * parentChanged(null) on each. Every 40th server tick, dead endpoints and broken edges are pruned
 * and each orphan retries linking. consume pulls from one leaf's root, while drain picks the
 * closest relay per root to a block and pulls from each in turn.
 */
package vellenix.content;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;

import thaumcraft.api.visnet.VisEndpoint;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class VisNetwork {
    /**
     * Weakly keyed by level, so a level's graph can go away with the level; unload also removes it
     * explicitly.
     */
    private static final Map<Level, Graph> GRAPHS = new WeakHashMap<>();

    private VisNetwork() {}

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof Level level) GRAPHS.remove(level);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase and only when the m_129921_ counter is a multiple of 40, so
        // this sweep runs once every 40 counts.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 40 != 0) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            Graph graph = GRAPHS.get(level);
            if (graph == null) continue;
            clean(graph);
            for (WeakReference<VisEndpoint> reference : List.copyOf(graph.nodes.values())) {
                VisEndpoint node = reference.get();
                if (live(node)) connect(graph, node);
            }
        }
    }

    public static boolean live(VisEndpoint node) {
        // An endpoint counts only if it exists, has a level without f_46443_ set, its key position
        // passes m_46805_, and it reports itself valid.
        return node != null && node.level() != null && !node.level().f_46443_ && node.level().m_46805_(node.key().position()) && node.valid();
    }

    /**
     * Throws instead of returning, so a call from the wrong thread or a client-side level fails
     * loudly rather than corrupting GRAPHS.
     */
    private static void requireThread(VisEndpoint node) {
        if (node.level() == null || node.level().f_46443_ || node.level().m_7654_() == null || !node.level().m_7654_().m_18695_())
            throw new IllegalStateException("Vis endpoint changes require the owning server thread");
    }

    public static void register(VisEndpoint node) {
        requireThread(node);
        // A dead endpoint is dropped silently, before its range and attunement are checked.
        if (!live(node)) return;
        // Accepted values: range 1 to 128 inclusive, attunement -1 (matches any) up to 5.
        if (node.range() < 1 || node.range() > 128 || node.attunement() < -1 || node.attunement() > 5)
            throw new IllegalArgumentException("Invalid vis endpoint range/color");
        Graph graph = GRAPHS.computeIfAbsent(node.level(), unused -> new Graph());
        VisEndpoint existing = graph.get(node.key());
        // A second live endpoint on the same key is rejected; a dead previous holder of the key is
        // simply replaced.
        if (existing != null && existing != node && live(existing)) throw new IllegalArgumentException("Duplicate live vis endpoint " + node.key());
        // When the key held a different (dead or absent) endpoint, its subtree is detached first
        // so those children re-link to the new one later; re-registering the same instance skips
        // this.
        if (existing != node) {
            detachTree(graph, node.key());
            graph.nodes.put(node.key(), new WeakReference<>(node));
        }
        clean(graph);
        connect(graph, node);
    }

    public static void unregister(VisEndpoint node) {
        // Client-side or level-less calls return before requireThread, so removal hooks on the
        // client never throw.
        if (node.level() == null || node.level().f_46443_) return;
        requireThread(node);
        Graph graph = GRAPHS.get(node.level());
        // Only the exact registered instance may remove its key, so a stale endpoint cannot evict
        // a newer one on the same position.
        if (graph == null || graph.get(node.key()) != node) return;
        detachTree(graph, node.key());
        graph.nodes.remove(node.key());
    }

    /**
     * Only detaches; the endpoint relinks on its next register call or the 40-count sweep.
     */
    public static void refresh(VisEndpoint node) {
        requireThread(node);
        Graph graph = GRAPHS.get(node.level());
        if (graph != null && graph.get(node.key()) == node) detachTree(graph, node.key());
    }

    /**
     * Breadth-first walk over the reverse of the parents map: every key whose parent is the
     * current key is queued, so the start key and all descendants lose their edges.
     */
    private static void detachTree(Graph graph, VisEndpoint.Key key) {
        ArrayDeque<VisEndpoint.Key> pending = new ArrayDeque<>();
        HashSet<VisEndpoint.Key> seen = new HashSet<>();
        pending.add(key);
        while (!pending.isEmpty()) {
            VisEndpoint.Key child = pending.remove();
            // Guards against parent cycles, which would otherwise loop forever.
            if (!seen.add(child)) continue;
            // Scans every edge for each visited key, so detaching a subtree of n keys costs n full
            // passes over parents.
            for (Map.Entry<VisEndpoint.Key, VisEndpoint.Key> edge : List.copyOf(graph.parents.entrySet()))
                if (edge.getValue().equals(child)) pending.add(edge.getKey());
            // parentChanged(null) fires only for keys that actually had an edge, not for the start
            // key when it was already a root or orphan.
            if (graph.parents.remove(child) != null) {
                VisEndpoint node = graph.get(child);
                if (node != null) node.parentChanged(null);
            }
        }
    }

    /**
     * First drops keys whose endpoints are no longer live, detaching their subtrees, then drops
     * every remaining edge that edgeValid rejects.
     */
    private static void clean(Graph graph) {
        for (VisEndpoint.Key key : List.copyOf(graph.nodes.keySet())) if (!live(graph.get(key))) {
            detachTree(graph, key);
            graph.nodes.remove(key);
        }
        for (Map.Entry<VisEndpoint.Key, VisEndpoint.Key> edge : List.copyOf(graph.parents.entrySet())) {
            VisEndpoint child = graph.get(edge.getKey());
            VisEndpoint parent = graph.get(edge.getValue());
            if (!edgeValid(child, parent)) detachTree(graph, edge.getKey());
        }
    }

    /**
     * The parent must be a live relay in the same level, within the child's range, with compatible
     * attunement and a clear line of sight. Example: child range 8 allows an m_82557_ value up to
     * 64; attunements 2 and -1 match, 2 and 3 do not.
     */
    private static boolean edgeValid(VisEndpoint child, VisEndpoint parent) {
        if (!live(child) || !live(parent) || !parent.relay() || child.level() != parent.level()) return false;
        double distance = child.point().m_82557_(parent.point());
        return !child.key().equals(parent.key()) && distance <= (double) child.range() * child.range()
                && (child.attunement() == -1 || parent.attunement() == -1 || child.attunement() == parent.attunement())
                && visible(child, parent);
    }

    /**
     * Follows stored parents upward and returns the first source; returns null on a dead endpoint,
     * an invalid edge, a missing parent, or a repeated key.
     */
    private static VisEndpoint root(Graph graph, VisEndpoint node) {
        HashSet<VisEndpoint.Key> seen = new HashSet<>();
        while (live(node) && seen.add(node.key())) {
            if (node.source()) return node;
            VisEndpoint parent = graph.get(graph.parents.get(node.key()));
            if (!edgeValid(node, parent)) return null;
            node = parent;
        }
        return null;
    }

    /**
     * Sources and endpoints that already reach a source keep their links. Otherwise each connected
     * relay with a valid edge is scored and the lowest wins.
     */
    private static void connect(Graph graph, VisEndpoint child) {
        if (child.source() || root(graph, child) != null) return;
        VisEndpoint best = null;
        double score = Double.MAX_VALUE;
        for (WeakReference<VisEndpoint> reference : graph.nodes.values()) {
            VisEndpoint candidate = reference.get();
            if (!live(candidate) || candidate == child || root(graph, candidate) == null || !edgeValid(child, candidate)) continue;
            double distance = child.point().m_82557_(candidate.point());
            // Sources get a bonus of twice the child's range. Example: range 8, a source at 50
            // scores 34 and beats a relay at 40.
            double effective = candidate.source() ? distance - child.range() * 2.0D : distance;
            // Strictly less, so on a tie the candidate met first in the nodes map's insertion
            // order wins.
            if (effective < score) {
                score = effective;
                best = candidate;
            }
        }
        if (best != null) {
            graph.parents.put(child.key(), best.key());
            child.parentChanged(best);
        }
    }

    public static VisEndpoint parent(VisEndpoint child) {
        Graph graph = GRAPHS.get(child.level());
        if (graph == null) return null;
        VisEndpoint parent = graph.get(graph.parents.get(child.key()));
        // A stored edge that no longer passes edgeValid is reported as no parent, even before the
        // sweep removes it.
        return edgeValid(child, parent) ? parent : null;
    }

    public static VisEndpoint root(VisEndpoint node) {
        Graph graph = GRAPHS.get(node.level());
        return graph == null ? null : root(graph, node);
    }

    public static int consume(VisEndpoint leaf, Aspect aspect, int requested) {
        if (!live(leaf) || requested <= 0 || !aspect.isPrimal()) return 0;
        requireThread(leaf);
        Graph graph = GRAPHS.get(leaf.level());
        if (graph == null) return 0;
        VisEndpoint root = root(graph, leaf);
        if (root == null) return 0;
        // Clamps the root's answer into 0..requested. Example: requesting 10 from a root whose
        // drain returns 15 yields 10; a return of -3 yields 0.
        int result = Math.max(0, Math.min(requested, root.drain(aspect, requested)));
        if (result > 0) {
            VisEndpoint node = leaf;
            HashSet<VisEndpoint.Key> seen = new HashSet<>();
            // Notifies each endpoint from the leaf upward but not the root itself; the walk stops
            // early if a parent link turns invalid.
            while (node != null && node != root && seen.add(node.key())) {
                node.consumed(aspect, result);
                node = parent(node);
            }
        }
        return result;
    }

    /**
     * Pulls up to requested units for a block from every reachable network, using at most one
     * relay per root.
     */
    public static int drain(Level level, BlockPos consumer, Aspect aspect, int requested) {
        if (level.f_46443_ || !aspect.isPrimal() || requested <= 0 || !level.m_46805_(consumer)) return 0;
        Graph graph = GRAPHS.get(level);
        if (graph == null) return 0;
        clean(graph);
        LinkedHashMap<VisEndpoint.Key, VisEndpoint> best = new LinkedHashMap<>();
        HashMap<VisEndpoint.Key, Double> scores = new HashMap<>();
        for (WeakReference<VisEndpoint> reference : graph.nodes.values()) {
            VisEndpoint candidate = reference.get();
            if (!live(candidate) || !candidate.relay()) continue;
            VisEndpoint root = root(graph, candidate);
            if (root == null) continue;
            double score = Vec3.m_82512_(consumer).m_82557_(candidate.point());
            // A candidate is skipped when it sits exactly at the consumer's point (score 0), is
            // beyond its own range squared, or is no closer than the best relay already kept for
            // its root.
            if (score <= 0.0D || score > (double) candidate.range() * candidate.range() || score >= scores.getOrDefault(root.key(), Double.MAX_VALUE)) continue;
            scores.put(root.key(), score);
            // Replacing a root's candidate keeps that root's original place in the LinkedHashMap,
            // so roots are drained in the order they were first seen.
            best.put(root.key(), candidate);
        }
        int remaining = requested;
        for (VisEndpoint candidate : best.values()) {
            int amount = consume(candidate, aspect, remaining);
            remaining -= amount;
            if (amount > 0) candidate.consumerDrain(consumer, aspect, amount);
            // Stops once the request is met; otherwise the next root is tried with what is left.
            if (remaining == 0) break;
        }
        return requested - remaining;
    }

    /**
     * Ray-walks the blocks between the two points. The endpoints' own blocks are passed over,
     * while an unloaded block or a shape that m_83220_ hits on the segment stops the walk with
     * FALSE. Only a TRUE result, from the final lambda when nothing stopped it, counts as visible.
     */
    static boolean visible(VisEndpoint source, VisEndpoint target) {
        if (!live(source) || !live(target) || source.level() != target.level()) return false;
        Vec3 start = source.point();
        Vec3 end = target.point();
        Boolean result = BlockGetter.m_151361_(start, end, source.level(), (level, pos) -> {
            if (pos.equals(source.key().position()) || pos.equals(target.key().position())) return null;
            if (!level.m_46805_(pos)) return Boolean.FALSE;
            VoxelShape shape = level.m_8055_(pos).m_60742_(level, pos, CollisionContext.m_82749_());
            return shape.m_83281_() || shape.m_83220_(start, end, pos) == null ? null : Boolean.FALSE;
        }, unused -> Boolean.TRUE);
        return Boolean.TRUE.equals(result);
    }

    /**
     * nodes maps keys to weakly held endpoints; parents maps each child key to its parent key.
     */
    private static class Graph {
        final Map<VisEndpoint.Key, WeakReference<VisEndpoint>> nodes = new LinkedHashMap<>();
        final Map<VisEndpoint.Key, VisEndpoint.Key> parents = new LinkedHashMap<>();

        VisEndpoint get(VisEndpoint.Key key) {
            WeakReference<VisEndpoint> reference = nodes.get(key);
            return reference == null ? null : reference.get();
        }
    }
}
