/*
 * Lists the five thaumium tools with item path, texture name, legacy name, a bonus name and
 * crafting pattern rows. bonusAmount gives the size of that bonus: 4 for every tool except the
 * sword, which takes its value from LegacySwordRules.weaponAspect(2.0F).
 */
package vellenix.content;

import java.util.List;

public enum ThaumiumToolType
{
  PICKAXE("thaumium_pickaxe", "thaumiumpick", "ItemPickThaumium", "perfodio", "III", " S ", " S "),
  /**
   * Axe and shovel share the same bonus name.
   */
  AXE("thaumium_axe", "thaumiumaxe", "ItemAxeThaumium", "instrumentum", "II", "SI", "S "),
  SHOVEL("thaumium_shovel", "thaumiumshovel", "ItemShovelThaumium", "instrumentum", "I", "S", "S"),
  HOE("thaumium_hoe", "thaumiumhoe", "ItemHoeThaumium", "meto", "II", "S ", "S "),
  SWORD("thaumium_sword", "thaumiumsword", "ItemSwordThaumium", "telum", "I", "I", "S");

  private final String path;
  private final String texture;
  private final String legacyName;
  private final String bonus;
  private final List<String> pattern;

  ThaumiumToolType(final String path, final String texture, final String legacyName, final String bonus, final String... pattern)
  {
    this.path = path;
    this.texture = texture;
    this.legacyName = legacyName;
    this.bonus = bonus;
    // List.of copies the rows into an unmodifiable list.
    this.pattern = List.of(pattern);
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

  public String bonus()
  {
    return bonus;
  }

  public int bonusAmount()
  {
    return this == SWORD ? LegacySwordRules.weaponAspect(2.0F) : 4;
  }

  public List<String> pattern()
  {
    return pattern;
  }
}
