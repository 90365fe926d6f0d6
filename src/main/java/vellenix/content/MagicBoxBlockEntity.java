/*
 * Stores a variable-length list of stacks as a container whose slot indices are positions in a
 * compact list, so removing or emptying an entry shifts every later entry down. All item access
 * goes through inventory(), which forwards to the box at the stored master position when that box
 * is loaded and live, so boxes pointing at one master share its list. The slot count comes from a
 * flood-fill count of touching boxes, and each change reported through m_6596_ re-runs a
 * bubble-style sort whose mode comes from NBT. Loading from NBT resets the link count, so the next
 * tick rescans.
 */
package vellenix.content;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.item.LegacyItemMappings;
import vellenix.aspect.recipe.RecipeAspectData;

public class MagicBoxBlockEntity extends BaseContainerBlockEntity {
    /**
     * Kept gap-free: emptied entries are removed rather than stored as empty stacks, and a box
     * reads this list only while it is its own inventory.
     */
    private final List<ItemStack> contents = new ArrayList<>();
    /**
     * Read from w_x/w_y/w_z on load; null when w_x is absent.
     */
    private BlockPos master;
    /**
     * Only read from and written back to NBT; inventory() never consults it, so a master in
     * another dimension is looked up by position in this level.
     */
    private int masterDimension;
    /**
     * -1 means not yet scanned; otherwise it holds the number of touching boxes refreshLinks
     * found, and m_6643_ reads the delegate's value.
     */
    private int linked = -1;
    /**
     * Sort mode from the sort byte: 0 ascending, 1 descending, 2 ascending with a namespace prefix
     * on the left key, 3 or above only merges, and any negative value disables sorting.
     */
    private int sorting = -1;

