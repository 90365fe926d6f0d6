// Stand-in for Minecraft's net.minecraft.client.resources.sounds.AbstractSoundInstance: only what this mod calls, with plain bodies.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation f_119570_;
    protected final SoundEvent sound;
    protected final SoundSource f_119571_;
    protected final RandomSource f_119572_;
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    protected Attenuation f_119580_ = Attenuation.LINEAR;
    protected boolean f_119582_;

    /**
     * Leaves the location null, so m_7904_ and toString give null for event-built instances;
     * Minecraft takes the event's location.
     */
    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) { this.sound = sound; this.f_119570_ = null; this.f_119571_ = source; this.f_119572_ = random; }
    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) { this.sound = null; this.f_119570_ = location; this.f_119571_ = source; this.f_119572_ = random; }

    @Override public ResourceLocation m_7904_() { return f_119570_; }
    @Override public SoundSource m_8070_() { return f_119571_; }
    @Override public boolean m_7775_() { return f_119578_; }
    @Override public boolean m_7796_() { return f_119582_; }
    @Override public int m_7766_() { return f_119579_; }
    /**
     * This and m_7783_ return the raw fields; Minecraft multiplies each by a value sampled from
     * the resolved sound.
     */
    @Override public float m_7769_() { return f_119573_; }
    @Override public float m_7783_() { return f_119574_; }
    @Override public double m_7772_() { return f_119575_; }
    @Override public double m_7780_() { return f_119576_; }
    @Override public double m_7778_() { return f_119577_; }
    @Override public Attenuation m_7438_() { return f_119580_; }
    @Override public String toString() { return "SoundInstance[" + f_119570_ + "]"; }
}
