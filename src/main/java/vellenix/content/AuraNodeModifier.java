package vellenix.content;

/** Quality of an aura node; null means none. The ordinals are the stored NBT ids. */
public enum AuraNodeModifier {
    /**
     * Reordering or inserting values changes how saved modifiers read back.
     */
    BRIGHT, PALE, FADING;

    /** Unknown ids, including the -1 written for no modifier, read as null. */
    public static AuraNodeModifier fromId(int id) {
        return id < 0 || id >= values().length ? null : values()[id];
    }
}
