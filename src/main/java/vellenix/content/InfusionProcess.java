/*
 * Tracks one infusion craft and advances it one step per cycle call, leaving world effects to a
 * Host callback. start loads a recipe plan. Each cycle checks the center item and rolls for
 * instability. It then drains experience for enchanting plans, then drains essentia one point at a
 * time, then consumes one matching pedestal item per ingredient, and finally hands the output to
 * the host. save and load round-trip the state through NBT, except the item countdown and the
 * delay, which load resets.
 */
package vellenix.content;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

public class InfusionProcess {
  public enum Experience {
    NO_PLAYERS,
    NO_LEVELS,
    DRAINED
  }

  public interface Host {
    boolean centerMatches(ItemStack input);

    void instabilityEvent(int roll);

    void failed();

    Experience drainExperience();

    boolean drainEssentia(Aspect aspect);

    List<ArcanePedestalBlockEntity> pedestals();

    void ingredientStarted(BlockPos source);

    void finish(InfusionOutput output, String playerName);

    void refreshSurroundings();

    void changed();
  }

  private boolean crafting;
  private boolean enchanting;
  private ItemStack input = ItemStack.f_41583_;
  private InfusionOutput output = InfusionOutput.item(ItemStack.f_41583_);
  private final List<InfusionIngredient> ingredients = new ArrayList<>();
  private AspectAmounts remaining = new AspectAmounts();
  private AspectAmounts required = new AspectAmounts();
  private int instability;
  private int recipeInstability;
  private int xp;
  private int itemCount;
  private int delay = 10;
  private String player = "";

  public boolean crafting() {
    return crafting;
  }

  public int instability() {
    return instability;
  }

