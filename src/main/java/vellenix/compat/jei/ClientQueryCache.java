/*
 * Deduplicates keyed lookups and sends them out in numbered batches, one batch in flight at a
 * time. Callers offer keys as background or priority. begin moves up to a limit of queued entries
 * into the active set, priority entries first, and stamps a fresh id. A reply counts only while
 * that id is the one in flight: complete stores the rows for each key, with an empty list for
 * misses, and discard drops the batch without caching anything. Results stay cached until clear.
 */
package vellenix.compat.jei;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public class ClientQueryCache<K, V, R> {
    public record Batch<V>(int id, List<V> values) {}

    private final Map<K, List<R>> results = new HashMap<>();
    private final LinkedHashMap<K, V> background = new LinkedHashMap<>();
    private final LinkedHashMap<K, V> urgent = new LinkedHashMap<>();
    private final LinkedHashMap<K, V> active = new LinkedHashMap<>();
    private int sequence, request;

    public void offer(K key, V value, boolean priority) {
        offerLazy(key, () -> value, priority);
    }

    public void offerLazy(K key, Supplier<V> value, boolean priority) {
        // Keys that are already answered, in flight or queued as priority are ignored. A priority
        // offer for a key waiting in the background promotes it and reuses the stored value, so
        // the supplier is not called again.
        if (results.containsKey(key) || active.containsKey(key) || urgent.containsKey(key)) return;
        if (priority) {
            V queued = background.remove(key);
            urgent.put(key, queued != null ? queued : value.get());
        } else if (!background.containsKey(key)) background.put(key, value.get());
    }

    public Optional<List<R>> result(K key) {
        return Optional.ofNullable(results.get(key));
    }

    public boolean waiting() {
        return !active.isEmpty();
    }

    public Batch<V> current() {
        return new Batch<>(request, List.copyOf(active.values()));
    }

    public Batch<V> begin(int limit) {
        if (waiting()) throw new IllegalStateException("Query already in flight");
        if (limit < 1) throw new IllegalArgumentException("Empty batch limit");
        take(urgent, limit);
        take(background, limit);
        // An empty batch keeps the old id but leaves nothing waiting, so accepts rejects any reply
        // for it.
        if (!active.isEmpty()) request = ++sequence;
        return current();
    }

    private void take(LinkedHashMap<K, V> source, int limit) {
        Iterator<Map.Entry<K, V>> entries = source.entrySet().iterator();
        // Stops once active reaches the limit, so with a limit of 4 and 3 urgent keys, only 1
        // background key is taken.
        while (active.size() < limit && entries.hasNext()) {
            Map.Entry<K, V> entry = entries.next();
            active.put(entry.getKey(), entry.getValue());
            entries.remove();
        }
    }

    public boolean accepts(int id) {
        return waiting() && request == id;
    }

    public boolean discard(int id) {
        if (!accepts(id)) return false;
        active.clear();
        return true;
    }

    // Rows may arrive in any order; correlation is always by key.
    public boolean complete(int id, List<R> rows, Function<R, K> key) {
        if (!accepts(id)) return false;
        var grouped = new HashMap<K, List<R>>();
        for (R row : rows) {
            K k = key.apply(row);
            // Rows whose key is null or not part of this batch are dropped.
            if (k != null && active.containsKey(k)) grouped.computeIfAbsent(k, ignored -> new ArrayList<>()).add(row);
        }
        // seal misses too, or an impossible query would retry forever
        for (K k : active.keySet()) results.put(k, List.copyOf(grouped.getOrDefault(k, List.of())));
        active.clear();
        return true;
    }

    public void clear() {
        results.clear();
        background.clear();
        urgent.clear();
        active.clear();
    }
}
