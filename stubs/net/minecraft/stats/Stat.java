// Stand-in for Minecraft's net.minecraft.stats.Stat: only what this mod calls, with plain bodies.
package net.minecraft.stats;

public class Stat<T> {
    private final StatType<T> type;
    private final T value;
    protected Stat(StatType<T> type, T value) { this.type = type; this.value = value; }
}
