/*
 * Finds a chain of hexes on a research note from a start hex to a chosen end, and an aspect for
 * each blank hex, so that each pair of neighbours in the chain is related. preview caches one
 * solve per end hex. solve tries path lengths from the hex distance upward and runs a depth-first
 * search pruned by precomputed center-cost bounds. It passes each complete walk to fill, which
 * picks aspects with a shortest-path pass over the relation matrix. All lengths for one end share
 * the work counter, so a hard end stops after a fixed budget.
 */
package vellenix.research;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

public class ResearchDragSolver {
  /**
   * path is the trimmed chain, including occupied hexes; placements holds only the blank hexes
   * with their tags, in path order.
   */
  public record Plan(List<ResearchHex> path, Map<ResearchHex, String> placements) {
    public Plan {
      path = List.copyOf(path);
      placements = Collections.unmodifiableMap(new LinkedHashMap<>(placements));
    }
  }

  private final ResearchNote note;
  private final AspectCatalog catalog;
  /**
   * Holds only aspects present in available, in catalog order; every int aspect index in this
   * class is a position in this list, and indexes is its inverse.
   */
  private final List<String> tags;
  private final Map<String, Integer> indexes = new HashMap<>();
  private final boolean[][] related;
  /**
   * Per-aspect stock from available, clamped at zero; tokens is 1 for aspects in free, giving one
   * extra unit that is priced at zero once the pool is empty.
   */
  private final int[] pools;
  private final int[] tokens;
  private final Map<ResearchHex, Optional<Plan>> cache = new HashMap<>();
  /**
   * For each target index, a growing list whose layer k holds the aspects that reach the target in
   * exactly k related links.
   */
  private final Map<Integer, List<BitSet>> reachability = new HashMap<>();
  private final ResearchHex start;
  /**
   * Spent by the current solve: path adds 1 per call and fill adds 64 per attempt, and the search
   * stops once it passes MAX_PATH_WORK.
   */
  private int work;
  private Plan bestPlan;
  private int bestPathCost;
  private List<Map<ResearchHex, Integer>> centerBounds;

  private static final int MAX_PATH_WORK = 16_000;
  private static final int EXTRA_STEPS = 6;
  /**
   * Number of chain lengths beyond the distance to the nearest placed aspect that endpoint tries
   * before it offers every aspect.
   */
  private static final int ENDPOINT_SLACK = 8;

  public ResearchDragSolver(
      ResearchNote note,
      AspectCatalog catalog,
      ResearchHex start,
      Map<String, Integer> available,
      Set<String> free) {
    this.note = note;
    this.start = start;
    this.catalog = catalog;
    this.tags =
        catalog.all().stream()
            .map(Aspect::tag)
            .filter(available::containsKey)
            .toList();
    this.pools = new int[tags.size()];
    this.tokens = new int[tags.size()];
    this.related = new boolean[tags.size()][tags.size()];
    for (var i = 0; i < tags.size(); i++) {
      indexes.put(tags.get(i), i);
      pools[i] = Math.max(0, available.get(tags.get(i)));
      tokens[i] = free.contains(tags.get(i)) ? 1 : 0;
      for (var j = 0; j < tags.size(); j++)
        related[i][j] =
            catalog.areRelated(catalog.require(tags.get(i)), catalog.require(tags.get(j)));
    }
  }

  public ResearchNote snapshot() {
    return note;
  }

  public Optional<Plan> preview(ResearchHex end) {
    return cache.computeIfAbsent(end, this::solve);
  }

  /**
   * True when from reaches to through exactly steps related links, where a link may return to an
   * aspect already used; unknown tags and steps outside 0..69 give false.
   */
  public boolean reachable(String from, String to, int steps) {
    var a = indexes.get(from);
    var b = indexes.get(to);
    return a != null
        && b != null
        && steps >= 0
        && steps <= 69
        && reachable(b, steps).get(a);
  }

  /**
   * Layers are extended on demand: an aspect joins layer k+1 when it is related to any aspect in
   * layer k. For example, if A relates to B and B relates to target T, then A is in layer 2.
   */
  private BitSet reachable(int target, int steps) {
    var layers =
        reachability.computeIfAbsent(
            target,
            key -> {
              var l = new ArrayList<BitSet>();
              var b = new BitSet(tags.size());
              b.set(key);
              l.add(b);
              return l;
            });
    while (layers.size() <= steps) {
      var before = layers.get(layers.size() - 1);
      var next = new BitSet(tags.size());
      for (var a = 0; a < tags.size(); a++)
        for (var b = before.nextSetBit(0); b >= 0; b = before.nextSetBit(b + 1))
          if (related[a][b]) {
            next.set(a);
            break;
          }
      layers.add(next);
    }
    return layers.get(steps);
  }

