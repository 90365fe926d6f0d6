/*
 * A container menu for the research table, built on the server from a live block entity and on the
 * client from the table position read from the opening buffer; a null table marks the client copy.
 * Both sides add the same slots: ink at 0 and the note at 1, followed by the player's 27 main and
 * 9 hotbar slots. Data slots sync the packed research preferences and one flag per aspect for
 * table bonuses, and both sides must iterate the aspect catalog in the same order. During
 * broadcasts on the server, the menu also widens undersized notes and runs auto-refill at most
 * once per game tick. Menu buttons trigger a duplicate, a random action or a preference change,
 * and preference changes are saved into the player's knowledge.
 */
package vellenix.content;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.compat.AutoResearchCompat;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchNote;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ResearchNotes;
import vellenix.research.ResearchPreferences;
import vellenix.research.ResearchTableAccess;

public class ResearchTableMenu extends AbstractContainerMenu {
    @Nullable private final ResearchTableBlockEntity table;
    private final BlockPos pos;
    private final Player viewer;
    /**
     * Packed preferences received through the first data slot; only read on the client.
     */
    private int clientPreferences;
    /**
     * Game time at which the next auto-refill is due; -1 means none is scheduled.
     */
    private long refillAt = -1L;
    private long lastAutomationTick = -1L;
    /**
     * Starts at -100 so the first random-button press is never throttled.
     */
    private long lastRandomTick = -100L;
    /**
     * Set while automation runs, so a broadcast called from inside automation skips the automation
     * step instead of re-entering it.
     */
    private boolean automating;

    /** Completed note last synced into the client's note slot, or null. */
    private ResearchNote completedPreview;

    public ResearchNote completedPreview() { return completedPreview; }

    /** On the client, remembers whether the synced note slot holds a completed note. */
    @Override public void m_182406_(int slot, int stateId, ItemStack stack) {
        // Only the client copy runs this check, and only for a non-empty note slot; the preview is
        // null unless the note parses and is complete.
        if (table == null && slot == 1 && !stack.m_41619_()) {
            completedPreview = ResearchNoteNbt.read(stack.m_41783_(), TCAspects.catalog()).note()
                    .filter(ResearchNote::complete).orElse(null);
        }
        super.m_182406_(slot, stateId, stack);
    }

    public ResearchPreferences preferences() {
        // The client relies on synced data; the server reads the viewer's saved knowledge and
        // falls back to the defaults when no entry exists.
        if (table == null) return ResearchPreferences.unpack(clientPreferences);
        return KnowledgeSavedData.get(viewer.m_20194_()).snapshot(viewer.m_20148_())
                .map(PlayerKnowledge::researchPreferences).orElse(ResearchPreferences.DEFAULT);
    }
    /**
     * Client-side mirror of the table's bonus aspect tags, filled one flag at a time by the
     * per-aspect data slots.
     */
    private final Set<String> clientBonuses = new LinkedHashSet<>();

    /**
     * Client constructor: the only data in the extra buffer is the table position, so no block
     * entity is attached.
     */
    public ResearchTableMenu(int id, Inventory inventory, FriendlyByteBuf extra) {
        this(id, inventory, null, extra.m_130135_());
    }

    public ResearchTableMenu(int id, Inventory inventory, ResearchTableBlockEntity table) {
        this(id, inventory, table, table.m_58899_());
    }

