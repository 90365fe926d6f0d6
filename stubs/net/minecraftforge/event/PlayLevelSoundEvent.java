// Stand-in for Forge's net.minecraftforge.event.PlayLevelSoundEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class PlayLevelSoundEvent extends Event {
    private final Level level; private final Holder<SoundEvent> sound; private final SoundSource source; private final float volume, pitch;
    public PlayLevelSoundEvent(Level level, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) { this.level = level; this.sound = sound; this.source = source; this.volume = volume; this.pitch = pitch; }
    public Level getLevel() { return level; }
    public Holder<SoundEvent> getSound() { return sound; }
    public SoundSource getSource() { return source; }
}
