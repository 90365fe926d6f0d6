// Stand-in for Minecraft's net.minecraft.world.level.block.FlowerPotBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FlowerPotBlock extends Block {
    private final Block content;

    public FlowerPotBlock(BlockBehaviour.Properties properties) { this(null, properties); }
    public FlowerPotBlock(Block content, BlockBehaviour.Properties properties) { super(properties); this.content = content; }

    /**
     * Empty pot: null, not air.
     */
    public Block m_53560_() { return content; }
}
