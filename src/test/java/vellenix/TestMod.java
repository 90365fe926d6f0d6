package vellenix;

import vellenix.example.DedicatedServerStart;

/** Loads the mod once per JVM as the README's start does, up to common setup, with the SERVER config at its defaults: no server, no data. */
public final class TestMod {
    private static boolean loaded;

    private TestMod() {}

    public static synchronized void load() {
        if (loaded) return;
        try {
            DedicatedServerStart.serverConfig(DedicatedServerStart.load());
        } catch (Exception failure) {
            throw new IllegalStateException("The mod did not load", failure);
        }
        loaded = true;
    }
}
