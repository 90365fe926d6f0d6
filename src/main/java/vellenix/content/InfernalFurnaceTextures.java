/*
 * Picks a texture frame index for one face of one furnace block from its part, layer and outlet
 * direction. Frames are laid out in rows of nine, one band per layer, and faces that touchesOutlet
 * reports as near the outlet use frames shifted by three.
 */
package vellenix.content;

import net.minecraft.core.Direction;

public class InfernalFurnaceTextures {
    private InfernalFurnaceTextures() {
    }

    /**
     * Band is 0 for layer 2, 9 for layer 1 and 18 for layer 0. Top and bottom faces map a part to
     * its grid position, e.g. part 7 gives 0 + 2×9 = 18. Part 5 is fixed at 10, and faces near the
     * outlet get 6.
     */
    public static int texture(int part, int layer, Direction outlet, Direction face) {
        int band = 9 * (2 - layer);
        int add = touchesOutlet(part, layer, outlet, face) ? 3 : 0;
        if (face.m_122434_() == Direction.Axis.Y) {
            if (face == Direction.UP && band == 18)
                // Edge parts on the upper face use fixed frames.
                switch (part) {
                    case 2 -> {
                        return 16;
                    }
                    case 4 -> {
                        return 17;
                    }
                    case 6 -> {
                        return 26;
                    }
                    case 8 -> {
                        return 25;
                    }
                    default -> {
                    }
                }
            if (add == 0)
                return part == 5 ? 10 : (part - 1) % 3 + (part - 1) / 3 * 9;
            return 6;
        }
        // Only parts on the outer wall that face points from get a column, numbered so columns
        // read left to right from outside, e.g. part 1 on NORTH is column 2. Other faces get 6 on
        // the middle layer and 7 elsewhere.
        int column = switch (face) {
            case NORTH -> switch (part) {
                case 1 -> 2;
                case 2 -> 1;
                case 3 -> 0;
                default -> -1;
            };
            case SOUTH -> switch (part) {
                case 7 -> 0;
                case 8 -> 1;
                case 9 -> 2;
                default -> -1;
            };
            case WEST -> switch (part) {
                case 1 -> 0;
                case 4 -> 1;
                case 7 -> 2;
                default -> -1;
            };
            case EAST -> switch (part) {
                case 3 -> 2;
                case 6 -> 1;
                case 9 -> 0;
                default -> -1;
            };
            default -> -1;
        };
        // Example: part 2 on layer 1 facing NORTH, away from the outlet, gives 1 + 9 + 0 = 10.
        return column < 0 ? band == 9 ? 6 : 7 : column + band + add;
    }

    /**
     * dx and dz are the outlet cell's offset from this part's cell, and dy is the offset from the
     * middle layer. A top face counts only directly below the outlet and a bottom face only
     * directly above it. A side face counts when the part shares the outlet's x (x-axis faces) or
     * z (z-axis faces), with the other offsets at most one. The outlet cell itself never counts.
     */
    private static boolean touchesOutlet(int part, int layer, Direction outlet, Direction face) {
        int dx = 1 + outlet.m_122429_() - (part - 1) % 3;
        int dz = 1 + outlet.m_122431_() - (part - 1) / 3;
        int dy = 1 - layer;
        if (face == Direction.DOWN || face == Direction.UP)
            return dx == 0 && dz == 0 && dy == face.m_122430_();
        if (dx == 0 && dy == 0 && dz == 0)
            return false;
        return Math.abs(dy) <= 1 && (face.m_122434_() == Direction.Axis.X
                ? dx == 0 && Math.abs(dz) <= 1
                : dz == 0 && Math.abs(dx) <= 1);
    }
}