  private Optional<Plan> solve(ResearchHex end) {
    // Gives no plan when the note is complete, the two ends coincide, either end is off the board,
    // or placed related aspects already join the two ends.
    if (note.complete() || start.equals(end) || !note.grid().containsKey(start) || !note.grid().containsKey(end) || connected(start, end)) return Optional.empty();
    work = 0;
    var minimum = start.distance(end);
    // A simple path has at most cells minus one steps; ends 3 apart on a full 61-cell board give
    // lengths 3 through 9.
    var maximum = Math.min(note.grid().size() - 1, minimum + EXTRA_STEPS);
    centerBounds = centerBounds(end, maximum);
    // Shortest length first: the first length that yields any fillable plan wins, even if a longer
    // one would cost less.
    for (var length = minimum; length <= maximum && work < MAX_PATH_WORK; length++) {
      var path = new ArrayList<ResearchHex>();
      path.add(start);
      var used = new HashSet<ResearchHex>();
      used.add(start);
      bestPlan = null;
      bestPathCost = Integer.MAX_VALUE;
      path(path, used, end, length, 0);
      if (bestPlan != null) return Optional.of(bestPlan);
    }
    return Optional.empty();
  }

  /**
   * Grows with distance from (0,0) and also separates cells on the same ring: (1,0) gives 1,
   * (2,-1) gives 3, (2,0) gives 4. A path's cost sums this over its hexes after start, so central
   * routes win.
   */
  private static int centerDistance(ResearchHex h) {
    return h.q() * h.q() + h.q() * h.r() + h.r() * h.r();
  }

  /**
   * Layer k maps each board hex to the smallest summed centerDistance of any k-step walk from it
   * to end that enters no negative cell except end. Walks may revisit hexes, so this is a lower
   * bound for the simple paths; a hex missing from layer k cannot reach end in exactly k steps.
   */
  private List<Map<ResearchHex, Integer>> centerBounds(ResearchHex end, int maximum) {
    var layers = new ArrayList<Map<ResearchHex, Integer>>();
    layers.add(Map.of(end, 0));
    for (var step = 1; step <= maximum; step++) {
      var before = layers.get(step - 1);
      var layer = new HashMap<ResearchHex, Integer>();
      for (var h : note.grid().keySet()) {
        var best = Integer.MAX_VALUE;
        for (var d = 0; d < 6; d++) {
          var next = h.neighbor(d);
          var cell = note.grid().get(next);
          var tail = before.get(next);
          if (cell != null
              && tail != null
              && (!cell.negative() || next.equals(end)))
            best = Math.min(best, centerDistance(next) + tail);
        }
        if (best != Integer.MAX_VALUE) layer.put(h, best);
      }
      layers.add(layer);
    }
    return layers;
  }

  private void path(
      ArrayList<ResearchHex> path,
      Set<ResearchHex> used,
      ResearchHex end,
      int remaining,
      int cost) {
    // If the budget runs out mid-length, the best plan found so far is still returned by solve.
    if (++work > MAX_PATH_WORK) return;
    var current = path.get(path.size() - 1);
    var bound = centerBounds.get(remaining).get(current);
    // Prunes when end cannot be reached in exactly remaining steps, when even the cheapest
    // completion cannot beat the best cost for this length, or when end is farther away than the
    // steps left.
    if (bound == null
        || cost + bound >= bestPathCost
        || current.distance(end) > remaining) return;
    if (remaining == 0) {
      if (current.equals(end)) {
        // A walk counts only if fill can assign aspects; the bound check above ensures its cost is
        // below the previous best.
        var plan = fill(path);
        if (plan != null) {
          bestPlan = plan;
          bestPathCost = cost;
        }
      }
      return;
    }
    // The chain may not pass through end before its last step.
    if (current.equals(end)) return;
    var neighbors = new ArrayList<ResearchHex>();
    for (var d = 0; d < 6; d++) {
      var next = current.neighbor(d);
      var cell = note.grid().get(next);
      if (cell != null
          && !used.contains(next)
          && (!cell.negative() || next.equals(end))) neighbors.add(next);
    }
    // Central neighbours are tried first, so a low bestPathCost is found early and prunes later
    // branches; q and r break ties so the order is deterministic.
    neighbors.sort(
        Comparator.comparingInt(ResearchDragSolver::centerDistance)
            .thenComparingInt(h -> h.distance(end))
            .thenComparingInt(ResearchHex::q)
            .thenComparingInt(ResearchHex::r));
    for (var next : neighbors) {
      if (work >= MAX_PATH_WORK) break;
      used.add(next);
      path.add(next);
      path(path, used, end, remaining - 1, cost + centerDistance(next));
      path.remove(path.size() - 1);
      used.remove(next);
    }
  }

