// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: only what this mod calls, with plain bodies.
package net.minecraft.core.particles;

public class ParticleTypes {
    /**
     * Every type is unregistered with the limiter override off; Minecraft registers each and turns
     * it on for some.
     */
    private static SimpleParticleType s() { return new SimpleParticleType(false); }
    public static final SimpleParticleType f_123744_ = s();
    public static final SimpleParticleType f_123748_ = s();
    public static final SimpleParticleType f_123750_ = s();
    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<ItemParticleOption>(false) {};
    public static final SimpleParticleType f_123755_ = s();
    public static final SimpleParticleType f_123756_ = s();
    public static final SimpleParticleType f_123759_ = s();
    public static final SimpleParticleType f_123762_ = s();
    public static final SimpleParticleType f_123769_ = s();
    public static final SimpleParticleType f_123771_ = s();
    public static final SimpleParticleType f_123792_ = s();
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<BlockParticleOption>(false) {};
    public static final SimpleParticleType f_123795_ = s();
    public static final SimpleParticleType f_123797_ = s();
    public static final SimpleParticleType f_123803_ = s();
}
