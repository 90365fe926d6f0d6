/*
 * Returns the armor model used to draw a cultist armor piece. Boots hand back the `original` model
 * unchanged. The chest slot uses an outer-layer model and every other slot an inner-layer one, and
 * each is prepared with the entity, slot and `original` before it is returned.
 */
package vellenix.client;

import java.util.function.Supplier;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.content.CultistEquipment;

/** Supplies the custom cultist armor model; boots keep the vanilla model. */
public class CultistArmorExtensions implements IClientItemExtensions {
    private final Supplier<CultistEquipment.Style> styleSupplier;
    /**
     * Each layer's model is built on first use and then reused, so it keeps whatever style the
     * supplier returned when it was built.
     */
    private CultistArmorModel inner;
    private CultistArmorModel outer;

    public CultistArmorExtensions(Supplier<CultistEquipment.Style> style) {
        this.styleSupplier = style;
    }

    @Override
    public Model getGenericArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        var style = styleSupplier.get();
        if (style == CultistEquipment.Style.BOOTS) {
            return original;
        }

        boolean outerLayer = slot == EquipmentSlot.CHEST;
        if (outerLayer && outer == null) {
            outer = new CultistArmorModel(style, true);
        }
        if (!outerLayer && inner == null) {
            inner = new CultistArmorModel(style, false);
        }

        var model = outerLayer ? outer : inner;
        model.prepare(entity, slot, original);
        return model;
    }
}
