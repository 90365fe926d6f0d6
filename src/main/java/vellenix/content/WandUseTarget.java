package vellenix.content;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/**
* Use target stored in a wand tag; only read back when it was saved in the current dimension.
*/
public record WandUseTarget(int x, int y, int z, String dimension) {
    /**
     * The coordinate keys are fixed tag names; read expects exactly these keys and types.
     */
    public void write(CompoundTag tag) {
        tag.m_128405_("IIUX", x);
        tag.m_128405_("IIUY", y);
        tag.m_128405_("IIUZ", z);
        tag.m_128359_("tc4_use_dimension", dimension);
    }

    /**
     * Returns empty when the tag is null, any key is missing or of the wrong type, or the stored
     * dimension differs from the current one, so a target from another dimension is never used.
     */
    public static Optional<WandUseTarget> read(CompoundTag tag, String currentDimension) {
        // 3 is the int tag type, 8 the string tag type
        if (tag == null || !tag.m_128425_("IIUX", 3)
                || !tag.m_128425_("IIUY", 3)
                || !tag.m_128425_("IIUZ", 3)
                || !tag.m_128425_("tc4_use_dimension", 8)
                || !tag.m_128461_("tc4_use_dimension").equals(currentDimension)) {
            return Optional.empty();
        }
        return Optional.of(new WandUseTarget(
                tag.m_128451_("IIUX"), tag.m_128451_("IIUY"), tag.m_128451_("IIUZ"),
                currentDimension));
    }

    public static void clear(CompoundTag tag) {
        if (tag == null) return;
        tag.m_128473_("IIUX");
        tag.m_128473_("IIUY");
        tag.m_128473_("IIUZ");
        tag.m_128473_("tc4_use_dimension");
    }
}
