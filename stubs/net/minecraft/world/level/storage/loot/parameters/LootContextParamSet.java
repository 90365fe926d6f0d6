// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParamSet: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;
    private final Set<LootContextParam<?>> all;

    public LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> all) { this.required = required; this.all = all; }
}
