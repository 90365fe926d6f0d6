// Stand-in for Minecraft's net.minecraft.world.level.block.AttachedStemBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class AttachedStemBlock extends BushBlock {
    public AttachedStemBlock(BlockBehaviour.Properties properties) { super(properties); }
}
