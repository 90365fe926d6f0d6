package vellenix.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Supplies the void robe armor models: an outer one for the chest slot and an inner one for the others. */
public class VoidRobeExtensions implements IClientItemExtensions {
	private VoidRobeModel inner;
	private VoidRobeModel outer;

	@Override
	@SuppressWarnings("unchecked")
	public Model getGenericArmorModel(LivingEntity wearer, ItemStack stack,
			EquipmentSlot slot, HumanoidModel<?> original) {
		// One model for the chest slot and one for all other slots, each built lazily and kept for
		// this instance.
		boolean chest = slot == EquipmentSlot.CHEST;
		if (chest && outer == null) {
			outer = new VoidRobeModel(true);
		}
		if (!chest && inner == null) {
			inner = new VoidRobeModel(false);
		}
		VoidRobeModel model = chest ? outer : inner;
		// The same instance serves every wearer, so prepare must run before each return to load
		// this wearer's state.
		model.prepare(wearer, slot, (HumanoidModel<LivingEntity>) original);
		return model;
	}
}
