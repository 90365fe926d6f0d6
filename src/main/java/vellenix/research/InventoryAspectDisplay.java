/*
 * Builds the aspect icon list shown for an item stack or for the entity a player is targeting,
 * gated on what the player's knowledge has scanned. Unscanned targets yield no icons. Icons are
 * ordered by amount, largest first, and aspects the player does not know become blank Icon("", 0)
 * entries that keep their position. A scanned item with no aspects yields a single "_empty"
 * marker.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.item.ItemStackAspects;

public class InventoryAspectDisplay {
    public record Icon(String tag, int amount) {
    }

    private InventoryAspectDisplay() {
    }

    public static boolean visible(boolean inventoryConfig, boolean shiftDown) {
        // Shown when the config and the shift key differ: config on with shift up shows, config on
        // with shift down hides, and config off with shift down shows.
        return inventoryConfig != shiftDown;
    }

    public static List<Icon> resolveSelf(ServerPlayer player, PlayerKnowledge knowledge) {
        var target = ScanTargetResolver.entity(player).orElse(null);
        // Any missing piece (no target, null knowledge, no identity) or an unscanned target under
        // its own kind gives no icons. Unlike present, there is no "_empty" marker here.
        if (target == null || knowledge == null || target.identity().isEmpty()
                || !knowledge.scanned(target.kind(), target.identity().get())) {
            return List.of();
        }

        var aspects = target.aspects();
        return aspects.aspects().stream()
                .sorted(Comparator.comparingInt(aspects::amount).reversed())
                .map(aspect -> knowledge.knows(aspect)
                        ? new Icon(aspect.tag(), aspects.amount(aspect))
                        : new Icon("", 0))
                .toList();
    }

    public static List<Icon> resolve(ItemStack stack, PlayerKnowledge knowledge) {
        if (stack.m_41619_() || knowledge == null) {
            return List.of();
        }
        // present repeats this scan check; unresolvable aspects arrive there as null and become
        // the "_empty" marker.
        if (!knowledge.scanned(PlayerKnowledge.ScanKind.OBJECT, ScanIdentity.item(stack))) {
            return List.of();
        }
        var result = ItemStackAspects.resolve(stack).orElse(null);
        return present(ScanIdentity.item(stack), result, knowledge);
    }

    public static List<Icon> present(String identity, AspectAmounts result, PlayerKnowledge knowledge) {
        if (knowledge == null || !knowledge.scanned(PlayerKnowledge.ScanKind.OBJECT, identity)) {
            return List.of();
        }
        if (result == null || result.isEmpty()) {
            // The marker separates "scanned but has no aspects" from "not scanned", which returns
            // an empty list.
            return List.of(new Icon("_empty", 0));
        }

        // Sorting a copy leaves the list returned by result.aspects() untouched.
        var aspects = new ArrayList<>(result.aspects());
        aspects.sort(Comparator.comparingInt(result::amount).reversed());
        return aspects.stream()
                .map(aspect -> knowledge.knows(aspect)
                        ? new Icon(aspect.tag(), result.amount(aspect))
                        : new Icon("", 0))
                .toList();
    }

}
