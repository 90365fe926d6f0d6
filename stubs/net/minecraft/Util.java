// Stand-in for Minecraft's net.minecraft.Util: only what this mod calls, with plain bodies.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.function.BiFunction;
import java.util.function.Function;

public class Util {
    public static <T, R> Function<T, R> m_143827_(Function<T, R> f) { Map<T, R> cache = new ConcurrentHashMap<>(); return t -> cache.computeIfAbsent(t, f); }
    public static <T, U, R> BiFunction<T, U, R> m_143821_(BiFunction<T, U, R> f) { Map<java.util.List<Object>, R> cache = new ConcurrentHashMap<>(); return (t, u) -> cache.computeIfAbsent(java.util.Arrays.asList(t, u), k -> f.apply(t, u)); }
    /**
     * This stub hands out the shared common pool, while Minecraft gives its own background worker
     * pool.
     */
    public static ExecutorService m_183991_() { return ForkJoinPool.commonPool(); }
}
