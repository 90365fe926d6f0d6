/*
 * Provides the single thaumium armor material, reading per-slot durability and defense from
 * ThaumiumArmorType and repairing with the thaumium material item.
 */
package vellenix.content;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

public enum ThaumiumArmorMaterial implements ArmorMaterial
{
  INSTANCE;

  @Override
  public int getDurabilityForType(final ArmorItem.Type type)
  {
    // Looked up per slot, so a chestplate gets 400 and boots 325.
    return ThaumiumArmorType.from(type).durability();
  }

  @Override
  public int getDefenseForType(final ArmorItem.Type type)
  {
    return ThaumiumArmorType.from(type).defense();
  }

  @Override
  public int getEnchantmentValue()
  {
    // Enchantability is 25 for every piece.
    return 25;
  }

  @Override
  public SoundEvent getEquipSound()
  {
    return SoundEvents.ARMOR_EQUIP_IRON;
  }

  @Override
  public Ingredient getRepairIngredient()
  {
    return Ingredient.of(TCItems.material(MaterialType.THAUMIUM));
  }

  @Override
  public String getName()
  {
    return "thaumcraft:thaumium";
  }

  @Override
  public float getToughness()
  {
    // No toughness or knockback resistance is added.
    return 0.0F;
  }

  @Override
  public float getKnockbackResistance()
  {
    return 0.0F;
  }
}
