// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantments: only what this mod calls, with plain bodies.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;

public class Enchantments {
    /**
     * Every enchantment here is COMMON, has level 1 at most and fits every slot; the game's have
     * their own rarity, maximum level and slots.
     */
    private static Enchantment plain(EnchantmentCategory category) { return new Enchantment(Enchantment.Rarity.COMMON, category, EquipmentSlot.values()) { }; }
    // A field that stands for one of the game's enchantments is the one registered under the game's id at boot (Bootstrap).
    private static Enchantment registered(String id, Enchantment enchantment) { ForgeRegistries.ENCHANTMENTS.register(id, enchantment); return enchantment; }
    public static final Enchantment f_220304_ = plain(EnchantmentCategory.ARMOR);
    public static final Enchantment f_44952_ = plain(EnchantmentCategory.BOW);
    public static final Enchantment f_44962_ = plain(EnchantmentCategory.BREAKABLE);
    public static final Enchantment f_44977_ = registered("sharpness", plain(EnchantmentCategory.WEAPON));
    public static final Enchantment f_44981_ = plain(EnchantmentCategory.WEAPON);
    public static final Enchantment f_44982_ = plain(EnchantmentCategory.WEAPON);
    public static final Enchantment f_44984_ = plain(EnchantmentCategory.DIGGER);
    public static final Enchantment f_44985_ = plain(EnchantmentCategory.BREAKABLE);
    public static final Enchantment f_44986_ = plain(EnchantmentCategory.BREAKABLE);
    public static final Enchantment f_44987_ = plain(EnchantmentCategory.DIGGER);
    public static final Enchantment f_44988_ = plain(EnchantmentCategory.BREAKABLE);
    public static final Enchantment f_44989_ = plain(EnchantmentCategory.BOW);
    public static final Enchantment f_44990_ = plain(EnchantmentCategory.BOW);

    // The game's other enchantments that the mod's data files name, registered under their ids as plain enchantments when
    // the game boots (Bootstrap); the fields above bound to no id stay unregistered, as in Items.
    static {
        for (String id : ("aqua_affinity bane_of_arthropods binding_curse blast_protection channeling depth_strider efficiency"
                + " feather_falling fire_aspect fire_protection flame fortune frost_walker impaling infinity knockback"
                + " looting loyalty luck_of_the_sea lure mending multishot piercing power projectile_protection"
                + " protection punch quick_charge respiration riptide silk_touch smite soul_speed sweeping"
                + " swift_sneak thorns unbreaking vanishing_curse").split(" "))
            ForgeRegistries.ENCHANTMENTS.register(id, plain(EnchantmentCategory.BREAKABLE));
    }
}
