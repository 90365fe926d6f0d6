// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.NoteBlockInstrument: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.StringRepresentable;

public enum NoteBlockInstrument implements StringRepresentable {
    HARP, BASEDRUM, SNARE, HAT, BASS, FLUTE, BELL, GUITAR, CHIME, XYLOPHONE, IRON_XYLOPHONE, COW_BELL, DIDGERIDOO, BIT, BANJO, PLING;

    @Override public String m_7912_() { return name().toLowerCase(java.util.Locale.ROOT); }
    /**
     * Always null in this stub; Minecraft returns the instrument's sound event holder.
     */
    public Holder<SoundEvent> m_263193_() { return null; }
}
