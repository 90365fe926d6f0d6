package vellenix.aspect;

/** Built-in aspects under their legacy constant names, each with its tag in the bundled aspect registry. */
public enum LegacyAspect {
    AIR("aer"),
    EARTH("terra"),
    FIRE("ignis"),
    WATER("aqua"),
    ORDER("ordo"),
    ENTROPY("perditio"),
    LIFE("victus"),
    ENERGY("potentia"),
    PLANT("herba");

    /**
     * Each tag must be present in the bundled registry data for create() to find it.
     */
    private final String tag;

    LegacyAspect(String tag) { this.tag = tag; }

    public String tag() { return tag; }

    /** The aspect from the bundled registry data; usable before the Forge registry exists, e.g. in data generation. */
    public Aspect create() { return AspectDefinitions.bundled().require(tag); }
}
