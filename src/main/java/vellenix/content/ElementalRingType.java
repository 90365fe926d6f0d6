/*
 * Six ring kinds, each with a legacy metadata number from 3 to 8, an item path and an aspect tag.
 * The aspect is resolved by looking up LegacyAspect under the constant's own name.
 */
package vellenix.content;

import vellenix.aspect.Aspect;
import vellenix.aspect.LegacyAspect;
import vellenix.aspect.TCAspects;

/** Elemental rings with their legacy damage values, item paths and aspect tags. */
public enum ElementalRingType {
    AIR(3, "air", "aer"),
    EARTH(4, "earth", "terra"),
    FIRE(5, "fire", "ignis"),
    WATER(6, "water", "aqua"),
    ORDER(7, "order", "ordo"),
    ENTROPY(8, "entropy", "perditio");

    private final int metadata;
    private final String path;
    private final String aspectTag;

    ElementalRingType(int metadata, String element, String aspectTag) {
        this.metadata = metadata;
        // The path is built from the element word, so WATER gets "water_ring".
        this.path = element + "_ring";
        this.aspectTag = aspectTag;
    }

    public int metadata() { return metadata; }
    public String path() { return path; }
    public String aspectTag() { return aspectTag; }
    /**
     * valueOf needs a LegacyAspect constant spelled exactly like this one. If a name is missing,
     * it throws IllegalArgumentException.
     */
    public LegacyAspect definition() { return LegacyAspect.valueOf(name()); }
    public Aspect aspect() { return TCAspects.get(definition()); }
}
