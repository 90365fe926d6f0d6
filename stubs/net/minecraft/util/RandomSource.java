// Stand-in for Minecraft's net.minecraft.util.RandomSource: only what this mod calls, with plain bodies.
package net.minecraft.util;

public interface RandomSource {
    RandomSource m_188582_();
    void m_188584_(long seed);
    int m_188502_();
    int m_188503_(int bound);
    long m_188505_();
    boolean m_188499_();
    float m_188501_();
    double m_188500_();
    double m_188583_();
    default int m_216332_(int min, int max) { return min + m_188503_(max - min); }
    default int nextInt() { return m_188502_(); }
    default int nextInt(int bound) { return m_188503_(bound); }
    default int nextInt(int min, int max) { return m_216332_(min, max); }
    default float nextFloat() { return m_188501_(); }
    default double nextDouble() { return m_188500_(); }
    default boolean nextBoolean() { return m_188499_(); }
    default long nextLong() { return m_188505_(); }
    default double nextGaussian() { return m_188583_(); }
    static RandomSource m_216327_() { return new JavaRandom(new java.util.Random().nextLong()); }
    static RandomSource m_216335_(long seed) { return new JavaRandom(seed); }
    static RandomSource create() { return m_216327_(); }
    static RandomSource create(long seed) { return m_216335_(seed); }
    final class JavaRandom implements RandomSource {
        private final java.util.Random random;
        public JavaRandom(long seed) { this.random = new java.util.Random(seed); }
        public RandomSource m_188582_() { return new JavaRandom(random.nextLong()); }
        public void m_188584_(long seed) { random.setSeed(seed); }
        public int m_188502_() { return random.nextInt(); }
        public int m_188503_(int bound) { return random.nextInt(bound); }
        public long m_188505_() { return random.nextLong(); }
        public boolean m_188499_() { return random.nextBoolean(); }
        public float m_188501_() { return random.nextFloat(); }
        public double m_188500_() { return random.nextDouble(); }
        public double m_188583_() { return random.nextGaussian(); }
    }
}
