// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: only what this mod calls, with plain bodies.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /**
     * Plays nothing; unlike Minecraft, sounds are accepted and dropped.
     */
    public void m_120367_(SoundInstance sound) { }
    public void m_120399_(SoundInstance sound) { }
    public void play(SoundInstance sound) { m_120367_(sound); }
    public void stop(SoundInstance sound) { m_120399_(sound); }
}
