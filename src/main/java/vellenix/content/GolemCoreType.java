/*
 * Lists the legacy golem cores with three flags each, sizes their filters from upgrades, and maps
 * stored ordinals back to cores.
 */
package vellenix.content;

public enum GolemCoreType {
    FILL(true, true, true),
    EMPTY(true, true, true),
    GATHER(true, true, true),
    HARVEST(false, false, false), GUARD(true, false, false),
    LIQUID(true, false, true), ESSENTIA(false, false, false),
    LUMBER(false, false, false), USE(true, true, true),
    BUTCHER(false, false, false), SORTING(true, true, false), FISH(false, false, false);

    public final boolean hasGui, canSort, hasInventory;

    GolemCoreType(boolean hasGui, boolean canSort, boolean hasInventory) {
        this.hasGui = hasGui;
        this.canSort = canSort;
        this.hasInventory = hasInventory;
    }

    /** Filter slot count; the liquid core gets one slot per upgrade, others a row of six. */
    public int filterSlots(int fillUpgrades) {
        // For example, LIQUID with two upgrades gives 3, FILL with one gives 12, and GUARD gives 0
        // because it has no inventory.
        return hasInventory ? this == LIQUID ? 1 + fillUpgrades : 6 + 6 * fillUpgrades : 0;
    }

    public static GolemCoreType fromLegacy(int ordinal) {
        // Out-of-range ordinals, including -1 for no core, give null.
        return ordinal < 0 || ordinal >= values().length ? null : values()[ordinal];
    }
}
