// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance: only what this mod calls, with plain bodies.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random, double x, double y, double z) {
        this(sound, source, volume, pitch, random, false, 0, Attenuation.LINEAR, x, y, z, false);
    }
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random, boolean looping, int delay, Attenuation attenuation, double x, double y, double z, boolean relative) {
        super(sound, source, random);
        this.f_119573_ = volume; this.f_119574_ = pitch; this.f_119575_ = x; this.f_119576_ = y; this.f_119577_ = z;
        this.f_119578_ = looping; this.f_119579_ = delay; this.f_119580_ = attenuation; this.f_119582_ = relative;
    }
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, RandomSource random, boolean looping, int delay, Attenuation attenuation, double x, double y, double z, boolean relative) {
        super(location, source, random);
        this.f_119573_ = volume; this.f_119574_ = pitch; this.f_119575_ = x; this.f_119576_ = y; this.f_119577_ = z;
        this.f_119578_ = looping; this.f_119579_ = delay; this.f_119580_ = attenuation; this.f_119582_ = relative;
    }

    /**
     * Built from the event, so its location stays null here; Minecraft builds this instance from
     * the event's location.
     */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) { return new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch, RandomSource.m_216327_(), false, 0, Attenuation.NONE, 0.0, 0.0, 0.0, true); }
}
