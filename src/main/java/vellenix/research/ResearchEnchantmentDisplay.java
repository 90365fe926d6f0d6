/*
 * Works out what an enchanting page shows: a level that cycles with the clock, experience and
 * aspect costs scaled by that level, and a modern translation key for a legacy enchantment name.
 */
package vellenix.research;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResearchEnchantmentDisplay {
  public record Cost(int level, int experienceLevels, Map<String, Integer> aspects) {}

  /**
   * Maps legacy short enchantment names to the vanilla ids that follow the enchantment.minecraft.
   * prefix.
   */
  private static final Map<String, String> VANILLA =
      Map.ofEntries(
          Map.entry("protect.all", "protection"),
          Map.entry("protect.fire", "fire_protection"),
          Map.entry("protect.fall", "feather_falling"),
          Map.entry("protect.explosion", "blast_protection"),
          Map.entry("protect.projectile", "projectile_protection"),
          Map.entry("oxygen", "respiration"),
          Map.entry("waterWorker", "aqua_affinity"),
          Map.entry("thorns", "thorns"),
          Map.entry("damage.all", "sharpness"),
          Map.entry("damage.undead", "smite"),
          Map.entry("damage.arthropods", "bane_of_arthropods"),
          Map.entry("knockback", "knockback"),
          Map.entry("fire", "fire_aspect"),
          Map.entry("lootBonus", "looting"),
          Map.entry("digging", "efficiency"),
          Map.entry("untouching", "silk_touch"),
          Map.entry("durability", "unbreaking"),
          Map.entry("lootBonusDigger", "fortune"),
          Map.entry("arrowDamage", "power"),
          Map.entry("arrowKnockback", "punch"),
          Map.entry("arrowFire", "flame"),
          Map.entry("arrowInfinite", "infinity"));

  private ResearchEnchantmentDisplay() {}

  public static Cost cost(ResearchPageRecipes.Enchanting recipe, long milliseconds) {
    if (recipe.maxLevel() < 1) throw new IllegalArgumentException("Invalid enchantment maximum level");
    // Advances once per second and wraps around: with maxLevel 3 and 7500 ms, 7 mod 3 is 1, giving
    // level 2; floorMod keeps negative times within 1..maxLevel.
    var level = 1 + Math.floorMod(milliseconds / 1000, recipe.maxLevel());
    var costs = new LinkedHashMap<String, Integer>();
    recipe.aspects()
        .forEach(
            (tag, amount) -> costs.put(tag, Math.multiplyExact(amount, level)));
    return new Cost(
        level,
        Math.multiplyExact(recipe.baseXp(), level),
        ResearchPage.ordered(costs));
  }

  /**
   * Example: enchantment.untouching becomes enchantment.minecraft.silk_touch; a name not in the
   * table is returned unchanged, prefix included.
   */
  public static String nameKey(String legacy) {
    var shortName = legacy.startsWith("enchantment.") ? legacy.substring("enchantment.".length()) : legacy;
    var modern = VANILLA.get(shortName);
    return modern == null ? legacy : "enchantment.minecraft." + modern;
  }
}
