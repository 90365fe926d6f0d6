// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockSetType: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name) {
    public static final BlockSetType f_271132_ = new BlockSetType("iron");
}
