// Stand-in for Minecraft's net.minecraft.world.level.biome.Climate: only what this mod calls, with plain bodies.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import java.util.List;

/**
 * ParameterList returns its first value rather than the nearest match, and Sampler always gives a
 * zero point.
 */
public class Climate {
    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;
        public ParameterList(List<Pair<ParameterPoint, T>> values) { this.values = values; }
        public T m_204252_(TargetPoint target) { return values.isEmpty() ? null : values.get(0).getSecond(); }
    }

    public record ParameterPoint() {}

    public record TargetPoint(long f_187002_, long f_187003_) {}

    public static class Sampler {
        public TargetPoint m_183445_(int x, int y, int z) { return new TargetPoint(0L, 0L); }
    }
}
