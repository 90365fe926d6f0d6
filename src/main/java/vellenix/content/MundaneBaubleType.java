/*
 * Three bauble kinds, each tying together a numeric metadata index, a path name, a texture name, a
 * Curios-style slot name and a slot count. RING is the only kind with two slots.
 */
package vellenix.content;

public enum MundaneBaubleType {
    AMULET(0, "mundane_amulet", "bauble_amulet", "necklace", 1),
    RING(1, "mundane_ring", "bauble_ring", "ring", 2),
    BELT(2, "mundane_belt", "bauble_belt", "belt", 1);

    private final int metadata;
    private final int slots;
    private final String path;
    private final String texture;
    private final String slot;

    /**
     * The slot count comes last, after the slot name, although the field is declared second. In
     * each constant the first number is metadata and the last is the slot count.
     */
    MundaneBaubleType(int metadata, String path, String texture, String slot, int slots) {
        this.metadata = metadata;
        this.path = path;
        this.texture = texture;
        this.slot = slot;
        this.slots = slots;
    }

    public int metadata() { return metadata; }
    public String path() { return path; }
    public String texture() { return texture; }
    public String slot() { return slot; }
    public int slots() { return slots; }
}
