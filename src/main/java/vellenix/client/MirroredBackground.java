package vellenix.client;

import java.util.ArrayList;
import java.util.List;

/** Splits a length into tile spans, mirroring every other tile. */
public class MirroredBackground {

    /** A tiled source span and its destination offset/size within the requested area. */
    public record Span(int offset, int length, int textureStart, int textureLength) {}

    /**
     * Returns spans that cover exactly `length` units in order, with no span crossing a tile edge.
     */
    public static List<Span> spans(int startCoordinate, int length, int tileSize) {
        if (length < 0 || tileSize <= 0) throw new IllegalArgumentException();
        var result = new ArrayList<Span>();
        int offset = 0;
        while (offset < length) {
            int coordinate = startCoordinate + offset;
            // floorDiv and floorMod keep tile parity and the local offset correct for negative
            // coordinates.
            int tile = Math.floorDiv(coordinate, tileSize), local = Math.floorMod(coordinate, tileSize);
            int drawn = Math.min(length - offset, tileSize - local);
            boolean mirrored = Math.floorMod(tile, 2) != 0;
            // Odd tiles are sampled backwards from the mirrored start with a negative length. With
            // tileSize 16 and local 4, that is start 12 and length -drawn.
            result.add(new Span(offset, drawn, mirrored ? tileSize - local : local,
                    mirrored ? -drawn : drawn));
            offset += drawn;
        }
        return List.copyOf(result);
    }
}