  /**
   * Returns null when the walk cannot be given aspects. Negative end hexes are trimmed off, placed
   * hexes keep their aspect, blank ends are chosen by endpoint, and the blank interior comes from
   * a shortest-path pass where each link must join related aspects.
   */
  private Plan fill(List<ResearchHex> full) {
    work += 64;
    var begin = note.grid().get(full.get(0)).negative() ? 1 : 0;
    var end = full.size() - (note.grid().get(full.get(full.size() - 1)).negative() ? 1 : 0);
    if (end - begin < 2) return null;
    var path = List.copyOf(full.subList(begin, end));
    var remaining = pools.clone();
    var free = tokens.clone();
    var count = (int) path.stream().filter(h -> !note.grid().get(h).occupied()).count();
    if (count == 0) return null;
    // A blank may use an aspect only if its stock is at least half the blank count, rounded up: 5
    // blanks need 3, 4 blanks need 2.
    var threshold = (count + 1) / 2;
    var fixed = new int[path.size()];
    java.util.Arrays.fill(fixed, -1);
    for (var i = 0; i < path.size(); i++) {
      var cell = note.grid().get(path.get(i));
      if (cell.occupied()) {
        fixed[i] = indexes.getOrDefault(cell.aspect(), -1);
        if (fixed[i] < 0) return null;
      }
    }
    // Blank ends are fixed and consumed first, so the prices below see the reduced stock.
    for (var pos : new int[] {0, path.size() - 1})
      if (fixed[pos] < 0) {
        fixed[pos] = endpoint(path.get(pos), path, remaining, free, threshold);
        if (fixed[pos] < 0) return null;
        consume(fixed[pos], remaining, free);
      }
    var size = tags.size();
    var cost = new double[path.size()][size];
    var previous = new int[path.size()][size];
    for (var row : cost) java.util.Arrays.fill(row, Double.POSITIVE_INFINITY);
    for (var row : previous) java.util.Arrays.fill(row, -1);
    cost[0][fixed[0]] = 0;
    for (var layer = 1; layer < path.size(); layer++)
      for (var a = 0; a < size; a++) {
        // A fixed layer allows only its own aspect; a blank layer skips aspects below the
        // threshold or related to an adjacent negative cell.
        if (fixed[layer] >= 0 ? a != fixed[layer] : remaining[a] + free[a] < threshold || !safe(path.get(layer), a)) continue;
        // A price stays the same along the chain as units are used, which is why the stock is
        // checked again after backtracking.
        var price = fixed[layer] >= 0 ? 0.0 : price(a, remaining, free);
        for (var before = 0; before < size; before++) {
          if (related[before][a] && cost[layer - 1][before] + price < cost[layer][a]) {
            cost[layer][a] = cost[layer - 1][before] + price;
            previous[layer][a] = before;
          }
        }
      }
    var chosen = fixed[path.size() - 1];
    if (!Double.isFinite(cost[path.size() - 1][chosen])) return null;
    var assignments = new String[path.size()];
    for (var layer = path.size() - 1; layer >= 0; layer--) {
      assignments[layer] = tags.get(chosen);
      chosen = previous[layer][chosen];
    }
    var placements = new LinkedHashMap<ResearchHex, String>();
    var required = new int[size];
    for (var i = 0; i < path.size(); i++)
      if (!note.grid().get(path.get(i)).occupied()) {
        var a = indexes.get(assignments[i]);
        // Every blank, the ends included, is counted against the full pool plus token: three
        // blanks given an aspect with pool 1 and a token fail here.
        if (++required[a] > pools[a] + tokens[a]) return null;
        placements.put(path.get(i), assignments[i]);
      }
    return new Plan(path, placements);
  }

