/*
 * Takes over another mod's batch research queue, when that class is present, and routes each
 * static entry point to AutoResearchCompat with the same player argument. Every handler injects at
 * the head and cancels. The queue's own bodies therefore never run: value-returning methods answer
 * with whatever the compat layer returns, and the void ones call it and then cancel.
 */
package vellenix.mixin;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import vellenix.compat.AutoResearchCompat;

@Pseudo
@Mixin(targets = "com.github.tc4auto.service.BatchQueue", remap = false)
public abstract class AutoResearchBatchMixin {
    @Inject(method = "start", at = @At("HEAD"), cancellable = true)
    private static void tc4$start(ServerPlayer player, CallbackInfoReturnable<Integer> callback) {
        callback.setReturnValue(AutoResearchCompat.start(player));
    }

    @Inject(method = "advance", at = @At("HEAD"), cancellable = true)
    private static void tc4$advance(ServerPlayer player, CallbackInfoReturnable<Boolean> callback) {
        callback.setReturnValue(AutoResearchCompat.advance(player));
    }

    @Inject(method = "remaining", at = @At("HEAD"), cancellable = true)
    private static void tc4$remaining(ServerPlayer player, CallbackInfoReturnable<Integer> callback) {
        callback.setReturnValue(AutoResearchCompat.remaining(player));
    }

    @Inject(method = "isRunning", at = @At("HEAD"), cancellable = true)
    private static void tc4$running(ServerPlayer player, CallbackInfoReturnable<Boolean> callback) {
        callback.setReturnValue(AutoResearchCompat.running(player));
    }

    /**
     * The success flag is passed through unchanged, and the original completion handling is
     * skipped.
     */
    @Inject(method = "onNoteDone", at = @At("HEAD"), cancellable = true)
    private static void tc4$done(ServerPlayer player, boolean success, CallbackInfo callback) {
        AutoResearchCompat.done(player, success);
        callback.cancel();
    }

    /**
     * One handler serves both stopping and logout, so either path ends the player's batch through
     * the same compat call.
     */
    @Inject(method = {"stop", "onPlayerLogout"}, at = @At("HEAD"), cancellable = true)
    private static void tc4$stop(ServerPlayer player, CallbackInfo callback) {
        AutoResearchCompat.stop(player);
        callback.cancel();
    }
}
