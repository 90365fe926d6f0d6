/*
 * Models a 32-slot smelting queue that finishes at most one item per countdown, and leaves
 * recipes, fuel and output to a Host callback. insert drops an incoming stack into the first slot
 * that can take all of it. tick then runs the timer: on an idle tick it starts a cycle when any
 * slot is smeltable, and on the tick the timer reaches zero it smelts the first smeltable slot.
 * speedyTime shortens cycles while it lasts and is refilled by addFireEssentia or by the host's
 * fire-vis drain.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/** Movement and timing model of the 32-slot infernal furnace queue. */
public class InfernalFurnaceProcess {
    public record Smelting(ItemStack output, float experience) {}

    public interface Host {
        Optional<Smelting> recipe(ItemStack input);

        int bellows();

        /**
         * tick calls this only once speedyTime has run out, and the result becomes the new
         * speedyTime, so returning 0 leaves the furnace at normal speed.
         */
        int drainFireVis(int amount);

        void eject(Smelting smelting, ItemStack input);

        void destroyedInput();

        void smelted();

        void changed();
    }

    private final NonNullList<ItemStack> inventory = NonNullList.m_122780_(32, ItemStack.f_41583_);
    private int cookTime;
    /**
     * Length of the current cycle, used as an upper bound on cookTime; 0 means not yet computed,
     * as right after load.
     */
    private int maxCookTime;
    private int speedyTime;

    public int cookTime() { return cookTime; }
    public int maxCookTime() { return maxCookTime; }
    public int speedyTime() { return speedyTime; }
    public ItemStack item(int slot) { return inventory.get(slot).m_41777_(); }
    public int size() { return inventory.size(); }

    /**
     * Ticks per cycle, with bellows clamped to 0..3: normal speed with no bellows gives 140, and
     * speedy with three bellows gives 80 - 60 = 20.
     */
    public static int duration(boolean speedy, int bellows) {
        return (speedy ? 80 : 140) - 20 * Math.min(3, Math.max(0, bellows));
    }

    public void addFireEssentia(Host host) {
        speedyTime += 600;
        host.changed();
    }

    public boolean insert(ItemStack stack, Host host) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < inventory.size(); i++) {
            ItemStack held = inventory.get(i);
            // Slots are tried in index order, so an earlier free slot wins over a later mergeable
            // one; a merge needs the whole stack to fit under m_41741_, and the long sum keeps the
            // addition from overflowing int.
            if (!held.m_41619_() && ItemStack.m_41656_(held, stack)
                    && held.m_41773_() == stack.m_41773_()
                    && (long) held.m_41613_() + stack.m_41613_() <= stack.m_41741_()) {
                held.m_41769_(stack.m_41613_());
            } else if (held.m_41619_()) {
                ItemStack copy = stack.m_41777_();
                copy.m_41764_(Math.min(64, copy.m_41613_()));
                inventory.set(i, copy);
            } else continue;
            // Inputs without a recipe are destroyed instead of occupying a slot
            if (host.recipe(inventory.get(i)).isEmpty()) {
                inventory.set(i, ItemStack.f_41583_);
                host.destroyedInput();
            }
            // Every merge, placement or destruction reaches this point, so an accepted stack
            // returns true even when nothing of it stays in the queue.
            host.changed();
            return true;
        }
        return false;
    }

    public void tick(Host host) {
        boolean cooking = cookTime > 0;
        int oldCook = cookTime;
        int oldSpeedy = speedyTime;
        if (cooking) cookTime--;
        // speedyTime drains only while cooking, so an idle furnace keeps its stored fast time.
        if (cooking && speedyTime > 0) speedyTime--;
        if (speedyTime <= 0) speedyTime = host.drainFireVis(5);
        if (maxCookTime == 0) maxCookTime = duration(speedyTime > 0, host.bellows());
        // Caps a countdown restored by load when the recomputed duration is shorter, e.g. 139
        // ticks clamped to 20.
        if (cookTime > maxCookTime) cookTime = maxCookTime;
        // Finishing and starting are separate branches, so the next cycle can begin only on a
        // later tick.
        if (cookTime == 0 && cooking) {
            for (int i = 0; i < inventory.size(); i++) {
                ItemStack input = inventory.get(i);
                if (input.m_41619_()) continue;
                Optional<Smelting> smelting = host.recipe(input);
                if (smelting.isPresent()) {
                    host.eject(smelting.get(), input.m_41777_());
                    host.smelted();
                    input.m_41774_(1);
                    if (input.m_41619_()) inventory.set(i, ItemStack.f_41583_);
                    host.changed();
                    break;
                }
            }
        } else if (cookTime == 0) {
            for (ItemStack input : inventory) {
                if (!input.m_41619_() && host.recipe(input).isPresent()) {
                    cookTime = duration(speedyTime > 0, host.bellows());
                    maxCookTime = cookTime;
                    break;
                }
            }
        }
        if (oldCook != cookTime || oldSpeedy != speedyTime) host.changed();
    }

    public void save(CompoundTag tag) {
        tag.m_128376_("CookTime", (short) cookTime);
        tag.m_128376_("SpeedyTime", (short) speedyTime);
        ListTag items = new ListTag();
        for (int i = 0; i < inventory.size(); i++) {
            if (!inventory.get(i).m_41619_()) {
                CompoundTag entry = inventory.get(i).m_41739_(new CompoundTag());
                entry.m_128344_("Slot", (byte) i);
                items.add(entry);
            }
        }
        tag.m_128365_("Items", items);
    }

    public void load(CompoundTag tag) {
        for (int i = 0; i < inventory.size(); i++) inventory.set(i, ItemStack.f_41583_);
        ListTag items = tag.m_128437_("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.m_128728_(i);
            int slot = entry.m_128445_("Slot");
            if (slot >= 0 && slot < inventory.size()) inventory.set(slot, ItemStack.m_41712_(entry));
        }
        cookTime = tag.m_128448_("CookTime");
        speedyTime = tag.m_128448_("SpeedyTime");
        // Recomputed on the next tick
        maxCookTime = 0;
    }
}
