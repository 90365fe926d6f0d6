/*
 * Handles a server-side request to lay out an infusion from a player's inventory. After player,
 * item and recipe checks, it needs exactly one infusion matrix within 5 blocks, and it empties
 * every pedestal back to the player. Then, for each slot holding the requested center item, it
 * tries to match each recipe component to a distinct inventory item. The first slot that matches
 * has its center and component items moved onto the pedestals, and a status message reports each
 * outcome.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class InfusionQuickPlacement {
  private static void message(ServerPlayer player, String key) {
    player.m_5661_(Component.m_237115_("thaumcraft.infusion.place." + key), true);
  }

  public static void place(ServerPlayer player, ResourceLocation id, ItemStack requestedCenter) {
    if (player == null) {
      return;
    }
    // Returns silently when the player's open menu is not their own inventory menu.
    if (player.f_36096_ != player.f_36095_) {
      return;
    }
    player.m_6915_();
    if (player.m_5833_() || !player.m_36326_()) {
      message(player, "denied");
      return;
    }
    // An empty requested center, or one with an oversized tag, is refused before any recipe
    // lookup.
    if (requestedCenter.m_41619_()
        || (requestedCenter.m_41782_() && requestedCenter.m_41783_().m_263179_() > 16384)) {
      message(player, "recipe");
      return;
    }

    ServerLevel level = player.m_284548_();
    InfusionRecipe recipe = level.m_7465_().m_44043_(id).filter(InfusionRecipe.class::isInstance)
        .map(InfusionRecipe.class::cast).orElse(null);
    if (recipe == null || !recipe.acceptsCenter(requestedCenter)) {
      message(player, "recipe");
      return;
    }

    ArrayList<InfusionMatrixBlockEntity> matrices = new ArrayList<>();
    for (BlockPos p : BlockPos.m_121940_(player.m_20183_().m_7918_(-5, -5, -5),
        player.m_20183_().m_7918_(5, 5, 5))) {
      // The 11-block cube is trimmed to a radius-5 sphere around the player's exact position,
      // using squared distance 25.
      if (p.m_203193_(player.m_20182_()) <= 25.0 && level.m_46805_(p)
          && level.m_7702_(p) instanceof InfusionMatrixBlockEntity matrix) {
        matrices.add(matrix);
      }
    }
    if (matrices.size() != 1) {
      message(player, matrices.isEmpty() ? "none" : "multiple");
      return;
    }
    InfusionMatrixBlockEntity matrix = matrices.get(0);
    BlockPos origin = matrix.m_58899_();
    if (matrix.crafting() || !matrix.validLocation()) {
      message(player, "busy");
      return;
    }
    List<BlockPos> positions = InfusionLayout.scan(level, origin).pedestals();
    ArrayList<BlockPos> all = new ArrayList<>(positions);
    all.add(origin.m_6625_(2));
    // Every pedestal, including the one two blocks under the matrix, must allow interaction before
    // anything is moved.
    if (all.stream().anyMatch(p -> !level.m_7966_(player, p))) {
      message(player, "denied");
      return;
    }
    for (BlockPos p : all) {
      ArcanePedestalBlockEntity pedestal = (ArcanePedestalBlockEntity) level.m_7702_(p);
      ItemStack old = pedestal.m_8020_(0).m_41777_();
      pedestal.m_6211_();
      // Cleared items go back to the inventory, or are dropped if they do not fit. This happens
      // before any recipe check, so the pedestals stay empty if a later step fails.
      if (!old.m_41619_() && !player.m_150109_().m_36054_(old)) {
        player.m_36176_(old, false);
      }
    }

    Inventory inventory = player.m_150109_();
    for (int centerSlot = 0; centerSlot < inventory.f_35974_.size(); centerSlot++) {
      ItemStack center = inventory.m_8020_(centerSlot);
      if (!ItemStack.m_150942_(center, requestedCenter) || !recipe.acceptsCenter(center)) {
        continue;
      }
      InfusionRecipe.Plan plan;
      try {
        // An exception here, or too many components, ends the whole request, not just this center
        // slot.
        plan = recipe.plan(center);
      } catch (ArithmeticException | IllegalArgumentException invalid) {
        message(player, "recipe");
        return;
      }
      if (plan.components().size() > positions.size()) {
        message(player, "pedestals");
        return;
      }

      // One unit per single item available in the inventory, excluding the center item itself.
      ArrayList<Integer> units = new ArrayList<>();
      for (int slot = 0; slot < inventory.f_35974_.size(); slot++) {
        // Each slot yields at most one unit per component, minus the center item. With 3
        // components, a stack of 64 gives 3 units and a center stack of 1 gives none.
        for (int n = 0; n < Math.min(plan.components().size(),
            inventory.m_8020_(slot).m_41613_() - (slot == centerSlot ? 1 : 0)); n++) {
          units.add(slot);
        }
      }
      int[] owner = new int[units.size()];
      Arrays.fill(owner, -1);
      boolean found = true;
      for (int component = 0; component < plan.components().size(); component++) {
        // Each component gets a fresh seen array and may push earlier components to other units.
        // If any component stays unmatched, the next center slot is tried.
        if (!assign(component, plan.components(), units, owner, new boolean[units.size()], inventory)) {
          found = false;
          break;
        }
      }
      if (!found) {
        continue;
      }

      ArrayList<ItemStack> items = new ArrayList<>(Collections.nCopies(plan.components().size(), ItemStack.f_41583_));
      for (int unit = 0; unit < owner.length; unit++) {
        if (owner[unit] >= 0) {
          // Single-item copies are taken before anything is removed from the inventory.
          items.set(owner[unit], inventory.m_8020_(units.get(unit)).m_255036_(1));
        }
      }
      if (!recipe.m_5818_(new InfusionRecipe.Input(center, items, tag -> true), level)) {
        message(player, "recipe");
        return;
      }

      List<BlockPos> selected = InfusionPlacementOrder.select(origin, positions, items.size(), player.m_6350_());
      List<BlockPos> ordered = InfusionPlacementOrder.counterclockwise(origin, selected);
      ((ArcanePedestalBlockEntity) level.m_7702_(origin.m_6625_(2))).m_6836_(0,
          inventory.m_7407_(centerSlot, 1));
      for (int unit = 0; unit < owner.length; unit++) {
        if (owner[unit] >= 0) {
          inventory.m_7407_(units.get(unit), 1);
        }
      }
      for (int i = 0; i < ordered.size(); i++) {
        // ordered runs counterclockwise from the pick nearest the facing, and components go
        // clockwise from it: with 4 items, the pedestals get components 0, 3, 2 and 1.
        int component = i == 0 ? 0 : items.size() - i;
        ((ArcanePedestalBlockEntity) level.m_7702_(ordered.get(i))).m_6836_(0, items.get(component));
      }
      inventory.m_6596_();
      player.f_36095_.m_38946_();
      matrix.refreshSurroundings();
      message(player, "done");
      return;
    }
    // Reached when no center slot gave a full match.
    player.f_36095_.m_38946_();
    message(player, "materials");
  }

  // Augmenting-path matching of recipe components to inventory units.
  private static boolean assign(int component, List<InfusionIngredient> ingredients, List<Integer> units,
      int[] owner, boolean[] seen, Inventory inventory) {
    for (int unit = 0; unit < units.size(); unit++) {
      if (!seen[unit] && ingredients.get(component).matches(inventory.m_8020_(units.get(unit)))) {
        seen[unit] = true;
        // A unit is taken if it is free, or if its current component can be moved to another
        // unseen unit. seen stops each search from revisiting a unit.
        if (owner[unit] < 0 || assign(owner[unit], ingredients, units, owner, seen, inventory)) {
          owner[unit] = component;
          return true;
        }
      }
    }
    return false;
  }
}
