/*
 * Defines a thaumium armor piece from a ThaumiumArmorType slot and the shared thaumium material,
 * always shown as uncommon.
 */
package vellenix.content;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

public class ThaumiumArmorItem extends ArmorItem implements RepairableItem, RunicGear
{
  public ThaumiumArmorItem(final ThaumiumArmorType type)
  {
    super(ThaumiumArmorMaterial.INSTANCE, type.type(), new Properties().rarity(Rarity.UNCOMMON));
  }

  @Override
  public Rarity getRarity(final ItemStack stack)
  {
    return Rarity.UNCOMMON;
  }

  @Override
  public String getArmorTexture(final ItemStack stack, final Entity entity, final EquipmentSlot slot, final String layer)
  {
    // Leggings use the second texture file and every other slot the first.
    return "thaumcraft:textures/models/thaumium_" + (getType() == Type.LEGGINGS ? "2" : "1") + ".png";
  }
}
