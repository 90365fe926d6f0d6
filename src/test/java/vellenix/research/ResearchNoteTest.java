/*
 * Checks ResearchHex.ring and ResearchNote validation. A radius-2 ring holds 12 distinct hexes,
 * all at radius 2, and radius 5 is refused. A note keeps its own copy of the grid, and a bad cell
 * or a hex off the board is refused.
 */
package vellenix.research;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ResearchNoteTest {
  @Test
  void ringWalksEveryHexAtItsRadiusOnce() {
    var ring = ResearchHex.ring(2);
    assertEquals(12, ring.size());
    assertEquals(12, ring.stream().distinct().count());
    assertTrue(ring.stream().allMatch(hex -> hex.radius() == 2));
    assertThrows(IllegalArgumentException.class, () -> ResearchHex.ring(5));
  }

  @Test
  void noteKeepsItsGridAndRefusesCellsOffTheBoard() {
    var grid = new HashMap<ResearchHex, ResearchNote.Cell>();
    grid.put(new ResearchHex(0, 0), new ResearchNote.Cell(1, "ignis"));
    var note = new ResearchNote("ALCHEMY", 0, false, 1, grid);
    // Added to the map after the note was built, yet the note still holds one cell.
    grid.put(new ResearchHex(1, 0), ResearchNote.Cell.blank());
    assertEquals(1, note.grid().size());
    assertTrue(note.grid().get(new ResearchHex(0, 0)).anchor());
    assertThrows(IllegalArgumentException.class, () -> new ResearchNote.Cell(2, ""));
    assertThrows(IllegalArgumentException.class,
        () -> new ResearchNote("ALCHEMY", 0, false, 1, Map.of(new ResearchHex(3, 2), ResearchNote.Cell.blank())));
  }
}
