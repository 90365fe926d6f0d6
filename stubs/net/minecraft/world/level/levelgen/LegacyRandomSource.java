// Stand-in for Minecraft's net.minecraft.world.level.levelgen.LegacyRandomSource: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen;

import java.util.Random;
import net.minecraft.util.RandomSource;

public class LegacyRandomSource implements RandomSource {
    /**
     * java.util.Random tolerates concurrent calls, whereas Minecraft's version throws when several
     * threads use it at once.
     */
    private final Random random;

    public LegacyRandomSource(long seed) { this.random = new Random(seed); }
    public RandomSource m_188582_() { return new LegacyRandomSource(random.nextLong()); }
    public void m_188584_(long seed) { random.setSeed(seed); }
    public int m_188502_() { return random.nextInt(); }
    public int m_188503_(int bound) { return random.nextInt(bound); }
    public long m_188505_() { return random.nextLong(); }
    public boolean m_188499_() { return random.nextBoolean(); }
    public float m_188501_() { return random.nextFloat(); }
    public double m_188500_() { return random.nextDouble(); }
    public double m_188583_() { return random.nextGaussian(); }
}
