/*
 * Runs keyed queries and remembers each key whose query threw, so a failing key is reported once
 * and then skipped until clear empties the set.
 */
package vellenix.compat.jei;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;

public class QueryFailureIsolation<K> {
    private final Set<K> failed = new HashSet<>();

    public boolean run(K key, Runnable query, BiConsumer<K, Throwable> report) {
        if (failed.contains(key)) return false;
        try {
            query.run();
            return true;
        } catch (RuntimeException | LinkageError error) {
            failed.add(key);
            report.accept(key, error);
            return false;
        }
    }

    public void clear() {
        failed.clear();
    }
}
