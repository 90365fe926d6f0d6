/*
 * Hooks the biome's grass and foliage colour getters on return. Each hook hands the colour the
 * game computed, plus the biome itself, to ForestBiomeColors, and whatever that returns becomes
 * the getter's result.
 */
package vellenix.mixin;

import net.minecraft.world.level.biome.Biome;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import vellenix.content.ForestBiomeColors;

/**
 * Runs on return of the biome's colour reads, so the forest palette replaces the colours without
 * touching the biome's effects.
 */
@Mixin(value = Biome.class, remap = false)
public abstract class ForestBiomeColorMixin {
    /**
     * Both the readable and the mapped method names are listed so the injection finds whichever
     * exists at runtime; x and z are not passed on.
     */
    @Inject(method = {"getGrassColor(DD)I", "m_47464_(DD)I"}, at = @At("RETURN"), cancellable = true, remap = false)
    private void thaumcraft$grass(final double x, final double z, final CallbackInfoReturnable<Integer> callback) {
        callback.setReturnValue(ForestBiomeColors.grass(callback.getReturnValue(), (Biome) (Object) this));
    }

    @Inject(method = {"getFoliageColor()I", "m_47542_()I"}, at = @At("RETURN"), cancellable = true, remap = false)
    private void thaumcraft$foliage(final CallbackInfoReturnable<Integer> callback) {
        callback.setReturnValue(ForestBiomeColors.foliage(callback.getReturnValue(), (Biome) (Object) this));
    }
}