    public MagicBoxBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.MAGIC_BOX_ENTITY.get(), pos, state);
    }

    /**
     * Delegates only while master is set, that position passes m_46805_, and the entity there is a
     * MagicBoxBlockEntity that is not removed; otherwise it falls back to this box. Delegation is
     * one level deep: the master's own master is not followed.
     */
    private MagicBoxBlockEntity inventory() {
        if (master != null && f_58857_ != null && f_58857_.m_46805_(master)
                && f_58857_.m_7702_(master) instanceof MagicBoxBlockEntity box && !box.m_58901_()) {
            return box;
        }
        return this;
    }

    private List<ItemStack> items() {
        return inventory().contents;
    }

    @Override
    public int m_6643_() {
        // 27 slots per found box plus 27 more: a lone box scans linked = 0 for 27 slots, two
        // touching boxes scan 2 for 81, and an unscanned box (-1) reports 0.
        return 27 * (inventory().linked + 1);
    }

    @Override
    public boolean m_7983_() {
        return items().stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        var list = items();
        // Out-of-range slots, including any past the current entry count, read as the shared empty
        // stack.
        return slot >= 0 && slot < list.size() ? list.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        if (slot < 0 || amount <= 0 || slot >= items().size()) return ItemStack.f_41583_;
        var stack = items().get(slot);
        // m_41620_ splits up to amount off the stored stack; if that empties it, the entry is
        // dropped and later entries move down one slot.
        var removed = stack.m_41620_(amount);
        if (stack.m_41619_()) items().remove(slot);
        // Marks the delegate, which also re-sorts the shared list.
        inventory().m_6596_();
        return removed;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        // Takes the whole entry out and shifts later entries down; it does not call m_6596_, so no
        // sort runs.
        return slot >= 0 && slot < items().size() ? items().remove(slot) : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0) return;
        var list = items();
        // An empty stack deletes the entry at slot, shifting later ones, instead of storing a
        // placeholder.
        if (!stack.m_41619_()) {
            // The count is capped at 64 on the passed stack itself before it is stored.
            stack.m_41764_(Math.min(64, stack.m_41613_()));
            // A slot at or past the end appends, so writing slot 80 into an empty list stores at
            // index 0.
            if (slot >= list.size()) list.add(stack);
            else list.set(slot, stack);
        } else if (slot < list.size()) list.remove(slot);
        inventory().m_6596_();
    }

    @Override
    public void m_6211_() {
        items().clear();
        inventory().m_6596_();
    }

    @Override
    public boolean m_6542_(Player player) {
        // Access needs this entity still live and still the block entity at its own position, so a
        // menu kept open after the block is broken loses access; the player must also be within
        // the distance bound of the block centre.
        return !m_58901_() && f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
                && player.m_20238_(f_58858_.m_252807_()) <= 64;
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("block.thaumcraft.magic_box");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory player) {
        return new MagicBoxMenu(id, player, this);
    }

    public void tick() {
        // Scans once per load: afterwards linked is non-negative, so new neighbours count only
        // after refreshLinks or a reload. Boxes delegating to a master never scan.
        if (inventory() == this && linked < 0) refreshLinks();
    }

    public void refreshLinks() {
        if (f_58857_ == null || inventory() != this) return;
        // The start is not pre-marked, so it is counted only when reached back from a neighbour: a
        // lone box finds 0, two touching boxes find each other for 2.
        var visited = new LinkedHashSet<BlockPos>();
        var stack = new ArrayDeque<BlockPos>();
        stack.push(f_58858_);
        // Stops at 1024 positions to cap the work on large clusters.
        while (!stack.isEmpty() && visited.size() < 1024) {
            BlockPos current = stack.pop();
            for (Direction direction : Direction.values()) {
                BlockPos next = current.m_121945_(direction);
                if (visited.size() < 1024 && f_58857_.m_46805_(next)
                        && f_58857_.m_7702_(next) instanceof MagicBoxBlockEntity && visited.add(next)) stack.push(next);
            }
        }
        linked = visited.size();
    }

    @Override
    public void m_6596_() {
        super.m_6596_();
        sort();
    }

    private String nameKey(ItemStack stack) {
        // Display name plus the tag's hash when a tag exists, so equally named stacks with
        // different tags get different keys.
        return stack.m_41786_().getString() + (stack.m_41782_() ? Integer.toString(stack.m_41783_().hashCode()) : "");
    }

    private String namespace(ItemStack stack) {
        RecipeAspectData.Key key = LegacyItemMappings.identity().recipeKey(
                ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString());
        // Uses the namespace part of the mapped recipe key's item when LegacyItemMappings has one,
        // otherwise the namespace of the item's registry key.
        return key == null ? ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135827_()
                : key.item().split(":", 2)[0];
    }

    private void sort() {
        // No sorting without a level, when f_46443_ is true, or when the mode is negative.
        if (f_58857_ == null || f_58857_.f_46443_ || sorting < 0) return;
        var list = items();
        List<CompoundTag> fingerprint = null;
        long expected = 1, comparisons = 0;
        for (boolean sorted = false; !sorted; ) {
            // Mode 2 can cycle; a repeated state is detected against checkpoints taken at doubling intervals.
            if (sorting == 2) {
                var current = list.stream().map(stack -> stack.m_41739_(new CompoundTag())).toList();
                if (current.equals(fingerprint)) return;
                if (fingerprint == null || comparisons == expected) {
                    fingerprint = current;
                    // The checkpoint is replaced after passes 1, 3, 7, 15 and so on; min() keeps
                    // the doubling from overflowing.
                    expected = Math.min(Long.MAX_VALUE >> 1, expected) * 2;
                    comparisons = 0;
                }
                comparisons++;
            }
            sorted = true;
            for (int index = 0; index + 1 < list.size(); index++) {
                var first = list.get(index);
                var second = list.get(index + 1);
                String left = nameKey(first), right = nameKey(second);
                // Only the left key gets the two namespaces prepended, so the comparison is not
                // symmetric: when the prefix sorts after both names, each order compares greater,
                // the pair swaps every pass, and only the checkpoint match ends the loop.
                if (sorting == 2) left = namespace(first) + namespace(second) + left;
                int comparison = left.compareToIgnoreCase(right);
                boolean swap = ((sorting == 0 || sorting == 2) && comparison > 0)
                        || (sorting == 1 && comparison < 0);
                // Each pair overwrites sorted, so only the last pair's comparison, plus any merge,
                // decides whether another pass runs: C,B,A,D in mode 0 becomes B,A,C,D in one pass
                // and stops because C precedes D.
                sorted = !swap;
                if (swap) {
                    list.set(index, second);
                    list.set(index + 1, first);
                    // Re-read after the swap so the merge below fills the stack now at index.
                    first = list.get(index);
                    second = list.get(index + 1);
                }
                // Matching stacks merge forward up to the m_41741_ limit: 40 and 30 with a limit
                // of 64 move 24, giving 64 and 6.
                if (first.m_41613_() < first.m_41741_() && ItemStack.m_150942_(first, second)) {
                    int moved = Math.min(first.m_41741_() - first.m_41613_(), second.m_41613_());
                    first.m_41769_(moved);
                    second.m_41774_(moved);
                    sorted = false;
                    if (second.m_41619_()) {
                        list.remove(index + 1);
                        // The list just shrank, so the pass restarts; sorted is already false.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        sorting = tag.m_128445_("sort");
        master = tag.m_128441_("w_x")
                ? new BlockPos(tag.m_128451_("w_x"), tag.m_128451_("w_y"), tag.m_128451_("w_z")) : null;
        masterDimension = tag.m_128451_("w_d");
        // Reset so the next tick rescans neighbours.
        linked = -1;
        // Cleared first, so a tag with an empty Items list empties this box; empty decoded stacks
        // are skipped to keep the list gap-free.
        contents.clear();
        var list = tag.m_128437_("Items", 10);
        for (int index = 0; index < list.size(); index++) {
            var item = ItemStack.m_41712_(list.m_128728_(index));
            if (!item.m_41619_()) contents.add(item);
        }
        // Applies the newly loaded mode; an entity without a level returns from sort at once.
        sort();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128344_("sort", (byte) sorting);
        // Master fields are written only when a master exists, matching load, which checks for
        // w_x.
        if (master != null) {
            tag.m_128405_("w_x", master.m_123341_());
            tag.m_128405_("w_y", master.m_123342_());
            tag.m_128405_("w_z", master.m_123343_());
            tag.m_128405_("w_d", masterDimension);
        }
        var list = new ListTag();
        // Saves this box's own list, not the delegate's.
        for (ItemStack stack : contents) if (!stack.m_41619_()) list.add(stack.m_41739_(new CompoundTag()));
        tag.m_128365_("Items", list);
    }

    @Override
    public boolean m_7531_(int id, int value) {
        // Ids 1 and 2 are accepted here without reaching the superclass; other ids fall through to
        // it.
        return id == 1 || id == 2 || super.m_7531_(id, value);
    }
}
