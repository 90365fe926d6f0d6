package thaumcraft.api.config;

/** Per-feature override above a module-wide default profile. */
public enum FeatureSetting {
    DEFAULT,
    TRUE,
    FALSE;

    /**
     * DEFAULT takes the inherited value; TRUE and FALSE ignore it.
     */
    public boolean resolve(boolean inherited) {
        return this == DEFAULT ? inherited : this == TRUE;
    }
}
