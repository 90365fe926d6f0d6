/*
 * Tests the arcane ear block entity, first with no world for saving and then with a TestLevel for
 * listening. The first test cycles the pitch, round-trips a save through a fresh entity and loads
 * hand-written tags with out-of-range pitches. The second sets pitch 3, lets the first tick read
 * the tone from the block below, then sends note events through ArcaneEarListening.play. It
 * follows the pulse and the POWERED state tick by tick.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraftforge.event.level.NoteBlockEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;

/** The arcane ear: 25 pitches, only the pitch saved (clamped on load), a note of its pitch and tone within 64 blocks gives a 10-tick pulse. */
class ArcaneEarTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @BeforeAll
    static void registries() { TestMod.load(); }

    private static ArcaneEarBlockEntity ear() {
        // Each call makes a new entity at the same position with the block's default state.
        return new ArcaneEarBlockEntity(POS, TCArcane.ARCANE_EAR.get().m_49966_());
    }

    @Test
    void pitchWrapsAfterTwentyFiveAndOnlyItIsSavedClamped() {
        ArcaneEarBlockEntity ear = ear();
        // Twenty-five presses starting from pitch 0 come back to 0, so pitches run from 0 to 24.
        for (int i = 0; i < 25; i++) ear.changePitch();
        assertEquals(0, ear.note());
        ear.changePitch();
        // After one more press the pitch is 1. The trigger starts a pulse that the save must not
        // carry.
        ear.trigger();
        ArcaneEarBlockEntity restored = ear();
        // The first entity's save is loaded into a fresh one: pitch 1 survives, and the signal
        // counter comes back as 0.
        restored.m_142466_(ear.m_187482_());
        assertEquals(1, restored.note());
        assertEquals(0, restored.signalTicks());
        CompoundTag legacy = new CompoundTag();
        // A byte of 100 is clamped down to the top pitch of 24 and -3 is clamped up to 0, rather
        // than wrapping around.
        legacy.m_128344_("note", (byte) 100);
        restored.m_142466_(legacy);
        assertEquals(24, restored.note());
        legacy.m_128344_("note", (byte) -3);
        restored.m_142466_(legacy);
        assertEquals(0, restored.note());
    }

    @Test
    void matchingNoteInRangeGivesATenTickPulse() {
        TestLevel level = new TestLevel();
        // The block below is placed before the first tick because the ear reads its tone from that
        // block.
        level.states.put(POS.m_7495_(), Blocks.f_50069_.m_49966_());
        ArcaneEarBlockEntity ear = level.add(ear());
        for (int i = 0; i < 3; i++) ear.changePitch();
        ear.tick(); // first tick: reads the tone of the block below (harp on the stand-in) and starts listening
        assertEquals(0, ear.tone());
        // Notes come from 3 blocks along x unless stated otherwise. There are four misses: pitch
        // 4, the wrong instrument, the right note 65 blocks away, and the right note in another
        // level where this ear is not registered.
        BlockPos note = POS.m_122030_(3);
        ArcaneEarListening.play(new NoteBlockEvent.Play(level, note, Blocks.f_50065_.m_49966_(), 4, NoteBlockInstrument.HARP));
        ArcaneEarListening.play(new NoteBlockEvent.Play(level, note, Blocks.f_50065_.m_49966_(), 3, NoteBlockInstrument.BASEDRUM));
        ArcaneEarListening.play(new NoteBlockEvent.Play(level, POS.m_122030_(65), Blocks.f_50065_.m_49966_(), 3, NoteBlockInstrument.HARP));
        ArcaneEarListening.play(new NoteBlockEvent.Play(new TestLevel(), note, Blocks.f_50065_.m_49966_(), 3, NoteBlockInstrument.HARP));
        assertEquals(0, ear.signalTicks());
        assertFalse(level.m_8055_(POS).m_61143_(ArcaneEarBlock.POWERED));

        // At exactly 64 blocks the note still counts, so the range limit is inclusive.
        ArcaneEarListening.play(new NoteBlockEvent.Play(level, POS.m_122030_(64), Blocks.f_50065_.m_49966_(), 3, NoteBlockInstrument.HARP));
        assertEquals(10, ear.signalTicks());
        assertTrue(level.m_8055_(POS).m_61143_(ArcaneEarBlock.POWERED));
        // Nine ticks bring the counter from 10 down to 1 and the block stays powered; the tenth
        // tick reaches 0 and clears POWERED.
        for (int i = 0; i < 9; i++) ear.tick();
        assertTrue(level.m_8055_(POS).m_61143_(ArcaneEarBlock.POWERED));
        ear.tick();
        assertEquals(0, ear.signalTicks());
        assertFalse(level.m_8055_(POS).m_61143_(ArcaneEarBlock.POWERED));
    }
}
