/*
 * Axial hex coordinates for note cells, with six neighbour directions, radius and distance in the
 * cube metric, a q:r text key, and rings of cells around the origin.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;

public record ResearchHex(int q, int r) {
  public ResearchHex neighbor(int direction) {
    return switch (direction) {
      case 0 -> new ResearchHex(q + 1, r);
      case 1 -> new ResearchHex(q + 1, r - 1);
      case 2 -> new ResearchHex(q, r - 1);
      case 3 -> new ResearchHex(q - 1, r);
      case 4 -> new ResearchHex(q - 1, r + 1);
      case 5 -> new ResearchHex(q, r + 1);
      default -> throw new IllegalArgumentException("Invalid hex direction");
    };
  }

  public int radius() {
    // The third cube coordinate is -(q+r), so this is the cube distance from the origin.
    return Math.max(Math.abs(q), Math.max(Math.abs(r), Math.abs(q + r)));
  }

  public int distance(ResearchHex other) {
    return new ResearchHex(q - other.q, r - other.r).radius();
  }

  public String legacyKey() {
    return q + ":" + r;
  }

  /**
   * Starts at (-radius, radius) and takes radius steps in each of the six directions, giving
   * 6×radius cells; radius 1 yields (-1,1), (0,1), (1,0), (1,-1), (0,-1), (-1,0).
   */
  public static List<ResearchHex> ring(int radius) {
    if (radius < 1 || radius > 4) throw new IllegalArgumentException("Note radius must be 1..4");
    var cells = new ArrayList<ResearchHex>(radius * 6);
    var current = new ResearchHex(-radius, radius);
    for (var side = 0; side < 6; side++)
      for (var step = 0; step < radius; step++) {
        cells.add(current);
        current = current.neighbor(side);
      }
    return List.copyOf(cells);
  }
}
