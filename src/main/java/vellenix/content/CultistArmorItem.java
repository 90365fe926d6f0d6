/*
 * Builds cultist armor from a CultistEquipment.Armor definition, whose style picks the material,
 * rarity, client extensions and texture. LEADER pieces use CultistEquipment.FortressMaterial with
 * RARE rarity, and every other style uses iron material with UNCOMMON. warp is derived by calling
 * visDiscount, so the two numbers cannot drift apart. Repair accepts Items.f_42416_ in addition to
 * whatever the superclass allows.
 */
package vellenix.content;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.aspect.Aspect;
import vellenix.client.CultistArmorExtensions;

// Cultist armor pieces; robe and boots give one point of vis discount and
// the same amount of warp.
public class CultistArmorItem extends ArmorItem
        implements RepairableItem, RunicGear, VisDiscountGear, WarpingGear {
    /**
     * Single source for every style-dependent choice in this class.
     */
    private final CultistEquipment.Armor definition;

    public CultistArmorItem(CultistEquipment.Armor armor) {
        super(armor.style == CultistEquipment.Style.LEADER
                        ? CultistEquipment.FortressMaterial.INSTANCE
                        : ArmorMaterials.IRON,
                armor.slot,
                new Item.Properties().m_41497_(armor.style == CultistEquipment.Style.LEADER
                        ? Rarity.RARE : Rarity.UNCOMMON));
        this.definition = armor;
    }

    public CultistEquipment.Armor definition() {
        return definition;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The supplier reads definition.style each time it is called rather than capturing a value
        // up front.
        consumer.accept(new CultistArmorExtensions(() -> definition.style));
    }

    @Override
    public int visDiscount(ItemStack stack, Player player, Aspect aspect) {
        return (definition.style == CultistEquipment.Style.ROBE
                || definition.style == CultistEquipment.Style.BOOTS) ? 1 : 0;
    }

    @Override
    public int warp(ItemStack stack, Player player) {
        // Passing a null aspect works because visDiscount never reads its aspect argument.
        return visDiscount(stack, player, null);
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repair) {
        // Either Items.f_42416_ or anything the superclass accepts repairs the piece.
        return repair.m_150930_(Items.f_42416_) || super.m_6832_(stack, repair);
    }

    // Plate armor worn by an inhabited zombie uses the zombie plate texture.
    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String layer) {
        // The switch expression has no default, so it must name every style; a new style needs a
        // case here to compile.
        String name = switch (definition.style) {
            case ROBE -> "cultist_robe_armor";
            case LEADER -> "cultist_leader_armor";
            case BOOTS -> "cultistboots";
            // Only the path part of the entity type's id is compared, so the namespace is ignored.
            case PLATE -> entity.m_6095_().m_204041_().m_205785_().m_135782_().m_135815_()
                    .equals("inhabited_zombie") ? "zombie_plate_armor" : "cultist_plate_armor";
        };
        // Example: a ROBE piece resolves to a path ending in
        // textures/models/cultist_robe_armor.png.
        return "thaumcraft:textures/models/" + name + ".png";
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }
}