    private ResearchTableMenu(int id, Inventory inventory, @Nullable ResearchTableBlockEntity table,
                              BlockPos pos) {
        super(TCTables.RESEARCH_MENU.get(), id);
        this.table = table;
        this.pos = pos;
        this.viewer = inventory.f_35978_;
        // The client gets a two-slot placeholder handler that server sync fills; the server
        // exposes the table's own handler directly.
        ItemStackHandler contents = table == null ? new ItemStackHandler(2) : table.items;
        m_38897_(new SlotItemHandler(contents, 0, 14, 10) {
            @Override public boolean m_5857_(ItemStack stack) { return ScribingToolsItem.accepts(stack); }
        });
        m_38897_(new SlotItemHandler(contents, 1, 70, 10) {
            @Override public boolean m_5857_(ItemStack stack) { return stack.m_41720_() instanceof ResearchNotesItem; }
        });
        // Menu indices 2–28 map to inventory slots 9–35 (main rows) and 29–37 map to inventory
        // slots 0–8 (hotbar); quick-move depends on this layout.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                m_38897_(new Slot(inventory, 9 + row * 9 + column, 48 + column * 18, 175 + row * 18));
        for (int column = 0; column < 9; column++) m_38897_(new Slot(inventory, column, 48 + column * 18, 233));
        // This slot must come before the aspect slots, because data slots are matched between the
        // two sides by the order they were added.
        m_38895_(new DataSlot() {
            @Override public int m_6501_() {
                return table == null ? clientPreferences : preferences().packed();
            }
            @Override public void m_6422_(int value) { clientPreferences = value; }
        });
        // One 0/1 flag per aspect; for example, a table bonus containing an aspect's tag sends 1,
        // and the client adds that tag to its mirror.
        for (Aspect aspect : TCAspects.catalog().all())
            m_38895_(new DataSlot() {
                @Override public int m_6501_() {
                    Set<String> source = table == null ? clientBonuses : table.bonuses();
                    return source.contains(aspect.tag()) ? 1 : 0;
                }
                @Override public void m_6422_(int value) {
                    if (value == 0) clientBonuses.remove(aspect.tag());
                    else clientBonuses.add(aspect.tag());
                }
            });
    }

    public BlockPos pos() { return pos; }
    @Nullable public ResearchTableBlockEntity table() { return table; }
    /**
     * The client returns an immutable copy so callers cannot change the synced mirror.
     */
    public Set<String> bonuses() { return table == null ? Set.copyOf(clientBonuses) : table.bonuses(); }

    /**
     * The client copy always stays open; closing is decided by the server's check on the block
     * entity.
     */
    @Override public boolean m_6875_(Player player) { return table == null || table.valid(player); }

    @Override public ItemStack m_7648_(Player player, int index) {
        // Out-of-range indices, empty slots and slots the player may not take from all return an
        // empty stack, meaning nothing was moved.
        if (index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_() || !slot.m_8010_(player)) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack previous = stack.m_41777_();
        // Table slots (0–1) move into the player slots, searched from the hotbar end backwards;
        // player slots move forwards into the two table slots.
        boolean moved = index < 2
                ? moveLegacyStack(stack, 2, f_38839_.size(), true)
                : moveLegacyStack(stack, 0, 2, false);
        if (!moved) return ItemStack.f_41583_;
        // An emptied source slot is cleared outright; otherwise its changed stack is only marked
        // dirty.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        slot.m_142406_(player, stack);
        return previous;
    }

    private boolean moveLegacyStack(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int step = reverse ? -1 : 1;
        // The first pass only tops up existing stacks that match in item and tags and that the
        // target slot accepts.
        if (stack.m_41753_()) {
            for (int i = reverse ? end - 1 : start; i >= start && i < end && !stack.m_41619_(); i += step) {
                Slot target = f_38839_.get(i);
                ItemStack existing = target.m_7993_();
                if (!existing.m_41619_() && target.m_5857_(stack) && ItemStack.m_150942_(existing, stack)) {
                    // Moves as much as fits: 10 items into an existing 60 with a limit of 64 moves
                    // 4 and leaves 6.
                    int amount = Math.min(stack.m_41613_(), stack.m_41741_() - existing.m_41613_());
                    if (amount > 0) {
                        existing.m_41769_(amount); stack.m_41774_(amount);
                        target.m_6654_(); moved = true;
                    }
                }
            }
        }
        // The second pass puts whatever is left into the first empty slot that accepts it, then
        // reports success at once.
        for (int i = reverse ? end - 1 : start; i >= start && i < end && !stack.m_41619_(); i += step) {
            Slot target = f_38839_.get(i);
            if (target.m_6657_() || !target.m_5857_(stack)) continue;
            ItemStack moving = stack.m_41777_();
            // A table slot receives at most 64 items.
            if (i < 2) moving.m_41764_(Math.min(moving.m_41613_(), 64));
            target.m_5852_(moving); target.m_6654_(); stack.m_41764_(0);
            return true;
        }
        return moved;
    }

