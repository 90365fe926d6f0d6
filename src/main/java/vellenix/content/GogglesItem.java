/*
 * Defines goggles as a rare helmet with 350 durability that also works as a curio and implements
 * the mod's vis-discount, revealing and runic gear interfaces. Whether it fits a curio slot
 * depends on a server config flag, and the remaining overrides return fixed values.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import vellenix.aspect.Aspect;
import vellenix.config.TCConfig;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class GogglesItem extends ArmorItem implements RepairableItem, VisDiscountGear, RevealingGear, RunicGear,
        ICurioItem {

    public GogglesItem() {
        super(SpecialArmorMaterial.INSTANCE, ArmorItem.Type.HELMET,
                new Item.Properties().m_41503_(350).m_41497_(Rarity.RARE));
    }

    /**
     * Accepts a curio slot only when the gogglesHeadSlot setting is on and the slot identifier is
     * exactly head; any other slot, or the setting being off, gives false.
     */
    public boolean canEquip(SlotContext context, ItemStack stack) {
        if (TCConfig.SERVER.revival.gogglesHeadSlot.get() && context.identifier().equals("head")) {
            return true;
        }
        return false;
    }

    /**
     * Returns the same 350 set in the constructor's properties, for every stack.
     */
    public int getMaxDamage(ItemStack stack) {
        return 350;
    }

    public Rarity m_41460_(ItemStack stack) {
        return Rarity.RARE;
    }

    @Override
    public int visDiscount(ItemStack stack, Player player, Aspect aspect) {
        return 5;
    }

    @Override
    public boolean showNodes(ItemStack stack, LivingEntity wearer) {
        return true;
    }

    @Override
    public boolean showIngamePopups(ItemStack stack, LivingEntity wearer) {
        return true;
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack material) {
        return material.m_150930_(Items.f_42417_) || super.m_6832_(stack, material);
    }

    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String layer) {
        // One fixed texture for every slot and layer.
        return "thaumcraft:textures/models/goggles.png";
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flags) {
        super.m_7373_(stack, level, lines, flags);
    }
}
