/*
 * Three static functions compute fibre visuals from coordinates alone. overlay seeds a
 * java.util.Random with side + y + x*z and returns 0 when its first roll is below 95, else 1 to 3.
 * plantOffset hashes the position into two offsets from -0.25 to 0.25. hasCross is true for
 * variants 3 and 4, and for 1 and 2 only when floorCollides.
 */
package vellenix.content;

import java.util.Random;

/** Deterministic per-position appearance details for taint fibres. */
public class TaintFibreAppearance {
    private TaintFibreAppearance() {}

    public static int overlay(int x, int y, int z, int side) {
        Random random = new Random(side + y + x * z);
        return random.nextInt(100) < 95 ? 0 : 1 + random.nextInt(3);
    }

    public static double[] plantOffset(int x, int y, int z) {
        long seed = x * 3129871 ^ z * 116129781L ^ y;
        seed = seed * seed * 42317861L + seed * 11L;
        return new double[] {((seed >> 16 & 15) / 15.0F - 0.5) * 0.5,
                ((seed >> 24 & 15) / 15.0F - 0.5) * 0.5};
    }

    public static boolean hasCross(int variant, boolean floorCollides) {
        return (variant >= 3 && variant <= 4) || ((variant == 1 || variant == 2) && floorCollides);
    }
}
