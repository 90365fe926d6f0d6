package vellenix.mixin;

import net.minecraft.util.random.Weight;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import vellenix.content.LegacyHasteEnchantment;

/**
 * The weighted-entry accessor random enchanting reads: an enchantment instance's weight goes
 * through the haste override. Enchantment instances take the accessor from this base class.
 */
@Mixin(targets = "net.minecraft.util.random.WeightedEntry$IntrusiveBase", remap = false)
public abstract class HasteWeightMixin {
    /**
     * Targets the shared base class because the enchantment instance inherits this accessor; every
     * other weighted entry passes through the hook unchanged.
     */
    @Inject(method = {"getWeight()Lnet/minecraft/util/random/Weight;", "m_142631_()Lnet/minecraft/util/random/Weight;"},
            at = @At("RETURN"), cancellable = true, remap = false)
    private void thaumcraft$hasteWeight(final CallbackInfoReturnable<Weight> callback) {
        // Only enchantment instances are changed: the game's weight is unwrapped, passed with the
        // instance's f_44947_ value, and wrapped again.
        if ((Object) this instanceof EnchantmentInstance instance)
            callback.setReturnValue(Weight.m_146282_(LegacyHasteEnchantment.selectionWeight(
                    callback.getReturnValue().m_146281_(), instance.f_44947_)));
    }
}
