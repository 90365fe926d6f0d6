// Stand-in for Minecraft's net.minecraft.client.resources.sounds.TickableSoundInstance: only what this mod calls, with plain bodies.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean m_7801_();
    void m_7788_();
}
