/*
 * Dyeable robe armor on the shared special material with uncommon rarity. It takes part in vis
 * repair, vis discounts and runic gear through the interfaces it implements. Its color, discount,
 * repair material and texture path come from the stack or the piece type, and using it on a water
 * cauldron washes out the dye.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;

import vellenix.aspect.Aspect;

public class RobeArmorItem extends ArmorItem implements DyeableLeatherItem, RepairableItem,
        VisDiscountGear, RunicGear {
    public static final int DEFAULT_COLOR = 0x6a3880;

    public RobeArmorItem(Type type) {
        super(SpecialArmorMaterial.INSTANCE, type,
                new Item.Properties().m_41497_(Rarity.UNCOMMON));
    }

    public boolean m_41113_(ItemStack stack) { return true; }

    /**
     * Gives the stored color when the display compound holds a numeric color tag. Without that tag
     * or compound, it falls back to DEFAULT_COLOR.
     */
    @Override public int m_41121_(ItemStack stack) {
        var tag = stack.m_41737_("display");
        // 99 matches any numeric tag type
        return tag != null && tag.m_128425_("color", 99)
                ? tag.m_128451_("color") : DEFAULT_COLOR;
    }

    @Override
    public int visDiscount(ItemStack stack, Player player, Aspect aspect) {
        // Ignores the stack, player and aspect: boots give 1, chest and legs give 2.
        return m_266204_() == Type.BOOTS ? 1 : 2;
    }

    @Override public boolean m_6832_(ItemStack stack, ItemStack repair) {
        // Enchanted fabric repairs any robe; other items fall back to the armor material's own
        // check.
        return repair.m_150930_(TCItems.material(MaterialType.FABRIC))
                || super.m_6832_(stack, repair);
    }

    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // Leggings use robes_2 and every other piece uses robes_1. A non-null layer type adds
        // _overlay, so leggings with a type give thaumcraft:textures/models/robes_2_overlay.png.
        return "thaumcraft:textures/models/robes_"
                + (m_266204_() == Type.LEGGINGS ? 2 : 1) + (type == null ? "" : "_overlay") + ".png";
    }

    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                                  TooltipFlag flag) {
        // Robes add no tooltip lines.
    }

    @Override public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        var state = context.m_43725_().m_8055_(context.m_8083_());
        if (!state.m_60713_(Blocks.f_152476_)) return InteractionResult.PASS;
        // The stack and the cauldron change only on the server; the client just returns the sided
        // result.
        if (!context.m_43725_().f_46443_) {
            // Washing in a water cauldron clears the dye and uses up one water level.
            m_41123_(stack);
            LayeredCauldronBlock.m_153559_(state, context.m_43725_(), context.m_8083_());
            context.m_43725_().m_46717_(context.m_8083_(), state.m_60734_());
        }
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }
}
