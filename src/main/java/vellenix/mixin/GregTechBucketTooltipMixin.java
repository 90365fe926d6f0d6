/*
 * Changes which fluid another mod's tooltip code sees for a bucket, when that mod is present.
 */
package vellenix.mixin;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import vellenix.compat.BucketTooltipFluids;

@Pseudo
@Mixin(targets = "com.gregtechceu.gtceu.client.TooltipsHandler", remap = false)
public abstract class GregTechBucketTooltipMixin {
    /**
     * Every getFluid call inside appendTooltips is replaced: the bucket's real fluid is fetched
     * and passed through BucketTooltipFluids.forTooltip, and the tooltip code uses its result
     * instead.
     */
    @Redirect(method = "appendTooltips",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/BucketItem;getFluid()Lnet/minecraft/world/level/material/Fluid;"))
    private static Fluid tc4$bucketTooltipFluid(final BucketItem bucket) {
        return BucketTooltipFluids.forTooltip(bucket.getFluid());
    }
}
