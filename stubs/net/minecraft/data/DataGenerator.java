// Stand-in for Minecraft's net.minecraft.data.DataGenerator: only what this mod calls, with plain bodies.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataGenerator {
    private final PackOutput vanillaPackOutput;
    private final Map<String, DataProvider> providersToRun = new LinkedHashMap<>();

    public DataGenerator(Path rootOutputFolder) { this.vanillaPackOutput = new PackOutput(rootOutputFolder); }
    public PackOutput getPackOutput() { return vanillaPackOutput; }
    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        // A repeated provider name replaces the earlier provider here, while Minecraft throws on
        // any duplicate name.
        if (run) providersToRun.put(provider.m_6055_(), provider);
        return provider;
    }
    public Map<String, DataProvider> getProvidersView() { return Collections.unmodifiableMap(providersToRun); }
}
