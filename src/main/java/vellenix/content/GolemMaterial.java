package vellenix.content;

/**
 * Legacy golem body materials. The order is the saved GolemType byte and must not change.
 */
public enum GolemMaterial {
    STRAW(10, 0, 0.38F, false, 1, 1, 80, 1),
    WOOD(20, 6, 0.33F, false, 1, 4, 75, 1),
    TALLOW(20, 9, 0.32F, true, 2, 8, 60, 2),
    CLAY(25, 12, 0.3F, true, 1, 8, 80, 2),
    FLESH(15, 6, 0.35F, false, 2, 4, 40, 2),
    STONE(30, 15, 0.25F, true, 1, 16, 90, 3),
    IRON(35, 18, 0.22F, true, 1, 32, 100, 4),
    THAUMIUM(40, 20, 0.28F, true, 3, 32, 70, 4);

    public final int health, armor;
    public final float speed;
    public final boolean fireResistant;
    public final int upgrades, carry, regenDelay, strength;

    GolemMaterial(int health, int armor, float speed, boolean fireResistant, int upgrades, int carry,
                  int regenDelay, int strength) {
        this.health = health;
        this.armor = armor;
        this.speed = speed;
        this.fireResistant = fireResistant;
        this.upgrades = upgrades;
        this.carry = carry;
        this.regenDelay = regenDelay;
        this.strength = strength;
    }

    /** Stone and metal bodies walk along the bottom instead of swimming. */
    public boolean sinks() {
        return this == STONE || this == IRON || this == THAUMIUM;
    }

    /** Unknown bytes fall back to wood, the default body. */
    public static GolemMaterial fromLegacy(int ordinal) {
        return ordinal < 0 || ordinal >= values().length ? WOOD : values()[ordinal];
    }
}
