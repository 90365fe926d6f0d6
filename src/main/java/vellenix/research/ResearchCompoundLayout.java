/*
 * Lays out a compound structure's cells as an isometric stack, each layer 50 pixels lower than the
 * one before. Within a layer, cells run from the highest z and column down to zero. Structures
 * taller than three layers shrink by 0.2 of scale per extra layer, and the origin and base offsets
 * position the drawing.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;

public record ResearchCompoundLayout(float x, float y, float scale, int baseX, int baseY, List<Cell> cells) {
    public record Cell(int index, int x, int y, int depth) { }

    public ResearchCompoundLayout { cells = List.copyOf(cells); }

    public static ResearchCompoundLayout of(ResearchPageRecipes.Compound structure) {
        int width = structure.width();
        int height = structure.height();
        int depth = structure.depth();
        // Centres the footprint around x 64; width 3 and depth 3 give 64 - 48 = 16.
        int visualX = 64 - (width * 16 + depth * 16) / 2;
        // Height 5 gives sizeDelta 0.4 and scale 0.6; three layers or fewer keep scale 1.
        float sizeDelta = height > 3 ? (height - 3) * .2F : 0F;
        float scale = 1F - sizeDelta;
        int minimumZ = Math.max(3 - width, 3 - depth);
        int gridHeight = minimumZ * 8 + width * 4 + depth * 4 + height * 50;
        ArrayList<Cell> cells = new ArrayList<>();
        int index = 0;
        for (int layer = 0; layer < height; layer++) {
            for (int z = depth - 1; z >= 0; z--) {
                for (int column = width - 1; column >= 0; column--) {
                    int left = column * 16 + z * 16;
                    int top = -column * 8 + z * 8 + layer * 50;
                    // The index follows loop order: layer, then z, then column. Each layer lowers
                    // depth by 10 from 60.
                    cells.add(new Cell(index++, left, top, 60 - layer * 10));
                }
            }
        }
        return new ResearchCompoundLayout(visualX * (1F + sizeDelta),
                108F - height * 25 * (1F - sizeDelta), scale, -8 - visualX,
                -119 + gridHeight, cells);
    }
}
