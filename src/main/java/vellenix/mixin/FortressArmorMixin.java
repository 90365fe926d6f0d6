package vellenix.mixin;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import vellenix.content.FortressProtection;

/**
 * Fortress armour and void robes: a wearer's armour step is the magic-aware absorption, which also
 * wears the pieces, in place of the game's own.
 */
@Mixin(value = LivingEntity.class, remap = false)
public abstract class FortressArmorMixin {
    /**
     * At HEAD, setting a return value skips the game's absorption entirely; when nothing is set,
     * the original method runs as usual.
     */
    @Inject(method = {"getDamageAfterArmorAbsorb(Lnet/minecraft/world/damagesource/DamageSource;F)F",
            "m_21161_(Lnet/minecraft/world/damagesource/DamageSource;F)F"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void thaumcraft$fortressArmor(final DamageSource source, final float damage,
            final CallbackInfoReturnable<Float> callback) {
        LivingEntity wearer = (LivingEntity) (Object) this;
        // Absorb is reached only for wearers that pass applies; everyone else keeps the game's
        // result.
        if (FortressProtection.applies(wearer))
            callback.setReturnValue(FortressProtection.absorb(wearer, source, damage));
    }
}
