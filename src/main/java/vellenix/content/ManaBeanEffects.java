/*
 * Maps a roll index to the mob effect that eating a mana bean applies. Slots 1 to 19 are looked up
 * by registry id through PotionAspectRules.modernEffect, 20 to 23 are fixed vanilla effects, and
 * 31 to 39 are effects from TCEffects. All other slots, including 0 and 24 to 30, give null.
 */
package vellenix.content;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.item.PotionAspectRules;

public class ManaBeanEffects {
    /**
     * This is the exclusive bound that callers roll against. Slot 0 and slots 24 to 30 return
     * null, so 8 of the 40 possible rolls give no effect.
     */
    public static final int SLOTS = 40;

    private ManaBeanEffects() {
    }

    public static MobEffect at(int slot) {
        if (slot >= 1 && slot <= 19) {
            return ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.parse(PotionAspectRules.modernEffect(slot)));
        }
        return switch (slot) {
            case 20 -> MobEffects.f_19615_;
            case 21 -> MobEffects.f_19616_;
            case 22 -> MobEffects.f_19617_;
            case 23 -> MobEffects.f_19618_;
            case 31 -> TCEffects.FLUX_TAINT.get();
            case 32 -> TCEffects.VIS_EXHAUST.get();
            case 33 -> TCEffects.INFECTIOUS_VIS_EXHAUST.get();
            case 34 -> TCEffects.UNNATURAL_HUNGER.get();
            case 35 -> TCEffects.WARP_WARD.get();
            case 36 -> TCEffects.DEATH_GAZE.get();
            case 37 -> TCEffects.BLURRED_VISION.get();
            case 38 -> TCEffects.SUN_SCORNED.get();
            case 39 -> TCEffects.THAUMARHIA.get();
            default -> null;
        };
    }
}
