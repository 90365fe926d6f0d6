// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParam: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

public class LootContextParam<T> {
    private final ResourceLocation name;

    public LootContextParam(ResourceLocation name) { this.name = name; }
    @Override public String toString() { return "<parameter " + name + ">"; }
}