  public void addInstability(int amount) {
    if (crafting) {
      // The sum is widened to long and clamped, so large amounts saturate instead of wrapping;
      // calls are ignored while not crafting.
      instability = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, (long) instability + amount));
    }
  }

  public int recipeInstability() {
    return recipeInstability;
  }

  public int delay() {
    return delay;
  }

  public AspectAmounts remaining() {
    return remaining.copy();
  }

  public AspectAmounts required() {
    return required.copy();
  }

  public void start(InfusionRecipe.Plan plan, ItemStack center, String player, int symmetry) {
    if (crafting || center.m_41619_()) {
      throw new IllegalStateException("Infusion cannot start");
    }
    input = center.m_41777_();
    output = plan.output();
    ingredients.clear();
    ingredients.addAll(plan.components());
    remaining = plan.aspects();
    required = remaining.copy();
    recipeInstability = plan.instability();
    // addExact throws on overflow after the earlier fields were already replaced, with crafting
    // still false.
    instability = Math.addExact(symmetry, recipeInstability);
    enchanting = plan.enchanting();
    xp = plan.xp();
    if (!enchanting) {
      this.player = player;
    }
    crafting = true;
  }

  public void cycle(RandomSource random, Host host) {
    if (!crafting) {
      return;
    }
    boolean validCenter = host.centerMatches(input.m_41777_());
    // nextInt(500) returns 0 to 499, so instability 25 triggers with chance 26/500 per cycle. With
    // a valid center, the event uses up the whole cycle.
    if (!validCenter || (instability > 0 && random.m_188503_(500) <= instability)) {
      host.instabilityEvent(random.m_188503_(21));
      if (validCenter) {
        return;
      }
    }
    // Only an invalid center reaches this point; the craft stops and the remaining essentia is
    // cleared.
    if (!validCenter) {
      crafting = false;
      instability = 0;
      remaining = new AspectAmounts();
      host.failed();
      host.changed();
      return;
    }
    // Every enchanting cycle with xp left ends here. NO_PLAYERS does nothing, and NO_LEVELS has a
    // one-in-three chance to add an essentia point and maybe instability.
    if (enchanting && xp > 0) {
      Experience result = host.drainExperience();
      if (result == Experience.DRAINED) {
        xp--;
        delay = 20;
        host.changed();
      } else if (result == Experience.NO_LEVELS && !remaining.isEmpty() && random.m_188503_(3) == 0) {
        addMissingAspect(random);
        increaseInstability(random, 50, 2);
        host.changed();
      }
      return;
    }
    if (enchanting && xp == 0) {
      delay = 10;
    }
    if (remaining.total() > 0L) {
      // An aspect that cannot be drained adds instability; the remaining ones are still tried.
      for (Aspect aspect : remaining.aspects()) {
        if (remaining.amount(aspect) <= 0) continue;
        // A successful drain ends the cycle, so at most one point is drained per call; aspects at
        // zero or below are skipped.
        if (host.drainEssentia(aspect)) {
          remaining.reduce(aspect, 1);
          host.changed();
          return;
        } else {
          increaseInstability(random, 100, 3);
          host.changed();
        }
      }
      // Reached only when no aspect with a positive amount could be drained.
      host.refreshSurroundings();
      return;
    }
    if (!ingredients.isEmpty()) {
      for (int i = 0; i < ingredients.size(); i++) {
        InfusionIngredient required = ingredients.get(i);
        for (ArcanePedestalBlockEntity pedestal : host.pedestals()) {
          if (pedestal != null && !pedestal.m_58901_() && required.matches(pedestal.m_8020_(0))) {
            // The first match sets itemCount to 5 and notifies the host. The next five matching
            // cycles see 5, 4, 3, 2 and 1, and only the one that sees 1 consumes the item, so each
            // ingredient takes six cycles. itemCount is not tied to one pedestal or ingredient.
            if (itemCount == 0) {
              itemCount = 5;
              host.ingredientStarted(pedestal.m_58899_());
            } else if (itemCount-- <= 1) {
              ItemStack inserted = pedestal.m_8020_(0);
              ItemStack remainderItem = inserted.hasCraftingRemainingItem()
                  ? inserted.getCraftingRemainingItem() : ItemStack.f_41583_;
              pedestal.m_6836_(0, remainderItem);
              ingredients.remove(i);
            }
            host.changed();
            return;
          }
        }
        // For an ingredient with no matching pedestal, nextInt(1 + i) is 0 with chance 1/(1+i).
        // That is certain for the first ingredient and one in two for the second.
        if (!remaining.isEmpty() && random.m_188503_(1 + i) == 0) {
          addMissingAspect(random);
          increaseInstability(random, 50, 2);
          host.changed();
        }
      }
      return;
    }
    crafting = false;
    instability = 0;
    InfusionOutput done = output;
    // The stored output is reset before the host receives the finished one.
    output = InfusionOutput.item(ItemStack.f_41583_);
    host.finish(done, player);
    remaining = new AspectAmounts();
    host.changed();
  }

  private void addMissingAspect(RandomSource random) {
    List<Aspect> aspects = remaining.aspects();
    // Callers check first that remaining is non-empty. The pick is uniform over its aspects, and
    // an amount stops growing at Integer.MAX_VALUE.
    Aspect aspect = aspects.get(random.m_188503_(aspects.size()));
    if (remaining.amount(aspect) < Integer.MAX_VALUE) {
      remaining.add(aspect, 1);
    }
  }

  private void increaseInstability(RandomSource random, int base, int multiplier) {
    // The bound is base minus recipe instability times multiplier, kept within [1,
    // Integer.MAX_VALUE]. Base 100, multiplier 3 and recipe instability 10 give a 1 in 70 chance;
    // recipe instability 33 or more gives bound 1, a certain step.
    int bound = (int) Math.max(1L, Math.min(Integer.MAX_VALUE, base - (long) recipeInstability * multiplier));
    if (random.m_188503_(bound) == 0 && instability < Integer.MAX_VALUE) {
      instability++;
    }
    // The cap of 25 also pulls down a higher value set by start or addInstability.
    if (instability > 25) {
      instability = 25;
    }
  }

  public CompoundTag save() {
    CompoundTag tag = new CompoundTag();
    tag.m_128379_("Crafting", crafting);
    tag.m_128379_("Enchanting", enchanting);
    tag.m_128365_("Input", input.m_41739_(new CompoundTag()));
    CompoundTag outputTag = output.save();
    // An enchanting output saved with an enchantment but no level list is replaced by the
    // unchanged output.
    if (enchanting && outputTag.m_128441_("Enchantment") && !outputTag.m_128441_("EnchantmentLevels")) {
      outputTag = InfusionOutput.unchanged().save();
    }
    tag.m_128365_("Output", outputTag);
    ListTag list = new ListTag();
    for (InfusionIngredient ingredient : ingredients) {
      list.add(StringTag.m_129297_(ingredient.definition().toString()));
    }
    tag.m_128365_("Ingredients", list);
    AspectNbt.write(tag, remaining);
    CompoundTag cost = new CompoundTag();
    AspectNbt.write(cost, required);
    tag.m_128365_("RecipeCost", cost);
    tag.m_128405_("Instability", instability);
    tag.m_128405_("RecipeInstability", recipeInstability);
    tag.m_128405_("Experience", xp);
    tag.m_128359_("Player", player);
    return tag;
  }

  public void load(CompoundTag tag) {
    crafting = false;
    ingredients.clear();
    remaining = new AspectAmounts();
    required = new AspectAmounts();
    itemCount = 0;
    delay = 10;
    input = ItemStack.m_41712_(tag.m_128469_("Input"));
    output = InfusionOutput.load(tag.m_128469_("Output"));
    enchanting = tag.m_128471_("Enchanting");
    instability = tag.m_128451_("Instability");
    recipeInstability = tag.m_128451_("RecipeInstability");
    xp = Math.max(0, tag.m_128451_("Experience"));
    player = tag.m_128461_("Player");
    try {
      // Type 8 selects string tags, matching the StringTag entries written by save, each holding
      // JSON text.
      ListTag list = tag.m_128437_("Ingredients", 8);
      for (int i = 0; i < list.size(); i++) {
        ingredients.add(new InfusionIngredient(JsonParser.parseString(list.m_128778_(i)).getAsJsonObject()));
      }
      remaining = AspectNbt.read(tag, TCAspects.catalog()).amounts();
      // Tags without RecipeCost use a copy of remaining as the cost.
      required = tag.m_128425_("RecipeCost", 10)
          ? AspectNbt.read(tag.m_128469_("RecipeCost"), TCAspects.catalog()).amounts() : remaining.copy();
      for (Aspect aspect : remaining.aspects()) {
        if (remaining.amount(aspect) < 0) {
          remaining.remove(aspect);
        }
      }
      // A craft resumes only when its saved flag is set and the center item is non-empty.
      crafting = tag.m_128471_("Crafting") && !input.m_41619_();
    } catch (RuntimeException malformed) {
      ingredients.clear();
      remaining = new AspectAmounts();
      crafting = false;
    }
  }
}
