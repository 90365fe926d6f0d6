/*
 * Gathers every selectable focus for a player into a key-sorted map of Sources, getter and setter
 * pairs pointing back at the inventory or pouch slot holding each focus, plus a list of pouches
 * found in Curios slots and the main inventory. change uses that map to swap the focus on a held
 * wand: it picks the requested or next key, empties that source, stores the old focus in the first
 * pouch slot that is empty and accepts it or else in the inventory, and only then attaches the new
 * focus, writing the source back if storing fails. Curios slots are scanned first, so a later
 * inventory focus with the same sorting key replaces the earlier entry.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.wands.FocusStorageRegistry;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Selects wand foci across the player's inventory and focus pouches held in
 * the inventory or Curios slots.
 */
public class FocusSelection {
    private FocusSelection() {
    }

    /**
     * Both functions address the live slot, so a read after other changes sees its current
     * contents rather than a snapshot.
     */
    public record Source(Supplier<ItemStack> get, Consumer<ItemStack> set) {
    }

    public record Available(TreeMap<String, Source> foci, List<ItemStack> pouches) {
    }

    public static Available available(Player player) {
        TreeMap<String, Source> foci = new TreeMap<>();
        ArrayList<ItemStack> pouches = new ArrayList<>();
        // When the player has no Curios inventory this block is skipped and only the main
        // inventory is scanned.
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> {
            for (ICurioStacksHandler handler : inventory.getCurios().values()) {
                IDynamicStackHandler stacks = handler.getStacks();
                for (int slot = 0; slot < stacks.getSlots(); slot++) {
                    ItemStack stack = stacks.getStackInSlot(slot);
                    if (FocusStorageRegistry.find(stack).isPresent()) {
                        collectPouch(stack, foci, pouches);
                    }
                }
            }
        });
        for (int slot = 0; slot < player.m_150109_().f_35974_.size(); slot++) {
            // The loop index is copied into an effectively final local so each lambda keeps its
            // own slot.
            int index = slot;
            ItemStack stack = player.m_150109_().f_35974_.get(slot);
            if (stack.m_41720_() instanceof WandFocusItem focus) {
                foci.put(focus.sortingKey(stack), new Source(
                        () -> player.m_150109_().f_35974_.get(index), next -> player.m_150109_().f_35974_.set(index, next)));
            }
            if (FocusStorageRegistry.find(stack).isPresent()) {
                collectPouch(stack, foci, pouches);
            }
        }
        return new Available(foci, List.copyOf(pouches));
    }

    private static void collectPouch(ItemStack pouch, TreeMap<String, Source> foci, List<ItemStack> pouches) {
        FocusStorageRegistry.Storage storage = FocusStorageRegistry.find(pouch).orElseThrow();
        pouches.add(pouch);
        for (int slot = 0; slot < storage.slots(); slot++) {
            int index = slot;
            ItemStack stack = storage.get(slot);
            // A pouch slot counts only if it holds a single focus and the storage accepts an empty
            // stack there, which is what selecting it will write.
            if (stack.m_41720_() instanceof WandFocusItem focus && stack.m_41613_() == 1
                    && storage.accepts(slot, ItemStack.f_41583_)) {
                foci.put(focus.sortingKey(stack), new Source(() -> storage.get(index),
                        next -> storage.set(index, next.m_41777_())));
            }
        }
    }

    /**
     * Returns true for an empty focus, for a copy placed in the first empty accepting slot across
     * pouches in list order, or when the inventory fallback call reports success; false otherwise.
     */
    private static boolean store(Player player, List<ItemStack> pouches, ItemStack focus) {
        if (focus.m_41619_()) {
            return true;
        }
        for (ItemStack pouch : pouches) {
            FocusStorageRegistry.Storage storage = FocusStorageRegistry.find(pouch).orElse(null);
            if (storage == null) {
                continue;
            }
            for (int slot = 0; slot < storage.slots(); slot++) {
                if (storage.get(slot).m_41619_() && storage.accepts(slot, focus)) {
                    storage.set(slot, focus.m_41777_());
                    return true;
                }
            }
        }
        return player.m_150109_().m_36054_(focus.m_41777_());
    }

    public static void change(ServerPlayer player, InteractionHand hand, String key) {
        // Also returns when the player's open container is not their own menu, so a focus change
        // cannot run while a pouch menu is open.
        if (player == null || !player.m_6084_() || player.m_5833_()
                || player.f_36096_ != player.f_36095_) {
            return;
        }
        ItemStack wand = player.m_21120_(hand);
        if (!(wand.m_41720_() instanceof CastingWandItem casting) || casting.isSceptre(wand)) {
            return;
        }
        Available available = available(player);
        ItemStack old = WandFocusItem.attached(wand);
        // On REMOVE or when no foci are available the attached focus is only detached; with
        // nothing attached or no room to store it, the method returns before any sound or update
        // call.
        if (key.equals("REMOVE") || available.foci.isEmpty()) {
            if (!old.m_41619_() && store(player, available.pouches, old)) {
                player.m_5810_();
                WandFocusItem.attach(wand, ItemStack.f_41583_);
                player.m_9236_().m_6269_(null, player, TCSounds.CAMERA_TICKS.get(), SoundSource.PLAYERS, 0.3F, 0.9F);
            } else {
                return;
            }
        } else {
            // Exact key, else the next higher key, wrapping to the first: with keys {a, c}, "b"
            // selects c, "c" selects c and "d" wraps to a.
            String selected = available.foci.containsKey(key) ? key : available.foci.higherKey(key);
            if (selected == null) {
                selected = available.foci.firstKey();
            }
            Source source = available.foci.get(selected);
            // The copy is taken before the source is cleared so the rollback below can restore it.
            ItemStack incoming = source.get.get().m_41777_();
            if (!(incoming.m_41720_() instanceof WandFocusItem) || incoming.m_41613_() != 1) {
                return;
            }
            // Clearing first frees that slot, so the old focus may be stored into the very slot it
            // is swapped with; if storing still fails, the copy goes back and the wand is
            // untouched.
            source.set.accept(ItemStack.f_41583_);
            if (!store(player, available.pouches, old)) {
                source.set.accept(incoming);
                return;
            }
            player.m_5810_();
            WandFocusItem.attach(wand, incoming);
            player.m_9236_().m_6269_(null, player, TCSounds.CAMERA_TICKS.get(), SoundSource.PLAYERS, 0.3F, 1.0F);
        }
        // Both the removal and swap paths reach these two calls on the inventory and the open
        // container after the wand changes.
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
    }
}
