/*
 * Defines the thaumium fortress armour pieces with one shared material that sets durability,
 * defence, enchantability and repair item. The helmet's NBT flags drive the revealing behaviour
 * through hasGoggles and the warp protection through mask. Every slot shares one armour texture,
 * and client rendering is delegated to FortressArmorExtensions.
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.client.FortressArmorExtensions;

/**
 * Thaumium fortress armour. The helmet can be fitted with revealing goggles ("goggles") and one
 * of three masks ("mask": 0 grinning devil, 1 angry ghost, 2 sipping fiend). Its absorption is
 * handled by FortressProtection.
 */
public class FortressArmorItem extends ArmorItem implements RepairableItem, RunicGear, RevealingGear,
        WarpEvents.MaskProtection {
    /**
     * This single-constant enum is the one material instance that every piece passes to ArmorItem.
     */
    private enum Material implements ArmorMaterial {
        INSTANCE;

        /**
         * Each piece uses a base times 40, giving helmet 440, chestplate 640, leggings 600 and
         * boots 520.
         */
        @Override
        public int m_266425_(ArmorItem.Type type) {
            return switch (type) {
                case HELMET -> 11 * 40;
                case CHESTPLATE -> 16 * 40;
                case LEGGINGS -> 15 * 40;
                case BOOTS -> 13 * 40;
            };
        }

        /** Three pieces give 16 points, which the set bonus turns into an 80% cut. */
        @Override
        public int m_7366_(ArmorItem.Type type) {
            return switch (type) {
                case HELMET, BOOTS -> 3;
                case CHESTPLATE -> 7;
                case LEGGINGS -> 6;
            };
        }

        /**
         * Enchantability is 25, and both toughness and knockback resistance below are 0.
         */
        @Override public int m_6646_() { return 25; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11677_; }
        /**
         * Thaumium is the only repair ingredient.
         */
        @Override public Ingredient m_6230_() { return Ingredient.m_43929_(TCItems.material(MaterialType.THAUMIUM)); }
        @Override public String m_6082_() { return "thaumcraft:fortress"; }
        @Override public float m_6651_() { return 0.0F; }
        @Override public float m_6649_() { return 0.0F; }
    }

    public FortressArmorItem(ArmorItem.Type type) {
        super(Material.INSTANCE, type, new Item.Properties().m_41497_(Rarity.RARE));
    }

    /**
     * A stack without a tag reads as false, and so does a tag without the key.
     */
    public static boolean hasGoggles(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128471_("goggles");
    }

    /** The fitted mask, or -1 for none. */
    public static int mask(ItemStack stack) {
        // Any stored integer is returned unchecked, so values other than 0, 1 and 2 pass through
        // to callers.
        return stack.m_41782_() && stack.m_41783_().m_128441_("mask") ? stack.m_41783_().m_128451_("mask") : -1;
    }

    @Override
    public boolean showNodes(ItemStack stack, LivingEntity wearer) {
        // Node display and in-game popups both depend only on the goggles flag, and the wearer is
        // ignored.
        return hasGoggles(stack);
    }

    @Override
    public boolean showIngamePopups(ItemStack stack, LivingEntity wearer) {
        return hasGoggles(stack);
    }

    /** The grinning devil mask wards off timed warp events. */
    @Override
    public boolean protectsFromWarp(ItemStack stack) {
        // Only mask 0 qualifies, and no mask (-1) or any other value gives no protection.
        return mask(stack) == 0;
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String layer) {
        // The same texture path is returned for every slot, layer and entity.
        return "thaumcraft:textures/models/fortress_armor.png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new FortressArmorExtensions());
    }
}
