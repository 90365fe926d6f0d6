/*
 * Widens another mod's research-note check so that discovery items count as notes.
 */
package vellenix.mixin;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import vellenix.content.TCItems;

@Pseudo
@Mixin(targets = "com.github.tc4auto.service.NoteReader", remap = false)
public abstract class AutoResearchNoteMixin {
    /** Discovery items are also reported as research notes. */
    @Inject(method = "isResearchNote", at = @At("HEAD"), cancellable = true)
    private static void tc4$completed(ItemStack stack, CallbackInfoReturnable<Boolean> callback) {
        // Only a match forces true. Any other stack falls through to the original method, so its
        // answer for ordinary notes is kept.
        if (stack.m_150930_(TCItems.DISCOVERY.get())) {
            callback.setReturnValue(true);
        }
    }
}
