/*
 * Holds one row of data per thaumium armor slot: the vanilla slot type, item path, texture name,
 * legacy name, durability, defense and crafting pattern rows. ThaumiumArmorMaterial reads
 * durability and defense through from(), and ThaumiumArmorItem takes its slot type from type().
 */
package vellenix.content;

import java.util.List;

import net.minecraft.world.item.ArmorItem;

public enum ThaumiumArmorType
{
  /**
   * Strings after defense are the pattern rows: two for helmet and boots, three for chestplate and
   * leggings.
   */
  HELMET(ArmorItem.Type.HELMET, "thaumium_helmet", "thaumiumhelm", "ItemHelmetThaumium", 275, 2, "III", "I I"),
  CHESTPLATE(ArmorItem.Type.CHESTPLATE, "thaumium_chestplate", "thaumiumchest", "ItemChestplateThaumium", 400, 6, "I I", "III", "III"),
  LEGGINGS(ArmorItem.Type.LEGGINGS, "thaumium_leggings", "thaumiumlegs", "ItemLeggingsThaumium", 375, 5, "III", "I I", "I I"),
  BOOTS(ArmorItem.Type.BOOTS, "thaumium_boots", "thaumiumboots", "ItemBootsThaumium", 325, 2, "I I", "I I");

  private final ArmorItem.Type type;
  private final String path;
  private final String texture;
  private final String legacyName;
  private final int durability;
  private final int defense;
  private final List<String> pattern;

  ThaumiumArmorType(final ArmorItem.Type type, final String path, final String texture, final String legacyName,
                    final int durability, final int defense, final String... pattern)
  {
    this.type = type;
    this.path = path;
    this.texture = texture;
    this.legacyName = legacyName;
    this.durability = durability;
    this.defense = defense;
    // List.of copies the rows into an unmodifiable list and rejects null rows.
    this.pattern = List.of(pattern);
  }

  public ArmorItem.Type type()
  {
    return type;
  }

  public String path()
  {
    return path;
  }

  public String texture()
  {
    return texture;
  }

  public String legacyName()
  {
    return legacyName;
  }

  public int durability()
  {
    return durability;
  }

  public int defense()
  {
    return defense;
  }

  public List<String> pattern()
  {
    return pattern;
  }

  /**
   * Maps each vanilla slot to its row one to one, so from(x).type() returns x.
   */
  public static ThaumiumArmorType from(final ArmorItem.Type type)
  {
    return switch (type)
    {
      case HELMET -> HELMET;
      case CHESTPLATE -> CHESTPLATE;
      case LEGGINGS -> LEGGINGS;
      case BOOTS -> BOOTS;
    };
  }
}
