/*
 * Turns infusion page content into a recipe definition and finds the item shown as its result. A
 * page either references a stored recipe or carries a runic example. An output is either an item
 * or a named property added to the input item.
 */
package vellenix.research;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

public class ResearchInfusionDisplay {
  private ResearchInfusionDisplay() {}

  public static ResearchPageRecipes.Infusion definition(
      ResearchPage.Recipe recipe, ResearchPageRecipes recipes) {
    // Only the first key of a reference is looked up.
    if (recipe instanceof ResearchPage.Reference reference
        && recipes.require(reference.keys().get(0)).definition()
            instanceof ResearchPageRecipes.Infusion infusion) return infusion;
    if (recipe instanceof ResearchPage.RunicExample example)
      return new ResearchPageRecipes.Infusion(
          example.research(),
          new ResearchPage.Item(example.input()),
          new ResearchPage.Item(example.output()),
          example.ingredients(),
          example.aspects(),
          example.instability());
    throw new IllegalArgumentException("Missing infusion page definition");
  }

  public static ResearchPage.Item output(ResearchPageRecipes.Infusion infusion) {
    if (infusion.output() instanceof ResearchPage.Item item) return item;
    // A property output is a two-element sequence, a string name then an NBT value; the result is
    // the input stack with that property in its tag, or in a new tag when the stack has none.
    if (infusion.input() instanceof ResearchPage.Item input
        && infusion.output() instanceof ResearchPage.Sequence change
        && change.elements().size() == 2
        && change.elements().get(0) instanceof ResearchPage.Literal key
        && key.value() instanceof String name
        && change.elements().get(1)
            instanceof ResearchPage.Nbt value) {
      var stack = input.stack();
      var tag = stack.tag().orElseGet(CompoundTag::new);
      // The value text is wrapped as the only entry of a compound so it can be parsed, and the
      // entry under value is then taken back out.
      var property = LegacyStackNbt.read("{value:" + value.value() + "}").m_128423_("value");
      if (property == null) throw new IllegalArgumentException("Missing infusion property value");
      tag.m_128365_(name, property.m_6426_());
      return new ResearchPage.Item(
          new ResearchDefinition.Stack(
              stack.key(), stack.count(), stack.damageable(), Optional.of(tag.toString()), stack.ore()));
    }
    throw new IllegalArgumentException("Invalid infusion property output");
  }
}
