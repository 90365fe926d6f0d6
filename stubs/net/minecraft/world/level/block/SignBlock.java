// Stand-in for Minecraft's net.minecraft.world.level.block.SignBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class SignBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    protected SignBlock(BlockBehaviour.Properties properties) { super(properties); }
}
