// Stand-in for Forge's net.minecraftforge.common.util.LazyOptional: only what this mod calls, with plain bodies.
package net.minecraftforge.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final NonNullSupplier<T> supplier;
    private T resolved;
    private boolean valid = true;
    private final List<NonNullConsumer<LazyOptional<T>>> listeners = new ArrayList<>();
    private LazyOptional(NonNullSupplier<T> supplier) { this.supplier = supplier; }
    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) { return supplier == null ? empty() : new LazyOptional<>(supplier); }
    @SuppressWarnings("unchecked") public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }
    @SuppressWarnings("unchecked") public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }
    private T getValue() {
        if (!valid || supplier == null) return null;
        // A null result is not stored, so the supplier runs again on the next call, while Forge
        // throws IllegalStateException when the supplier returns null.
        if (resolved == null) resolved = supplier.get();
        return resolved;
    }
    public boolean isPresent() { return supplier != null && valid; }
    public void ifPresent(NonNullConsumer<? super T> consumer) { T v = getValue(); if (v != null) consumer.accept(v); }
    /**
     * Forge's map returns a LazyOptional and runs the mapper only when it is resolved, while this
     * one runs it at once and returns an Optional.
     */
    public <U> Optional<U> map(NonNullFunction<? super T, ? extends U> mapper) { return isPresent() ? Optional.ofNullable(mapper.apply(getValue())) : Optional.empty(); }
    public Optional<T> filter(Predicate<? super T> predicate) { T v = getValue(); return v != null && predicate.test(v) ? Optional.of(v) : Optional.empty(); }
    public Optional<T> resolve() { return isPresent() ? Optional.ofNullable(getValue()) : Optional.empty(); }
    public T orElse(T other) { T v = getValue(); return v != null ? v : other; }
    public T orElseGet(NonNullSupplier<? extends T> other) { T v = getValue(); return v != null ? v : other.get(); }
    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exceptionSupplier) throws X { T v = getValue(); if (v != null) return v; throw exceptionSupplier.get(); }
    public T orElseThrow() { T v = getValue(); if (v == null) throw new java.util.NoSuchElementException("No value present"); return v; }
    public void addListener(NonNullConsumer<LazyOptional<T>> listener) { if (isPresent()) listeners.add(listener); else listener.accept(this); }
    public void invalidate() { if (valid && this != EMPTY) { valid = false; listeners.forEach(l -> l.accept(this)); } }
    public <U> LazyOptional<U> then(Function<T, LazyOptional<U>> f) { return isPresent() ? f.apply(getValue()) : empty(); }
}
