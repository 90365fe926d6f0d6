package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

/** How a consumer finds and drains the essentia sources around it. */
class EssentiaSourcesTest {
    @BeforeAll
    static void registries() { TestMod.load(); }

    /** A mirror whose far side always has essentia to give; it counts the units taken through it. */
    private static final class SupplyingMirror extends EssentiaMirrorBlockEntity {
        int taken;
        SupplyingMirror(BlockPos pos) { super(pos, TCArcane.ESSENTIA_MIRROR.get().m_49966_()); }
        @Override public boolean takeFromContainer(Aspect aspect, int quantity) { taken += quantity; return true; }
    }

    // A drain that asks to ignore mirrors leaves a mirror in front of it alone on the first call too, which scans the area.
    @Test
    void drainIgnoringMirrorsSkipsAMirrorOnTheFirstScan() {
        TestLevel level = new TestLevel();
        BlockPos origin = new BlockPos(0, 64, 0);
        EssentiaMirrorBlockEntity consumer = level.add(new EssentiaMirrorBlockEntity(origin,
                TCArcane.ESSENTIA_MIRROR.get().m_49966_().m_61124_(EssentiaMirrorBlock.FACING, Direction.EAST)));
        SupplyingMirror mirror = level.add(new SupplyingMirror(origin.m_122030_(2)));
        Aspect air = TCAspects.catalog().require("aer");
        assertTrue(EssentiaSources.drain(consumer, air, Direction.EAST, 8, true).isEmpty());
        assertEquals(0, mirror.taken);
    }
}
