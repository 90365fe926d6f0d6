package thaumcraft.api.aspects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;
import vellenix.aspect.TCAspects;

/** The addon essentia buffer (spec: AddonExpansionServerTests, extensionApi* game tests). */
class EssentiaBufferTest {
    @BeforeAll
    static void load() { TestMod.load(); }

    // One capacity shared by all aspects, simulations change nothing, only real moves notify, filtered aspects never fit.
    @Test
    void capacityIsSharedAndSimulationIsPure() {
        var air = TCAspects.catalog().require("aer");
        var fire = TCAspects.catalog().require("ignis");
        var order = TCAspects.catalog().require("ordo");
        int[] changes = {0};
        var buffer = new EssentiaBuffer(10, aspect -> aspect != order, () -> changes[0]++);
        assertEquals(8, buffer.insert(air, 8, true));
        assertEquals(0, changes[0]);
        assertTrue(buffer.contents().isEmpty());
        assertEquals(8, buffer.insert(air, 8, false));
        assertEquals(2, buffer.insert(fire, 5, false));
        assertEquals(8, buffer.capacity(air));
        assertEquals(0, buffer.insert(fire, 1, false));
        assertEquals(0, buffer.capacity(order));
        assertEquals(2, changes[0]);

        var other = new EssentiaBuffer(10, aspect -> true, () -> {});
        other.load(buffer.save());
        assertEquals(8, other.extract(air, 20, false));
        assertEquals(Map.of(fire, 2), other.contents().view());
        assertThrows(IllegalArgumentException.class, () -> new EssentiaBuffer(1, aspect -> true, () -> {}).load(buffer.save()));
    }

    // An unknown aspect, a negative amount or a malformed list is refused before the live contents change.
    @Test
    void corruptSavedDataLeavesTheContentsAsTheyWere() {
        var air = TCAspects.catalog().require("aer");
        var buffer = new EssentiaBuffer(10, aspect -> true, () -> {});
        buffer.insert(air, 6, false);
        CompoundTag unknown = buffer.save();
        unknown.m_128437_("Aspects", 10).m_128728_(0).m_128359_("key", "absent:unknown");
        CompoundTag negative = buffer.save();
        negative.m_128437_("Aspects", 10).m_128728_(0).m_128405_("amount", -1);
        CompoundTag malformed = new CompoundTag();
        malformed.m_128359_("Aspects", "invalid");
        for (CompoundTag invalid : List.of(unknown, negative, malformed)) {
            assertThrows(IllegalArgumentException.class, () -> buffer.load(invalid));
            assertEquals(Map.of(air, 6), buffer.contents().view());
        }
    }
}
