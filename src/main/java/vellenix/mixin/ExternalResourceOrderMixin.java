/*
 * Post-processes the pack list that the pack repository builds for its selection by handing the
 * finished list to ExternalResourceOrder.normalize.
 */
package vellenix.mixin;

import java.util.Collection;
import java.util.List;

import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import vellenix.resources.ExternalResourceOrder;

@Mixin(value = PackRepository.class, remap = false)
public abstract class ExternalResourceOrderMixin {
    /**
     * Both method names are listed so the hook finds the method under either naming. Injecting at
     * return means the repository's own selection has already run and only its result is replaced;
     * the requested ids are not used here.
     */
    @Inject(method = {"rebuildSelected", "m_10517_"}, at = @At("RETURN"), cancellable = true)
    private void tc4$resourceOrder(final Collection<String> requested, final CallbackInfoReturnable<List<Pack>> callback) {
        callback.setReturnValue(ExternalResourceOrder.normalize(callback.getReturnValue()));
    }
}
