/*
 * Decides whether an observed item meets a research trigger: a material-tag match is enough, and
 * otherwise item and NBT must agree and metadata must be equal, waived because both sides are
 * damageable, or a wildcard on either side.
 */
package vellenix.research;

import vellenix.aspect.recipe.RecipeAspectData;

public class ResearchItemMatch {
  private ResearchItemMatch() {}

  public static boolean matches(
      ResearchDefinition.Stack trigger,
      RecipeAspectData.Key observed,
      boolean damageable,
      boolean equalNbt,
      boolean matchesMaterialTag) {
    if (matchesMaterialTag) return true;
    if (observed == null || !trigger.key().item().equals(observed.item()) || !equalNbt) return false;
    return trigger.key().metadata() == observed.metadata()
        || trigger.damageable() && damageable
        || trigger.key().metadata() == RecipeAspectData.WILDCARD
        || observed.metadata() == RecipeAspectData.WILDCARD;
  }
}
