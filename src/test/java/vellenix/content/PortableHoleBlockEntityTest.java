package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;

/**
 * The portable hole keeps the whole state it replaced and its countdown across a save, and puts the
 * state back when the countdown runs out. (Opening needs a live world: the stand-in calls no block solid.)
 */
class PortableHoleBlockEntityTest {
    private static final BlockPos POS = new BlockPos(1, 60, 1);

    @BeforeAll
    static void registries() { TestMod.load(); }

    private static PortableHoleBlockEntity hole() {
        return new PortableHoleBlockEntity(POS, TCArcane.PORTABLE_HOLE.get().m_49966_());
    }

    @Test
    void savedHoleRestoresTheCompleteOriginalStateWhenItsTimeIsUp() {
        // A non-default POWERED value makes the check cover the whole state, not just the block.
        BlockState original = TCArcane.ARCANE_EAR.get().m_49966_().m_61124_(ArcaneEarBlock.POWERED, true);
        CompoundTag opened = new CompoundTag();
        opened.m_128365_("Original", NbtUtils.m_129202_(original));
        opened.m_128405_("max", 3);
        TestLevel level = new TestLevel();
        PortableHoleBlockEntity hole = level.add(hole());
        hole.m_142466_(opened);
        // With a countdown of 3, one tick runs before the save.
        hole.tick();

        TestLevel reloaded = new TestLevel();
        PortableHoleBlockEntity again = reloaded.add(hole());
        // The save must carry the count. After it, the first tick writes nothing and the second
        // restores, so a count reset on load would restore a tick late or more.
        again.m_142466_(hole.m_187482_());
        again.tick();
        assertTrue(reloaded.writes.isEmpty());
        again.tick();
        assertEquals(original, reloaded.m_8055_(POS));
        // The original level gets no write; only the reloaded copy restores.
        assertTrue(level.writes.isEmpty());
    }
}
