// Stand-in for Minecraft's net.minecraft.util.random.WeightedRandomList: only what this mod calls, with plain bodies.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;

public class WeightedRandomList<E extends WeightedEntry> {
    private final List<E> items;
    private final int totalWeight;
    /**
     * The weight sum wraps past Integer.MAX_VALUE here, while Minecraft throws
     * IllegalArgumentException.
     */
    protected WeightedRandomList(List<? extends E> items) { this.items = List.copyOf(items); int t = 0; for (E e : this.items) t += e.m_142631_().m_146281_(); this.totalWeight = t; }
    public static <E extends WeightedEntry> WeightedRandomList<E> m_146332_() { return new WeightedRandomList<>(List.of()); }
    @SafeVarargs public static <E extends WeightedEntry> WeightedRandomList<E> m_146330_(E... items) { return new WeightedRandomList<>(List.of(items)); }
    public List<E> m_146338_() { return items; }
}
