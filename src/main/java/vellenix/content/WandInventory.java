/*
 * Finds vis to pay a player's costs. consume offers the costs first to worn items whose item
 * implements VisAmulet, then to casting wands in the inventory, and stops at the first that
 * accepts. discount turns the player's attribute values into a cost multiplier.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;

import top.theillusivec4.curios.api.CuriosApi;

public class WandInventory {
    private WandInventory() {}
    public interface VisAmulet {boolean consumeVis(ItemStack stack, Player player, Map<Aspect, Integer> costs, boolean execute);}
    public static List<ItemStack> wornBaubles(Player player) {
        var stacks = new ArrayList<ItemStack>();
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> {
            // Two ring slots, one necklace and one belt slot are taken into account
            for (var type : List.of("necklace", "ring", "belt"))
                inventory.getStacksHandler(type).ifPresent(handler -> {
                    var dynamic = handler.getStacks();
                    int slots = type.equals("ring") ? 2 : 1;
                    // Math.min caps the count at the slots the handler really has, so a player
                    // with one ring slot yields one ring entry; stacks are added as stored, empty
                    // ones included.
                    for (int i = 0; i < Math.min(slots, dynamic.getSlots()); i++) stacks.add(dynamic.getStackInSlot(i));
                });
        });
        return stacks;
    }
    public static float discount(Player player, Aspect discountAspect) {
        if (player == null) return 0;
        double amount = player.m_21133_(TCAttributes.VIS_COST.get());
        var aspect = discountAspect == null ? null : TCAttributes.ASPECT_COSTS.get(discountAspect.tag());
        if (aspect != null) amount += player.m_21133_(aspect.get());
        // With no player the result is 0. Example: a general value of 0.1 plus 0.05 for the aspect
        // gives 1 - 0.15 = 0.85.
        return (float) (1.0 - amount);
    }
    public static boolean consume(Player player, Map<Aspect, Integer> costs) {
        if (player.m_9236_().f_46443_) return false;
        for (var stack : wornBaubles(player)) if (stack.m_41720_() instanceof VisAmulet item && item.consumeVis(stack, player, costs, true)) return true;
        var items = player.m_150109_().f_35974_;
        // The inventory is walked from its last slot to its first. Each wand gets the whole cost
        // map, and the first that reports success ends the search.
        for (int i = items.size() - 1; i >= 0; i--) {
            var stack = items.get(i);
            if (stack.m_41720_() instanceof CastingWandItem wand && wand.consumeForPlayer(stack, player, costs, false, true, true)) return true;
        }
        return false;
    }
}
