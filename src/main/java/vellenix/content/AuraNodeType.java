package vellenix.content;

/** Kind of an aura node. The ordinals are the stored NBT ids, so the order must not change. */
public enum AuraNodeType {
    NORMAL, UNSTABLE, DARK, TAINTED, HUNGRY, PURE;

    /** Unknown ids read as NORMAL. */
    public static AuraNodeType fromId(int id) {
        // For example, id 5 reads PURE and id 6 reads NORMAL.
        return id < 0 || id >= values().length ? NORMAL : values()[id];
    }
}
