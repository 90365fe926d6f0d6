package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

/** What the crucible's contents do tick by tick (the heat source and the thrown items need a live world). */
class CrucibleContentsTest {
    @Test
    void overflowIsStillTrimmedEveryFifthTickLongAfterTheHeatIsGone() {
        TestMod.load();
        CrucibleContents contents = new CrucibleContents(TCAspects.catalog());
        contents.dissolve(new AspectAmounts().add(TCAspects.catalog().require("aer"), 300));
        RandomSource random = RandomSource.m_216335_(1L);
        // Three hundred ticks without heat come first, so the count starts long after the heat is
        // gone.
        for (int i = 0; i < 300; i++) contents.tick(false, 0, random, () -> {});
        long before = contents.aspects().total();
        // Trimming runs every fifth tick: 100 ticks / 5 = 20 trims, and the total drops by 20.
        for (int i = 0; i < 100; i++) contents.tick(false, 0, random, () -> {});
        assertEquals(before - 20, contents.aspects().total());
    }
}
