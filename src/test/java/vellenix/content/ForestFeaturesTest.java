package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import org.junit.jupiter.api.Test;

/**
 * The forest sediment disk's own guard. (What needs water cannot run here: the stand-in's fluids are in no tag, so the
 * river-bed search, the clay/sand/grass rules and reeds beside water are left to MagicalTreeServerTests.)
 */
class ForestFeaturesTest {
    @Test
    void sedimentDiskRejectsADryCentreBeforeRollingItsRadius() {
        TestLevel level = new TestLevel();
        BlockPos center = new BlockPos(0, 64, 0);
        // A dirt bed a disk would turn to gravel lies right under the centre, which is air.
        level.states.put(center.m_7495_(), Blocks.f_50493_.m_49966_());
        // Any radius roll fails the test, which proves the dry-centre check comes before the
        // random source is touched.
        LegacyRandomSource rejected = new LegacyRandomSource(1L) {
            @Override
            public int m_188503_(int bound) {
                throw new AssertionError("A dry centre must not roll a radius");
            }
        };
        // Even with a convertible dirt bed right below, the disk returns false and records no
        // writes.
        assertFalse(ForestSedimentsFeature.disk(level, rejected, center, Blocks.f_49994_.m_49966_()));
        assertEquals(List.of(), level.writes);
    }
}
