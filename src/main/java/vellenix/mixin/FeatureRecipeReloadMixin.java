/*
 * Notifies FeatureRecipes each time the reloadable server resources finish updating their registry
 * tags, and passes it a value taken from those resources.
 */
package vellenix.mixin;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.ReloadableServerResources;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import thaumcraft.api.config.FeatureRecipes;

@Mixin(value = ReloadableServerResources.class, remap = false, priority = 900)
public abstract class FeatureRecipeReloadMixin {
    @Inject(method = {"updateRegistryTags(Lnet/minecraft/core/RegistryAccess;)V",
            "m_206868_(Lnet/minecraft/core/RegistryAccess;)V"}, at = @At("RETURN"), remap = false)
    private void thaumcraft$featureRecipes(final RegistryAccess registries, final CallbackInfo callback) {
        // The cast through Object is needed because the mixin class is not itself a subtype of
        // ReloadableServerResources. Running at return means the tag update has finished before
        // FeatureRecipes is called.
        FeatureRecipes.reloaded(((ReloadableServerResources) (Object) this).m_206887_());
    }
}
