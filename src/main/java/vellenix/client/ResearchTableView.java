/*
 * Supplies the research table's hex geometry and the rules for which note cells connect. pixel and
 * hex convert between axial hex coordinates and screen positions. aspectIndex and lastPage page
 * the aspect list in 80-pixel grids of 16-pixel cells, 5 per column. connections runs a
 * depth-first walk from every known type-1 cell and returns immutable copies of the edges and lit
 * cells it finds.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;
import vellenix.research.ResearchHex;
import vellenix.research.ResearchNote;

public class ResearchTableView {
    public record Point(double x, double y) {}
    public record Edge(ResearchHex from, ResearchHex to) {}
    public record Connections(List<Edge> edges, Set<ResearchHex> lit) {}

    private ResearchTableView() {}

    /**
     * Gives the six corners of one hex cell inside a 16×16 pixel box, with its left and right
     * points at height 8.
     */
    public static List<Point> cellOutline() {
        return List.of(
                new Point(0.5, 8), new Point(4, 14.5), new Point(12, 14.5),
                new Point(15.5, 8), new Point(12, 1.5), new Point(4, 1.5)
        );
    }

    /**
     * Converts axial to pixel coordinates with x = 13.5q and y = 9√3(r + q/2). For example, q=2
     * and r=-1 give (27, 0).
     */
    public static Point pixel(ResearchHex hex) {
        return new Point(13.5 * hex.q(), Math.sqrt(3) * 9 * (hex.r() + hex.q() / 2.0));
    }

    /**
     * Reverses pixel and rounds to the nearest hex. The variable r here holds the third cube
     * coordinate -q-r, so rz ends up as axial r. Whichever coordinate rounded furthest is rebuilt
     * from the other two to keep their sum at zero. Tracing (27, 0): q is 2, r is -1, s is -1, and
     * the result is (2, -1).
     */
    public static ResearchHex hex(double x, double y) {
        double q = x / 13.5;
        double r = (-y / Math.sqrt(3) - x / 3) / 9;
        double s = -q - r;
        int rx = (int) Math.round(q), ry = (int) Math.round(r), rz = (int) Math.round(s);
        double dx = Math.abs(rx - q), dy = Math.abs(ry - r), dz = Math.abs(rz - s);
        if (dx > dy && dx > dz) rx = -ry - rz;
        else if (dy > dz) ry = -rx - rz;
        else rz = -rx - ry;
        return new ResearchHex(rx, rz);
    }

    /**
     * The first page shows 20 aspects and each later page scrolls by 5. 27 aspects give page 1, 30
     * give page 2, and fewer than 25 give 0.
     */
    public static int lastPage(int aspectCount) { return Math.max(0, (aspectCount - 20) / 5); }

    /**
     * Returns -1 outside the 80×80 area. Inside it, X picks a column of 5 and Y the row within it,
     * so page 1 at (20, 35) gives 5 + 5 + 2 = 12.
     */
    public static int aspectIndex(int page, double localX, double localY) {
        if (localX < 0 || localY < 0 || localX >= 80 || localY >= 80) return -1;
        return page * 5 + (int) (localX / 16) * 5 + (int) (localY / 16);
    }

    public static Connections connections(ResearchNote note, AspectCatalog aspects, Predicate<String> known) {
        Set<ResearchHex> visited = new HashSet<>();
        List<Edge> edges = new ArrayList<>();
        Set<ResearchHex> lit = new HashSet<>();
        for (var entry : note.grid().entrySet()) {
            if (entry.getValue().type() == 1 && known.test(entry.getValue().aspect()))
                visit(entry.getKey(), note, aspects, known, visited, edges, lit);
        }
        return new Connections(List.copyOf(edges), Set.copyOf(lit));
    }

    private static void visit(
            ResearchHex hex,
            ResearchNote note,
            AspectCatalog aspects,
            Predicate<String> known,
            Set<ResearchHex> visited,
            List<Edge> edges,
            Set<ResearchHex> lit
    ) {
        // A hex is marked visited before its neighbours are tried. A later root or branch that
        // reaches it again therefore adds no second edge into it.
        visited.add(hex);
        for (int side = 0; side < 6; ++side) {
            ResearchHex neighbor = hex.neighbor(side);
            ResearchNote.Cell cell = note.grid().get(neighbor);
            // Neighbours are skipped when already visited, when empty, when their type is 0, or
            // when their aspect is not known to the player.
            if (visited.contains(neighbor) || cell == null || cell.type() == 0 || !known.test(cell.aspect()))
                continue;
            Aspect first = aspects.require(note.grid().get(hex).aspect());
            Aspect second = aspects.require(cell.aspect());
            if (!aspects.areRelated(first, second))
                continue;
            edges.add(new Edge(hex, neighbor));
            lit.add(neighbor);
            // A related neighbour is always lit, but the walk continues through it only when the
            // cell is not negative.
            if (!cell.negative())
                visit(neighbor, note, aspects, known, visited, edges, lit);
        }
    }
}
