/*
 * A jar configured with captured data uses the captured amounts both as its base capacity and as
 * its current charge. Spending lowers only the charge. Both amounts, along with the node type,
 * modifier and id, survive a save and load, and the jar's item form carries the remaining charge.
 * Loading accepts a null modifier and unknown type or modifier bytes, falling back to NORMAL with
 * no modifier. A separate check rejuvenates a large aura node and confirms its capacity stays near
 * its old value.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

/** Node capture in a jar: what a filled jar keeps, spends, saves and hands to its item (the capture itself needs a live world). */
class NodeJarBlockEntityTest {
    private static final BlockPos POS = new BlockPos(4, 64, 4);

    @BeforeAll
    static void registries() { TestMod.load(); }

    private static NodeJarBlockEntity jar() {
        return new NodeJarBlockEntity(POS, TCArcane.NODE_JAR.get().m_49966_());
    }

    @Test
    void capturedChargeIsTheCapacityAndOnlyTheChargeIsSpent() {
        Aspect air = TCAspects.catalog().require("aer");
        NodeJarBlockEntity jar = jar();
        jar.configure(new NodeJarData(new AspectAmounts().add(air, 31), AuraNodeType.PURE, AuraNodeModifier.PALE, "capture-identity"));
        assertEquals(31, jar.base().amount(air));
        // Taking 9 of the 31 succeeds and leaves 22 as the charge.
        assertTrue(jar.takeFromContainer(air, 9));
        // 23 is more than the 22 left, so the take fails; the charge stays 22 afterwards.
        assertFalse(jar.takeFromContainer(air, 23));
        // A negative amount is refused.
        assertFalse(jar.takeFromContainer(air, -1));
        // An aspect the jar does not hold is refused, even for an amount of zero.
        assertFalse(jar.takeFromContainer(TCAspects.catalog().require("ignis"), 0));
        assertEquals(22, jar.aspects().amount(air));
        assertEquals(31, jar.base().amount(air));

        NodeJarBlockEntity loaded = jar();
        // A fresh jar loads the first jar's full save tag.
        loaded.m_142466_(jar.m_187482_());
        assertEquals(22, loaded.aspects().amount(air));
        assertEquals(31, loaded.base().amount(air));
        assertEquals(AuraNodeType.PURE, loaded.nodeType());
        assertEquals(AuraNodeModifier.PALE, loaded.nodeModifier());
        assertEquals("capture-identity", loaded.nodeId());

        // The jar item carries the charge left, not the old capacity.
        NodeJarData carried = NodeJarData.read(jar.asItem().m_41783_());
        assertEquals(22, carried.aspects().amount(air));
        assertEquals(AuraNodeType.PURE, carried.type());
        assertEquals(AuraNodeModifier.PALE, carried.modifier());
        assertEquals("capture-identity", carried.id());
    }

    @Test
    void noModifierAndUnknownStoredIdsLoadAsNormalWithoutModifier() {
        NodeJarBlockEntity jar = jar();
        jar.configure(new NodeJarData(new AspectAmounts(), AuraNodeType.HUNGRY, null, "plain"));
        NodeJarBlockEntity loaded = jar();
        loaded.m_142466_(jar.m_187482_());
        assertEquals(AuraNodeType.HUNGRY, loaded.nodeType());
        assertNull(loaded.nodeModifier());

        // The saved type and modifier bytes are overwritten with values the load does not
        // recognise. They come back as NORMAL and no modifier rather than failing.
        CompoundTag stale = jar.m_187482_();
        stale.m_128344_("type", (byte) 6);
        stale.m_128344_("modifier", (byte) 3);
        loaded.m_142466_(stale);
        assertEquals(AuraNodeType.NORMAL, loaded.nodeType());
        assertNull(loaded.nodeModifier());
    }

    @Test
    void rejuvenatingANodeKeepsACapacityAboveTheShortRange() {
        Aspect air = TCAspects.catalog().require("aer");
        AuraNodeBlockEntity node = new AuraNodeBlockEntity(POS, TCArcane.AURA_NODE.get().m_49966_());
        // 70000 is above a Java short's maximum of 32767, so the bounds below show the capacity
        // was neither cut down to a short nor capped.
        node.configure(new AspectAmounts().add(air, 70000), AuraNodeType.NORMAL, null, "large", false);
        node.rejuvenate(false, RandomSource.m_216335_(1L));
        // A primal capacity shifts by -2..+3 when unresearched.
        int capacity = node.permanentBase().amount(air);
        // The shift of -2..+3 applied to 70000 gives the accepted range of 69998 to 70003.
        assertTrue(capacity >= 69998 && capacity <= 70003, "capacity " + capacity);
    }
}
