package vellenix.content;

/**
 * Legacy golem body materials. The order is the saved GolemType byte and must not change.
 */
public enum GolemMaterial {
    /**
     * Bodies declared without a carry value get 1; only wood sets its own.
     */
    STRAW, WOOD(4), TALLOW, CLAY, FLESH, STONE, IRON, THAUMIUM;

    // Only the wood body's carry limit of 4 is pinned (its gather and essentia game tests); every
    // other stat is the same plain one for every body.
    public final int health = 20, armor = 0;
    public final float speed = 0.3F;
    public final boolean fireResistant = false;
    public final int upgrades = 1, regenDelay = 80, strength = 1;
    public final int carry;

    GolemMaterial() {
        this(1);
    }

    GolemMaterial(int carry) {
        this.carry = carry;
    }

    /** Stone and metal bodies walk along the bottom instead of swimming. */
    public boolean sinks() {
        return this == STONE || this == IRON || this == THAUMIUM;
    }

    /** Unknown bytes fall back to wood, the default body. */
    public static GolemMaterial fromLegacy(int ordinal) {
        // Any byte outside the table gives WOOD, for example -1 or 8; byte 1 also gives WOOD.
        return ordinal < 0 || ordinal >= values().length ? WOOD : values()[ordinal];
    }
}
