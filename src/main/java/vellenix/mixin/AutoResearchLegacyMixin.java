/*
 * Makes the legacy-key check in another mod's note service, when present, answer false for every
 * key, so the original legacy branch is never taken.
 */
package vellenix.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.github.tc4auto.service.LegacyNote", remap = false)
public abstract class AutoResearchLegacyMixin {
    /** Reports every key as non-legacy. */
    @Inject(method = "isLegacyKey", at = @At("HEAD"), cancellable = true)
    private static void tc4$preserveDiscovery(String key, CallbackInfoReturnable<Boolean> callback) {
        callback.setReturnValue(false);
    }
}
