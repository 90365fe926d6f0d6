package vellenix.mixin;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.PotionUtils;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import vellenix.content.LegacyPotionEffects;

/**
 * Runs on return of the tag reader the stack reader goes through, so tooltips, drinking and splash
 * all see a potion's preserved legacy effects.
 */
@Mixin(value = PotionUtils.class, remap = false)
public abstract class LegacyPotionEffectsMixin {
    /**
     * Static because the hooked reader is static. Hooking the tag reader rather than each caller
     * gives every effect read from a tag the same list; resolve receives the game's list and the
     * tag.
     */
    @Inject(method = {"getAllEffects(Lnet/minecraft/nbt/CompoundTag;)Ljava/util/List;",
            "m_43566_(Lnet/minecraft/nbt/CompoundTag;)Ljava/util/List;"}, at = @At("RETURN"), cancellable = true, remap = false)
    private static void thaumcraft$legacyEffects(final CompoundTag tag,
            final CallbackInfoReturnable<List<MobEffectInstance>> callback) {
        callback.setReturnValue(LegacyPotionEffects.resolve(callback.getReturnValue(), tag));
    }
}
