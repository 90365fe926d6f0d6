/*
 * Decides whether a player wears fortress armour or void robes and, for such wearers, turns
 * incoming damage into per-slot absorption. absorb builds a set multiplier from fortress pieces,
 * classifies the source by the magic tag and three vanilla tags, and makes one
 * LegacyArmorAbsorption.Piece per worn armour item. LegacyArmorAbsorption.apply then splits the
 * damage, and each stack is worn by the amount it reports. Piece slots and wear-map keys are both
 * indices into the local slots array, so that array's order ties the two loops together.
 */
package vellenix.content;

import java.util.ArrayList;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

/** Shared magic-aware armour absorption for fortress armour and void robes. */
public class FortressProtection {
    /**
     * Sources in this tag get the lower defense/35 ratio and priority 1 for both fortress and robe
     * pieces.
     */
    public static final TagKey<DamageType> MAGIC = TagKey.m_203882_(Registries.f_268580_,
            ResourceLocation.parse("forge:is_magic"));

    private FortressProtection() {
    }

    /**
     * Non-players get false even when they wear the armour; otherwise the first fortress or robe
     * stack found in m_6168_ gives true.
     */
    public static boolean applies(LivingEntity wearer) {
        if (!(wearer instanceof Player)) {
            return false;
        }
        for (ItemStack stack : wearer.m_6168_()) {
            if (stack.m_41720_() instanceof FortressArmorItem
                    || stack.m_41720_() instanceof VoidRobeArmorItem) {
                return true;
            }
        }
        return false;
    }

    /** Splits damage across the worn armour by damage type and wears each piece by what it absorbed. */
    public static float absorb(LivingEntity wearer, DamageSource source, float damage) {
        // Zero or negative damage comes back unchanged and wears no piece.
        if (damage <= 0.0F) {
            return damage;
        }
        EquipmentSlot[] slots = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
        // The multiplier starts at 0.875 and, with FEET at index 0 skipped, gains 0.125 per
        // fortress piece on legs, chest or head. A piece with a mask key adds 0.05 more, whatever
        // the key's value: three pieces give 1.25, or 1.3 with a masked helmet.
        double absorb = 0.875D;
        for (int slot = 1; slot < slots.length; slot++) {
            ItemStack stack = wearer.m_6844_(slots[slot]);
            if (stack.m_41720_() instanceof FortressArmorItem) {
                absorb += 0.125D;
                if (stack.m_41782_() && stack.m_41783_().m_128441_("mask")) {
                    absorb += 0.05D;
                }
            }
        }

        boolean magic = source.m_269533_(MAGIC);
        boolean elemental = source.m_269533_(DamageTypeTags.f_268745_)
                || source.m_269533_(DamageTypeTags.f_268415_);
        boolean bypass = source.m_269533_(DamageTypeTags.f_268490_);
        ArrayList<LegacyArmorAbsorption.Piece> pieces = new ArrayList<>();
        for (int slot = 0; slot < slots.length; slot++) {
            ItemStack stack = wearer.m_6844_(slots[slot]);
            // Empty and non-armour stacks add no piece.
            if (!(stack.m_41720_() instanceof ArmorItem armor)) {
                continue;
            }
            boolean fortress = armor instanceof FortressArmorItem;
            boolean robe = armor instanceof VoidRobeArmorItem;
            // For sources in the bypass tag, ordinary armour adds no piece, so it neither absorbs
            // nor wears.
            if (!fortress && !robe && bypass) {
                continue;
            }
            // Fortress pieces get priority 1 against magic or elemental damage, and robes against
            // magic only; everything else gets 0.
            int priority = (fortress && (magic || elemental)) || (robe && magic) ? 1 : 0;
            // This is the default linear ratio. For a fortress set of 16 defense, 16/25*1.25 =
            // 0.8, so 10 damage leaves 2.
            double ratio = armor.m_40404_() / 25.0D;
            // Magic is tested before bypass, so a source carrying both still uses defense/35,
            // while bypass alone gives 0. Only fortress ratios are scaled by the set multiplier.
            if (fortress) {
                ratio = (magic ? armor.m_40404_() / 35.0D
                        : elemental ? armor.m_40404_() / 20.0D : bypass ? 0.0D : ratio) * absorb;
            } else if (robe) {
                ratio = magic ? armor.m_40404_() / 35.0D : bypass ? 0.0D : ratio;
            }
            // The cap argument is m_41776_ + 1 - m_41773_, which is 1 when the damage value equals
            // the maximum.
            pieces.add(new LegacyArmorAbsorption.Piece(slot, priority, ratio,
                    stack.m_41776_() + 1 - stack.m_41773_()));
        }

        LegacyArmorAbsorption.Result result = LegacyArmorAbsorption.apply(damage, pieces);
        for (var wear : result.wear().entrySet()) {
            EquipmentSlot slot = slots[wear.getKey()];
            ItemStack stack = wearer.m_6844_(slot);
            // Fortress and robe stacks take no wear from the DamageTypes.f_268671_ type, but
            // ordinary pieces still wear from it.
            if ((stack.m_41720_() instanceof FortressArmorItem
                    || stack.m_41720_() instanceof VoidRobeArmorItem)
                    && source.m_276093_(DamageTypes.f_268671_)) {
                continue;
            }
            stack.m_41622_(wear.getValue(), wearer, entity -> entity.m_21166_(slot));
        }
        return result.remaining();
    }
}
