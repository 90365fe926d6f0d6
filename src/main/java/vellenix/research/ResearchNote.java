/*
 * Immutable research note state, made up of a key, color, completion flag, copy count and a board
 * of cells keyed by hex, all checked when the note is built.
 */
package vellenix.research;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public record ResearchNote(String key, int color, boolean complete, int copies, Map<ResearchHex, ResearchNote.Cell> grid) {
  /** Type 0 is a blank cell, 1 an anchor and 3 a negative cell; every type above 0 carries an aspect. */
  public record Cell(int type, String aspect) {
    public Cell {
      if (type < 0 || type > 3 || (type > 0 && (aspect == null || aspect.isEmpty())))
        throw new IllegalArgumentException("Invalid research cell");
    }

    public boolean anchor() {
      return type == 1;
    }

    public boolean negative() {
      return type == 3;
    }

    /**
     * Type 2 cells count as occupied but not as fixed.
     */
    public boolean fixed() {
      return anchor() || negative();
    }

    public boolean occupied() {
      return type > 0;
    }

    public static Cell blank() {
      return new Cell(0, null);
    }
  }

  public ResearchNote {
    Objects.requireNonNull(key);
    // 61 is the number of hexes within radius 4 (1 + 6×(1+2+3+4)), so a full board fits.
    if (copies < 0 || grid.size() > 61) throw new IllegalArgumentException("Invalid research note size or copy count");
    var captured = new LinkedHashMap<ResearchHex, Cell>();
    grid.forEach((hex, cell) -> {
      // A radius of at most 4 already bounds q and r to -4..4.
      if (hex.radius() > 4 || hex.q() < -4 || hex.q() > 4 || hex.r() < -4 || hex.r() > 4)
        throw new IllegalArgumentException("Research cell outside board");
      // The new LinkedHashMap keeps the caller's order and rejects null cells, and later changes
      // to the argument map do not reach the note.
      captured.put(hex, Objects.requireNonNull(cell));
    });
    grid = Collections.unmodifiableMap(captured);
  }
}
