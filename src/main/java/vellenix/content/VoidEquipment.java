/*
 * Holds the data for each void tool and void armour piece, plus two shared behaviours that item
 * callbacks call into. Each Tool and Armor constant stores its path, texture and legacy name
 * strings and its pattern rows, and armour also stores durability and defence. repair slowly
 * undoes damage on a twenty-tick cadence of the holder. weaken gives a hit target the weakness
 * effect after side and PvP checks. Neither method keeps state; the cadence comes entirely from
 * the holder's tick counter.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

public class VoidEquipment {
    private VoidEquipment() {
    }

    public enum Tool {
        PICKAXE("void_pickaxe", "voidpick", "ItemPickVoid", "III", " S ", " S "),
        AXE("void_axe", "voidaxe", "ItemAxeVoid", "II", "SI", "S "),
        SHOVEL("void_shovel", "voidshovel", "ItemShovelVoid", "I", "S", "S"),
        HOE("void_hoe", "voidhoe", "ItemHoeVoid", "II", "S ", "S "),
        SWORD("void_sword", "voidsword", "ItemSwordVoid", "I", "I", "S");

        public final String path;
        public final String texture;
        public final String legacyName;
        public final List<String> pattern;
        Tool(String path, String texture, String legacyName, String... pattern) {
            this.path = path;
            this.texture = texture;
            this.legacyName = legacyName;
            // List.of turns the varargs rows into an immutable list and throws on a null row.
            this.pattern = List.of(pattern);
        }
    }

    public enum Armor {
        HELMET(ArmorItem.Type.HELMET, "void_helmet", "voidhelm", "ItemHelmetVoid", 110, 3, "III", "I I"),
        CHESTPLATE(ArmorItem.Type.CHESTPLATE, "void_chestplate", "voidchest", "ItemChestplateVoid", 160, 7, "I I", "III", "III"),
        LEGGINGS(ArmorItem.Type.LEGGINGS, "void_leggings", "voidlegs", "ItemLeggingsVoid", 150, 6, "III", "I I", "I I"),
        BOOTS(ArmorItem.Type.BOOTS, "void_boots", "voidboots", "ItemBootsVoid", 130, 3, "I I", "I I");

        public final ArmorItem.Type type;
        public final String path;
        public final String texture;
        public final String legacyName;
        public final int durability;
        public final int defense;
        public final List<String> pattern;
        Armor(ArmorItem.Type type, String path, String texture, String legacyName, int durability, int defense, String... pattern) {
            this.type = type;
            this.path = path;
            this.texture = texture;
            this.legacyName = legacyName;
            this.durability = durability;
            this.defense = defense;
            this.pattern = List.of(pattern);
        }

        /**
         * Maps a vanilla armour type onto the constant with the same name, so HELMET gives HELMET;
         * valueOf throws IllegalArgumentException for a type with no same-named constant.
         */
        public static Armor from(ArmorItem.Type type) {
            return Armor.valueOf(type.name());
        }
    }

    public static void repair(ItemStack stack, Entity holder) {
        // Removes one point of damage only when the holder's tick count is a multiple of 20 and
        // the stack is damaged: tick 19 does nothing, while tick 20 takes damage 8 to 7. The
        // negative amount lowers the damage value instead of adding wear. Non-living holders are
        // skipped because the damage call needs a living entity.
        if (holder instanceof LivingEntity living && holder.f_19797_ % 20 == 0 && stack.m_41768_()) {
            stack.m_41622_(-1, living, ignored -> {
            });
        }
    }

    public static void weaken(Entity target, LivingEntity attacker, int duration) {
        if (target.m_9236_().f_46443_ || !(target instanceof LivingEntity living)) {
            return;
        }
        // A player hitting a player applies weakness only when a server exists and allows PvP; a
        // missing server is treated as PvP off.
        if (target instanceof Player && attacker instanceof Player
                && (target.m_20194_() == null || !target.m_20194_().m_129799_())) {
            return;
        }
        // Weakness lasts duration ticks at the default amplifier.
        living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration));
    }
}
