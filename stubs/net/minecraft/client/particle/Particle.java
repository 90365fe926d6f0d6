// Stand-in for Minecraft's net.minecraft.client.particle.Particle: only what this mod calls, with plain bodies.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    protected final ClientLevel f_107208_;
    protected double f_107209_;
    protected double f_107210_;
    protected double f_107211_;
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    protected double f_107215_;
    protected double f_107216_;
    protected double f_107217_;
    private AABB bb;
    protected boolean f_107218_;
    protected boolean f_107219_ = true;
    protected boolean f_107220_;
    protected float f_107221_ = 0.6F;
    protected float f_107222_ = 1.8F;
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107226_;
    protected float f_107227_ = 1.0F;
    protected float f_107228_ = 1.0F;
    protected float f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    protected float f_172258_ = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        m_107250_(0.2F, 0.2F);
        m_107264_(x, y, z);
        this.f_107209_ = x; this.f_107210_ = y; this.f_107211_ = z;
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    /**
     * Takes the velocity as given; Minecraft adds random jitter and rescales it to a random speed.
     */
    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.f_107215_ = xd; this.f_107216_ = yd; this.f_107217_ = zd;
    }

    public Particle m_107268_(float scale) { m_107250_(0.2F * scale, 0.2F * scale); return this; }
    public Particle m_6569_(float multiplier) { f_107215_ *= multiplier; f_107216_ = (f_107216_ - 0.1) * multiplier + 0.1; f_107217_ *= multiplier; return this; }
    public void m_172260_(double xd, double yd, double zd) { f_107215_ = xd; f_107216_ = yd; f_107217_ = zd; }
    public void m_107253_(float red, float green, float blue) { f_107227_ = red; f_107228_ = green; f_107229_ = blue; }
    public void m_5989_() {
        f_107209_ = f_107212_; f_107210_ = f_107213_; f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) { m_107274_(); return; }
        f_107216_ -= 0.04 * f_107226_;
        // Movement here ignores blocks and the physics flag; Minecraft clips against collisions
        // and slows the particle on the ground.
        m_6257_(f_107215_, f_107216_, f_107217_);
        f_107215_ *= f_172258_; f_107216_ *= f_172258_; f_107217_ *= f_172258_;
    }
    public abstract void m_5744_(VertexConsumer buffer, Camera camera, float partialTick);
    public abstract ParticleRenderType m_7556_();
    public void m_107274_() { f_107220_ = true; }
    protected void m_107250_(float width, float height) { f_107221_ = width; f_107222_ = height; }
    public void m_107264_(double x, double y, double z) {
        f_107212_ = x; f_107213_ = y; f_107214_ = z;
        float w = f_107221_ / 2.0F;
        bb = new AABB(x - w, y, z - w, x + w, y + f_107222_, z + w);
    }
    public void m_6257_(double dx, double dy, double dz) { m_107264_(f_107212_ + dx, f_107213_ + dy, f_107214_ + dz); }
    /**
     * Fixed full brightness here; Minecraft reads the light level at the particle's position.
     */
    protected int m_6355_(float partialTick) { return 15728880; }
    public boolean m_107276_() { return !f_107220_; }
    public AABB m_107277_() { return bb; }
    @Override public String toString() { return getClass().getSimpleName() + ", Pos (" + f_107212_ + "," + f_107213_ + "," + f_107214_ + "), RGBA (" + f_107227_ + "," + f_107228_ + "," + f_107229_ + "," + f_107230_ + "), Age " + f_107224_; }
}