  /**
   * Looks for the nearest placed, non-negative aspect off the path (ties broken by q, then r). It
   * first offers only aspects that reach that aspect in distance to distance+8 links, so this end
   * can later be joined to it. If none qualifies, every aspect is offered.
   */
  private int endpoint(ResearchHex hex, List<ResearchHex> path, int[] remaining, int[] free, int threshold) {
    var nearest =
        note.grid().entrySet().stream()
            .filter(
                e ->
                    e.getValue().occupied()
                        && !e.getValue().negative()
                        && !path.contains(e.getKey())
                        && indexes.containsKey(e.getValue().aspect()))
            .min(
                Comparator.comparingInt((java.util.Map.Entry<ResearchHex, ResearchNote.Cell> e) -> hex.distance(e.getKey()))
                    .thenComparingInt(e -> e.getKey().q())
                    .thenComparingInt(e -> e.getKey().r()));
    if (nearest.isPresent()) {
      var e = nearest.get();
      var distance = hex.distance(e.getKey());
      var target = indexes.get(e.getValue().aspect());
      for (var j = 0; j <= ENDPOINT_SLACK; j++) {
        var found = cheapest(hex, reachable(target, distance + j), remaining, free, threshold);
        if (found >= 0) return found;
      }
    }
    var all = new BitSet(tags.size());
    all.set(0, tags.size());
    return cheapest(hex, all, remaining, free, threshold);
  }

  /**
   * Ties keep the lower index; -1 means none qualifies, because an infinite price never beats the
   * starting cost.
   */
  private int cheapest(ResearchHex hex, BitSet candidates, int[] remaining, int[] free, int threshold) {
    var best = -1;
    var cost = Double.POSITIVE_INFINITY;
    for (var a = candidates.nextSetBit(0); a >= 0; a = candidates.nextSetBit(a + 1)) {
      var p = price(a, remaining, free);
      if (remaining[a] + free[a] >= threshold && safe(hex, a) && p < cost) {
        best = a;
        cost = p;
      }
    }
    return best;
  }

  /**
   * Rejects an aspect related to the aspect of any adjacent negative cell; a negative aspect that
   * the catalog cannot find is ignored.
   */
  private boolean safe(ResearchHex hex, int aspect) {
    for (var d = 0; d < 6; d++) {
      var cell = note.grid().get(hex.neighbor(d));
      if (cell != null && cell.negative()) {
        var other = catalog.find(cell.aspect());
        if (other.isPresent() && catalog.areRelated(catalog.require(tags.get(aspect)), other.get()))
          return false;
      }
    }
    return true;
  }

  /**
   * Scarcer pooled aspects cost more: 4 left gives 0.5, 1 left gives 1.0. With the pool empty a
   * free token costs 0, and with neither left the aspect cannot be used.
   */
  private static double price(int a, int[] remaining, int[] free) {
    return remaining[a] > 0
        ? 1.0 / Math.sqrt(remaining[a])
        : free[a] > 0 ? 0.0 : Double.POSITIVE_INFINITY;
  }

  private static void consume(int a, int[] remaining, int[] free) {
    if (remaining[a] > 0) remaining[a]--;
    else free[a]--;
  }

  /**
   * Breadth-first search over occupied, non-negative cells that follows only links between related
   * aspects; both ends must be placed and non-negative, and cells whose aspect is outside
   * available are not expanded.
   */
  private boolean connected(ResearchHex from, ResearchHex to) {
    var first = note.grid().get(from);
    var last = note.grid().get(to);
    if (first == null || last == null || !first.occupied() || !last.occupied() || first.negative() || last.negative()) return false;
    var pending = new ArrayDeque<ResearchHex>();
    var seen = new HashSet<ResearchHex>();
    pending.add(from);
    seen.add(from);
    while (!pending.isEmpty()) {
      var hex = pending.removeFirst();
      if (hex.equals(to)) return true;
      var a = indexes.get(note.grid().get(hex).aspect());
      if (a == null) continue;
      for (var d = 0; d < 6; d++) {
        var next = hex.neighbor(d);
        var cell = note.grid().get(next);
        if (cell != null && cell.occupied() && !cell.negative()) {
          var b = indexes.get(cell.aspect());
          if (b != null && related[a][b] && seen.add(next)) pending.add(next);
        }
      }
    }
    return false;
  }
}
