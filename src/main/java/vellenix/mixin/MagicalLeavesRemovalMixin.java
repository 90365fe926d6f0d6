package vellenix.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import vellenix.content.MagicalLeavesBlock;

/**
 * Runs at the head of the game's remove dispatch, for every block, so a vanilla log or leaf going
 * marks the magical leaves around it, and a warded block is still read through its ward.
 */
@Mixin(value = BlockBehaviour.BlockStateBase.class, remap = false)
public abstract class MagicalLeavesRemovalMixin {
    /**
     * Not cancellable and sets nothing, so the block's own removal still runs afterwards. Being on
     * the shared state base, it fires for every block removal in the game.
     */
    @Inject(method = {"onRemove(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Z)V",
            "m_60753_(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Z)V"},
            at = @At("HEAD"), remap = false)
    private void thaumcraft$leavesDecay(final Level level, final BlockPos pos, final BlockState next,
            final boolean moved, final CallbackInfo callback) {
        // This is the state being removed; next is the state replacing it at pos.
        MagicalLeavesBlock.removed((BlockState) (Object) this, level, pos, next);
    }
}
