/*
 * Places research aspect costs on a 20-pixel grid around an anchor, sorting them by aspect key and
 * centring a short last row horizontally.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Computes centered inventory coordinates for research aspect costs. */
public class ResearchAspectLayout {
    /** Positioned aspect cost. */
    public record Glyph(String aspect, int amount, int x, int y) {}

    private ResearchAspectLayout() { }

    /** Lays aspects sorted by key in the given number of columns around an anchor. */
    public static List<Glyph> grid(Map<String, Integer> aspects, int columnsInput, int anchorX, int rowsAnchor) {
        if (columnsInput < 1) throw new IllegalArgumentException("Positive column count required");
        // Rows sit 20 apart, so the top row starts rowsAbove*10 above rowsAnchor, which centres
        // the block vertically on it.
        int rowsAbove = (aspects.size() - 1) / columnsInput;
        int xShift = (columnsInput - aspects.size() % columnsInput) * 10;
        ArrayList<Glyph> result = new ArrayList<>();
        int index = 0;
        for (Map.Entry<String, Integer> entry : aspects.entrySet().stream().sorted(Map.Entry.comparingByKey()).toList()) {
            // Only the last row is shifted, and only when there are more than two rows or a single
            // partial row; e.g. 3 aspects in 5 columns get x offsets 20, 40 and 60, while 4
            // aspects in 3 columns get none.
            boolean shifted = index / columnsInput >= rowsAbove && (rowsAbove > 1 || aspects.size() < columnsInput);
            result.add(new Glyph(entry.getKey(), entry.getValue(),
                    anchorX + index % columnsInput * 20 + (shifted ? xShift : 0),
                    rowsAnchor - rowsAbove * 10 + index / columnsInput * 20));
            index++;
        }
        return List.copyOf(result);
    }
}
