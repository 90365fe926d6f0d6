// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine: only what this mod calls, with plain bodies.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();
    public void m_107344_(Particle particle) { particles.add(particle); }
    public void add(Particle particle) { m_107344_(particle); }
    /**
     * Always null here; the game creates the particle.
     */
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) { return null; }
}
