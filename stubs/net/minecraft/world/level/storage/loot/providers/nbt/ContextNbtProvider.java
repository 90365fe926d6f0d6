// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.nbt.ContextNbtProvider: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.providers.nbt;

public class ContextNbtProvider implements NbtProvider {
    public static final ContextNbtProvider f_165562_ = new ContextNbtProvider("block_entity");

    private final String target;

    private ContextNbtProvider(String target) { this.target = target; }
    // In a file, the source is its target's name.
    @Override public String toString() { return target; }
}
