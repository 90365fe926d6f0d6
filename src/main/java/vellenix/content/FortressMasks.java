package vellenix.content;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Melee effects of the fortress helmet masks. Only direct hits count, never projectiles.
 */
public final class FortressMasks {
    private FortressMasks() {
    }

    /** Runs before runic absorption, so a fully shielded hit still triggers the masks. */
    public static void hurt(LivingHurtEvent event) {
        // The direct source and the causing entity must be the same living entity. A projectile is
        // its own direct source, so it fails this test.
        if (!(event.getSource().m_7640_() instanceof LivingEntity attacker)
                || event.getSource().m_7639_() != attacker) return;
        // Angry ghost: whoever strikes the wearer withers.
        if (mask(event.getEntity()) == 1) attacker.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 80, 0));
        // Sipping fiend: the wearer drinks a little life with each blow.
        if (mask(attacker) == 2) attacker.m_5634_(1.0F);
    }

    private static int mask(LivingEntity entity) {
        // Any helmet that is not fortress armour reads as -1, so it triggers no mask.
        var helmet = entity.m_6844_(EquipmentSlot.HEAD);
        return helmet.m_41720_() instanceof FortressArmorItem ? FortressArmorItem.mask(helmet) : -1;
    }
}
