/*
 * Mutable bag of aspect quantities kept in first-insertion order. add sums amounts with overflow
 * checks, while merge keeps the larger amount; the bulk forms build their result on a copy before
 * replacing the contents. reduce and remove subtract but treat running out differently, and the
 * list methods return snapshots in insertion, tag or amount order.
 */
package vellenix.aspect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Insertion-ordered counter for repeated aspects. */
public class AspectAmounts {
    /**
     * Putting an existing key again keeps its position, so the order is that of first insertion.
     */
    private final LinkedHashMap<Aspect, Integer> values = new LinkedHashMap<>();

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean contains(Aspect aspect) {
        return values.containsKey(aspect);
    }

    public int amount(Aspect aspect) {
        return values.getOrDefault(aspect, 0);
    }

    /**
     * Summed as long so that many large int amounts cannot overflow the total.
     */
    public long total() {
        return values.values().stream().mapToLong(Integer::longValue).sum();
    }

    public List<Aspect> aspects() {
        return List.copyOf(values.keySet());
    }

    public List<Aspect> primals() {
        return values.keySet().stream().filter(Aspect::isPrimal).toList();
    }

    public Map<Aspect, Integer> view() {
        return Collections.unmodifiableMap(values);
    }

    public AspectAmounts copy() {
        var result = new AspectAmounts();
        result.values.putAll(values);
        return result;
    }

    public AspectAmounts add(Aspect aspect, int quantity) {
        Objects.requireNonNull(aspect);
        // addExact throws ArithmeticException on overflow before the map changes; a negative
        // quantity lowers the amount.
        values.put(aspect, Math.addExact(amount(aspect), quantity));
        return this;
    }

    public AspectAmounts merge(Aspect aspect, int quantity) {
        Objects.requireNonNull(aspect);
        // Keeps the larger amount: an existing 4 merged with 2 stays 4, and an absent key is
        // stored as given.
        values.merge(aspect, quantity, Math::max);
        return this;
    }

    public AspectAmounts add(AspectAmounts other) {
        return combine(other, false);
    }

    public AspectAmounts merge(AspectAmounts other) {
        return combine(other, true);
    }

    private AspectAmounts combine(AspectAmounts other, boolean maximum) {
        // Working on a copy means an overflow part-way through leaves this bag as it was, and
        // other may be this bag itself.
        var next = copy();
        other.values.forEach((aspect, amount) -> {
            if (maximum)
                next.merge(aspect, amount);
            else
                next.add(aspect, amount);
        });
        values.clear();
        values.putAll(next.values);
        return this;
    }

    public boolean reduce(Aspect aspect, int quantity) {
        Objects.requireNonNull(aspect);
        var available = amount(aspect);
        // Refuses a partial reduction; reducing 3 by 3 keeps the aspect at 0, and reducing an
        // absent aspect by 0 inserts a 0 entry.
        if (available < quantity)
            return false;
        values.put(aspect, Math.subtractExact(available, quantity));
        return true;
    }

    /** Subtracts, dropping the aspect once nothing remains, and keeps the original key order. */
    public AspectAmounts remove(Aspect aspect, int quantity) {
        Objects.requireNonNull(aspect);
        var remainder = Math.subtractExact(amount(aspect), quantity);
        // Unlike reduce, over-subtraction is allowed: 2 minus 5 gives -3, which removes the
        // aspect.
        if (remainder > 0)
            values.put(aspect, remainder);
        else
            values.remove(aspect);
        return this;
    }

    public AspectAmounts remove(Aspect aspect) {
        values.remove(aspect);
        return this;
    }

    public List<Aspect> alphabetical() {
        return values.keySet().stream().sorted(Comparator.comparing(Aspect::tag)).toList();
    }

    /** Sorts runs of present aspects by descending amount and leaves zero values untouched. */
    public List<Aspect> byAmount() {
        var result = new ArrayList<>(aspects());
        // Zero or negative amounts split the list into runs and only each run is sorted; a:2, b:0,
        // c:1, d:5 becomes a, b, d, c, and ties keep insertion order.
        for (var start = 0; start < result.size(); ) {
            if (amount(result.get(start)) <= 0) {
                start++;
                continue;
            }
            var end = start + 1;
            while (end < result.size() && amount(result.get(end)) > 0)
                end++;
            result.subList(start, end).sort(Comparator.comparingInt(this::amount).reversed());
            start = end;
        }
        return List.copyOf(result);
    }
}
