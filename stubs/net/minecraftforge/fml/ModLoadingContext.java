// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext: only what this mod calls, with plain bodies.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private final List<ModConfig> configs = new ArrayList<>();
    /**
     * Configs only gather in this list, while Forge attaches them to the active mod container.
     */
    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) { configs.add(new ModConfig(type, spec, fileName)); }
    public List<ModConfig> getConfigs() { return Collections.unmodifiableList(configs); }
}
