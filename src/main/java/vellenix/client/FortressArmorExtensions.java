/*
 * lazily builds two fortress models on first use, a chest one with the torso pieces and one shared
 * by every other slot, and poses the chosen one against the vanilla model before returning it.
 * since instances are reused for every wearer, each call overwrites the pose set by the previous
 * one.
 */
package vellenix.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

// supplies the fortress armour model: one for the chest piece, one shared by the other slots
public class FortressArmorExtensions implements IClientItemExtensions {
    private FortressArmorModel inner;
    private FortressArmorModel outer;

    @Override
    public Model getGenericArmorModel(LivingEntity wearer, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        boolean chest = slot == EquipmentSlot.CHEST;
        if (chest && outer == null) outer = new FortressArmorModel(true);
        if (!chest && inner == null) inner = new FortressArmorModel(false);
        FortressArmorModel model = chest ? outer : inner;
        model.prepare(wearer, slot, original);
        return model;
    }
}
