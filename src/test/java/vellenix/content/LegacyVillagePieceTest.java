/*
 * Builds each role's piece at one entrance in each of the four horizontal facings and checks that
 * local (0,0,0) maps back to the entrance and that the far local corner lies inside the bounding
 * box. The piece is then written to a tag and read back, and the loaded piece must match the role,
 * box, workstation and far corner.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;

/** The wizard tower (7x12x7) and banker house (7x6x6) in every facing: entrance corner, extent, and what a save keeps (building them needs a live world). */
class LegacyVillagePieceTest {
    @BeforeAll
    static void registries() { TestMod.load(); }

    @Test
    void buildingsStandOnTheirEntranceInEveryFacingAndSurviveASave() {
        BlockPos entrance = new BlockPos(100, 64, -40);
        StructurePieceSerializationContext context = StructurePieceSerializationContext.m_192770_(new TestLevel());
        for (LegacyVillagerTrades.Role role : LegacyVillagerTrades.Role.values()) {
            // Width is 7 for both roles; the wizard is 12 tall and 7 deep and any other role is 6
            // and 6, so the wizard's far local corner is (6, 11, 6).
            int height = role == LegacyVillagerTrades.Role.WIZARD ? 12 : 6, depth = role == LegacyVillagerTrades.Role.WIZARD ? 7 : 6;
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                LegacyVillagePiece piece = LegacyVillagePiece.atEntrance(role, entrance, facing, RandomSource.m_216335_(1));
                BoundingBox box = piece.m_73547_();
                assertEquals(entrance, piece.position(0, 0, 0), role + " " + facing);
                BlockPos far = piece.position(6, height - 1, depth - 1);
                assertTrue(box.m_71051_(far));
                // X and Z both differ from the entrance, so in each facing the far corner lies
                // diagonally away from the entrance.
                assertNotEquals(entrance.m_123341_(), far.m_123341_());
                assertNotEquals(entrance.m_123343_(), far.m_123343_());
                // The box volume must equal exactly 7 x height x depth, for example 7 x 12 x 7 =
                // 588 for the wizard, so the box is not padded.
                assertEquals(7 * height * depth, box.m_71056_() * box.m_71057_() * box.m_71058_());

                LegacyVillagePiece loaded = new LegacyVillagePiece(context, piece.m_192644_(context));
                assertEquals(role, loaded.role());
                assertEquals(box, loaded.m_73547_());
                assertEquals(piece.workstation(), loaded.workstation());
                // Comparing the far corner after loading checks that the facing was restored, not
                // only the box.
                assertEquals(far, loaded.position(6, height - 1, depth - 1));
            }
        }
    }
}
