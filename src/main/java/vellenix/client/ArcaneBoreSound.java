/*
 * Plays the rumble sound at the centre of a bore's block, recomputing its volume from the camera's
 * distance on every tick. It stops once the bore's checks fail, its level is no longer the
 * client's level, or the volume falls to zero. Attenuation is NONE, so all fading comes from
 * volumeAtDistance.
 */
package vellenix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import vellenix.content.ArcaneBoreBlockEntity;
import vellenix.content.TCSounds;

public class ArcaneBoreSound extends AbstractTickableSoundInstance {
    private final ArcaneBoreBlockEntity bore;

    private ArcaneBoreSound(ArcaneBoreBlockEntity bore, float pitch) {
        super(TCSounds.RUMBLE.get(), SoundSource.BLOCKS, RandomSource.m_216327_());
        this.bore = bore;
        f_119574_ = pitch;
        f_119580_ = SoundInstance.Attenuation.NONE;
        var position = bore.m_58899_().m_252807_();
        f_119575_ = position.f_82479_;
        f_119576_ = position.f_82480_;
        f_119577_ = position.f_82481_;
        updateVolume();
    }

    /**
     * Linear falloff from 0.25 at the bore to 0 at 16 blocks: at 8 blocks, 0.25 * (1 - 8/16) =
     * 0.125, and any distance past 16 clamps to 0.
     */
    public static float volumeAtDistance(double distance) {
        return 0.25F * (float) Math.max(0, 1 - distance / 16);
    }

    private void updateVolume() {
        f_119573_ = volumeAtDistance(Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82554_(bore.m_58899_().m_252807_()));
    }

    public static void play(ArcaneBoreBlockEntity bore, float pitch) {
        var sound = new ArcaneBoreSound(bore, pitch);
        // A bore already out of range is never queued, because a zero-volume sound would only be
        // stopped on its first tick.
        if (sound.f_119573_ > 0F)
            Minecraft.m_91087_().m_91106_().m_120367_(sound);
    }

    @Override
    public void m_7788_() {
        if (bore.m_58901_() || bore.m_58904_() != Minecraft.m_91087_().f_91073_) {
            m_119609_();
            return;
        }
        updateVolume();
        if (f_119573_ <= 0F)
            m_119609_();
    }
}
