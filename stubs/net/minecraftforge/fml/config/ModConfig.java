// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig: only what this mod calls, with plain bodies.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }
    private final Type type;
    private final IConfigSpec<?> spec;
    private final String fileName;
    public ModConfig(Type type, IConfigSpec<?> spec, String fileName) { this.type = type; this.spec = spec; this.fileName = fileName; }
    public Type getType() { return type; }
    public String getFileName() { return fileName; }
    public IConfigSpec<?> getSpec() { return spec; }
}
