/*
 * Curios-wearable runic bauble whose intrinsic charge and upgrade come from its RunicBaubleType,
 * so one class serves each bauble variant.
 */
package vellenix.content;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class RunicBaubleItem extends Item implements ICurioItem, RunicUpgradeGear {
    private final RunicBaubleType type;

    /**
     * The lesser ring gets uncommon rarity; every other type is rare.
     */
    public RunicBaubleItem(RunicBaubleType type) {
        super(new Item.Properties().m_41487_(1)
                .m_41497_(type == RunicBaubleType.LESSER_RING ? Rarity.UNCOMMON : Rarity.RARE));
        this.type = type;
    }

    public RunicBaubleType type() {
        return type;
    }

    /**
     * The stack is ignored: charge is fixed per type, for example 5 for RING.
     */
    @Override
    public int intrinsicRunicCharge(ItemStack stack) {
        return type.charge();
    }

    @Override
    public RunicUpgradeGear.Upgrade runicUpgrade(ItemStack stack) {
        return type.upgrade();
    }

    /**
     * Using the item never equips it; this override refuses in every case.
     */
    @Override
    public boolean canEquipFromUse(SlotContext context, ItemStack stack) {
        return false;
    }

    /**
     * Returns false for any pair of stacks.
     */
    @Override
    public boolean m_6832_(ItemStack stack, ItemStack material) {
        return false;
    }

    @Override
    public void onEquip(SlotContext context, ItemStack previous, ItemStack stack) {
        dirty(context);
    }

    @Override
    public void onUnequip(SlotContext context, ItemStack replacement, ItemStack stack) {
        dirty(context);
    }

    /**
     * Equip and unequip both notify RunicShieldEvents, but only for server players; other entities
     * are ignored.
     */
    private static void dirty(SlotContext context) {
        if (context.entity() instanceof ServerPlayer player) {
            RunicShieldEvents.equipmentChanged(player);
        }
    }
}
