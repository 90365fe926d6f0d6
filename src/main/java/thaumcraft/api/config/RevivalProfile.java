/*
 * Selects the Defaults column for options; FOLLOW_CORE takes core's profile, otherwise EVERYTHING.
 */
package thaumcraft.api.config;

public enum RevivalProfile {
    EVERYTHING,
    VANILLA,
    EASIEST,
    HARDEST,
    FOLLOW_CORE;

    public RevivalProfile resolve(RevivalProfile core) {
        return this == FOLLOW_CORE ? core == FOLLOW_CORE ? EVERYTHING : core : this;
    }
}
