package vellenix.content;

/**
 * Legacy golem body materials. The order is the saved GolemType byte and must not change.
 */
public enum GolemMaterial {
    STRAW, WOOD, TALLOW, CLAY, FLESH, STONE, IRON, THAUMIUM;

    // Nothing in the mod pins a body's stats, so every body has the same plain ones.
    public final int health = 20, armor = 0;
    public final float speed = 0.3F;
    public final boolean fireResistant = false;
    public final int upgrades = 1, carry = 1, regenDelay = 80, strength = 1;

    /** Stone and metal bodies walk along the bottom instead of swimming. */
    public boolean sinks() {
        return this == STONE || this == IRON || this == THAUMIUM;
    }

    /** Unknown bytes fall back to wood, the default body. */
    public static GolemMaterial fromLegacy(int ordinal) {
        return ordinal < 0 || ordinal >= values().length ? WOOD : values()[ordinal];
    }
}
