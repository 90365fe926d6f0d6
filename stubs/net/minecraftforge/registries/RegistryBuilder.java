// Stand-in for Forge's net.minecraftforge.registries.RegistryBuilder: only what this mod calls, with plain bodies.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public class RegistryBuilder<T> {
    private ResourceLocation name;
    private boolean saveToDisc = true, sync = true;
    public RegistryBuilder() {}
    public RegistryBuilder<T> setName(ResourceLocation name) { this.name = name; return this; }
    public ResourceLocation getName() { return name; }
    public IForgeRegistry<T> create() { return ForgeRegistry.of(name); }
}