    @Override public void m_38946_() {
        // Automation only runs for the server copy, while this menu is the player's open menu and
        // the table is still valid for that player.
        if (!automating && table != null && viewer instanceof ServerPlayer player
                && player.f_36096_ == this && table.valid(player)) {
            long now = player.m_9236_().m_46467_();
            // Broadcasts can happen several times in one tick; the tick stamp limits the
            // automation to once per game tick.
            if (lastAutomationTick != now) {
                lastAutomationTick = now;
                ItemStack slotNote = table.items.getStackInSlot(1);
                if (slotNote.m_150930_(TCItems.RESEARCH_NOTES.get())) {
                    var parsed = ResearchNoteNbt.read(slotNote.m_41783_(), TCAspects.catalog());
                    // Notes with parse problems are left alone; the comparison by identity treats
                    // a returned instance that is the same object as "no change".
                    if (parsed.problems().isEmpty()) parsed.note().ifPresent(note -> {
                        ResearchNote current = note;
                        ResearchNote expanded = ResearchNotes.expandUndersized(current);
                        if (expanded != current) {
                            ItemStack replacement = slotNote.m_41777_();
                            ResearchNoteNbt.write(replacement.m_41784_(), expanded);
                            table.items.setStackInSlot(1, replacement);
                        }
                    });
                }
                // Auto-refill needs the preference on, automation unlocked and no auto-research
                // run active for the player; otherwise the schedule is reset.
                if (preferences().autoRefill() && ResearchTableAutomation.unlocked(player)
                        && !AutoResearchCompat.running(player)) {
                    automating = true;
                    try {
                        // A discovery in the note slot is synced to the client before learn runs.
                        if (table.items.getStackInSlot(1).m_150930_(TCItems.DISCOVERY.get())) super.m_38946_();
                        // After a successful learn, the next refill is scheduled 20 ticks later.
                        if (ResearchTableAutomation.learn(player, table)) refillAt = now + 20;
                        if (table.items.getStackInSlot(1).m_41619_() && refillAt < 0) refillAt = now + 20;
                        // Example: learn succeeds at tick 100, so refillAt becomes 120; at tick
                        // 120 the refill runs and refillAt moves to 140. With nothing scheduled, a
                        // refill is still tried on every tick that is a multiple of 20.
                        if (refillAt >= 0 && now >= refillAt) {
                            ResearchTableAutomation.refill(player, table, this);
                            refillAt = now + 20;
                        } else if (refillAt < 0 && now % 20 == 0) {
                            ResearchTableAutomation.refill(player, table, this);
                        }
                    } finally { automating = false; }
                } else {
                    refillAt = -1;
                }
            }
        }
        // The normal broadcast always runs, including when automation was skipped or re-entered.
        super.m_38946_();
    }

    @Override public boolean m_6366_(Player player, int button) {
        // Buttons are handled only by the server copy, and only while it is the player's open menu
        // and the table is still valid.
        if (!(player instanceof ServerPlayer server) || table == null
                || player.f_36096_ != this || !table.valid(player)) return false;
        // Button 5 makes a copy through the same table action the packet path uses.
        if (button == 5) {
            return table.act(server, ResearchTableBlockEntity.Action.DUPLICATE, 0, 0, null, null);
        }
        ResearchTableAccess.Access access = ResearchTableAccess.server(server);
        // The sort buttons 20–23 are refused when the player's table access has no sorting.
        if (button >= 20 && button <= 23 && !access.sorting()) return false;
        if (button == 25) {
            long now = player.m_9236_().m_46467_();
            // Random presses less than 5 ticks after the last accepted press are refused, and a
            // refused press does not reset the timer.
            if (now - lastRandomTick < 5L) return false;
            lastRandomTick = now;
            return ResearchTableAutomation.random(server, table);
        }
        ResearchPreferences old = preferences();
        ResearchPreferences next;
        // 20–22 choose the sort mode by its ordinal, 23 flips the sort direction and 24 flips
        // auto-refill if automation is unlocked; any other button is refused.
        if (button >= 20 && button <= 22)
            next = new ResearchPreferences(ResearchPreferences.Sort.values()[button - 20],
                    old.descending(), old.autoRefill());
        else if (button == 23)
            next = new ResearchPreferences(old.sort(), !old.descending(), old.autoRefill());
        else if (button == 24 && ResearchTableAutomation.unlocked(server))
            next = new ResearchPreferences(old.sort(), old.descending(), !old.autoRefill());
        else return false;
        // The player's random generator is passed as the bound-to-int input the update takes.
        KnowledgeSavedData.get(server.f_8924_).update(server.m_20148_(),
                server.m_217043_()::m_188503_, k -> { k.researchPreferences(next); return true; });
        // Broadcasting right away sends the new packed preferences to the client through the first
        // data slot.
        m_38946_(); return true;
    }
}
