// Stand-in for DataFixerUpper's com.mojang.datafixers.util.Pair: only what this mod calls, with plain bodies.
package com.mojang.datafixers.util;

public class Pair<F, S> {
    private final F first;
    private final S second;
    public Pair(F first, S second) { this.first = first; this.second = second; }
    public static <F, S> Pair<F, S> of(F first, S second) { return new Pair<>(first, second); }
    public F getFirst() { return first; }
    public S getSecond() { return second; }
    public <S2> Pair<F, S2> mapSecond(java.util.function.Function<? super S, ? extends S2> f) { return new Pair<>(first, f.apply(second)); }
    @Override public boolean equals(Object o) { return o instanceof Pair<?, ?> p && java.util.Objects.equals(first, p.first) && java.util.Objects.equals(second, p.second); }
    @Override public int hashCode() { return java.util.Objects.hash(first, second); }
    @Override public String toString() { return "(" + first + ", " + second + ")"; }
}
