/*
 * Overrides the player's air-acceleration getter at its head. When every condition holds, the
 * callback sets 0.05 and the game's own computation never runs; otherwise the getter continues
 * unchanged.
 */
package vellenix.mixin;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import vellenix.content.TravellerBootsItem;

/**
 * Traveller's boots: walking forward off the ground, outside ability flight, the air acceleration is 0.05.
 */
@Mixin(value = Player.class, remap = false)
public abstract class TravellerBootsAirMixin {
    @Inject(method = {"getFlyingSpeed()F", "m_274460_()F"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void thaumcraft$travellerAir(final CallbackInfoReturnable<Float> callback) {
        Player player = (Player) (Object) this;
        // All four checks must pass. Only a positive f_20902_ counts, so zero or negative input
        // keeps the game's value, as does any other feet item.
        if (!player.m_20096_() && player.f_20902_ > 0.0F && !player.m_150110_().f_35935_
                && player.m_6844_(EquipmentSlot.FEET).m_41720_() instanceof TravellerBootsItem)
            callback.setReturnValue(0.05F);
    }
}
