package vellenix.content;

import net.minecraft.world.level.biome.Biome;

/**
 * Owns the optional forest palette and maps native biome queries to the legacy constants.
 * Serializable biome effects are deliberately never mutated.
 */
public class ForestBiomeColors {
    /**
     * Held as one immutable record so readers never see the biome from one update with the flag
     * from another.
     */
    private record Palette(Biome forest, boolean blue) {}

    private static volatile Palette palette = new Palette(null, false);

    private ForestBiomeColors() {
    }

    /**
     * Returns whether anything changed; the biome is compared by identity.
     */
    public static boolean update(Biome forest, boolean blue) {
        Palette previous = palette;
        if (previous.forest() == forest && previous.blue() == blue) {
            return false;
        }
        palette = new Palette(forest, blue);
        return true;
    }

    /**
     * The blue colour applies only to the exact forest instance, and only while the flag is on.
     */
    public static int grass(int original, Biome biome) {
        Palette current = palette;
        return current.blue() && current.forest() == biome ? 0x66AACC : original;
    }

    public static int foliage(int original, Biome biome) {
        Palette current = palette;
        return current.blue() && current.forest() == biome ? 0x77CCEE : original;
    }
}
