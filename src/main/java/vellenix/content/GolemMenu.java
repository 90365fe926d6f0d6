/*
 * Menu for editing a golem's filter samples. Ghost slots show up to six samples of the current
 * filter page. On the server they read and write the golem's filter list directly; on the client
 * they hold a local copy. The page number reaches the client through a data slot. Button ids sent
 * from the client change the page, flip configuration toggles and cycle sample colours. The golem
 * is paused while the menu is built and unpaused when the menu is removed.
 */
package vellenix.content;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fluids.FluidUtil;

public class GolemMenu extends AbstractContainerMenu {
    private final GolemEntity golem;
    private final GolemCoreType core;
    private final int sampleCount;
    private final int ghostSlots;
    private int page;
    private final Container samples;
    private boolean renderingFluidSlots;

    public GolemMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        this(TCArcane.GOLEM_MENU.get(), id, inventory, openingEntity(inventory, buffer));
    }

    /**
     * Reads the entity id first and then the optional tag, so the opener must write them in that
     * order. If the id does not resolve to a golem, a fresh golem is created only to carry the
     * snapshot's visual data and is discarded at once.
     */
    private static GolemEntity openingEntity(Inventory inventory, FriendlyByteBuf buffer) {
        var tracked = inventory.f_35978_.m_9236_().m_6815_(buffer.readInt());
        var snapshot = buffer.m_130260_();
        var golem = tracked instanceof GolemEntity existing ? existing : new GolemEntity(TCEntities.GOLEM.get(), inventory.f_35978_.m_9236_());
        if (snapshot != null) golem.state().applyVisualData(snapshot);
        if (!(tracked instanceof GolemEntity)) golem.m_146870_();
        return golem;
    }

    public GolemMenu(MenuType<GolemMenu> type, int id, Inventory inventory, GolemEntity golem) {
        super(type, id);
        this.golem = golem;
        this.core = golem.configuration().core();
        // The count is fixed when the menu opens; m_6875_ rejects the menu as soon as the golem's
        // filter size differs from it.
        this.sampleCount = golem.filters().size();
        // The client keeps its own copy; the server reads and writes the golem's current filter page directly.
        this.samples = new SimpleContainer(Math.min(6,sampleCount)) {
            // On the server, slot s maps to filter index page * 6 + s, so on page 2 slot 3 reads
            // sample 15.
            @Override public ItemStack m_8020_(int slot) { return inventory.f_35978_.m_9236_().f_46443_ ? super.m_8020_(slot) : golem.filters().sample(page * 6 + slot); }
            @Override public void m_6836_(int slot, ItemStack stack) { if (inventory.f_35978_.m_9236_().f_46443_) super.m_6836_(slot, stack); else golem.filters().sample(page * 6 + slot, stack); }
            // Both removal calls return empty, so samples can only change through the set call.
            @Override public ItemStack m_7407_(int slot, int amount) { return ItemStack.f_41583_; }
            @Override public ItemStack m_8016_(int slot) { return ItemStack.f_41583_; }
        };
        golem.state().paused(true);
        // Only cores with an inventory get ghost slots, one per shown sample. FILL adds an extra
        // 256-limit slot before each 1-limit slot, both over the same container index. LIQUID
        // makes the slots fluid slots.
        if (core != null && core.hasInventory) for (var index = 0; index < Math.min(6,sampleCount); index++) {
            if (core == GolemCoreType.FILL) m_38897_(new GhostSlot(index, 256, false));
            m_38897_(new GhostSlot(index, 1, core == GolemCoreType.LIQUID));
        }
        // Ghost slots take menu ids 0 to ghostSlots - 1, with player slots after them; m_150399_
        // relies on this split.
        ghostSlots = f_38839_.size();
        // Main inventory rows use inventory indices 9 to 35; the hotbar's 0 to 8 sit below at y
        // 142.
        for (var row = 0; row < 3; row++) for (var column = 0; column < 9; column++) m_38897_(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
        for (var column = 0; column < 9; column++) m_38897_(new Slot(inventory, column, 8 + column * 18, 142));
        m_38895_(new DataSlot() {
            @Override public int m_6501_() { return page; }
            // Clamps the synced value into 0..maxPage.
            @Override public void m_6422_(int value) { page=Math.max(0,Math.min(maxPage(), value)); }
        });
    }

    public GolemEntity golem() { return golem; }
    public int page() { return page; }
    /**
     * Counts only full pages: 14 samples give 14 / 6 - 1 = 1, so pages 0 and 1, and fewer than 12
     * samples give 0.
     */
    public int maxPage() { return Math.max(0,sampleCount / 6 - 1); }
    public int sampleCount() { return sampleCount; }
    public ItemStack displayedSample(int index) { return samples.m_8020_(index); }
    public void renderingFluidSlots(boolean value) { renderingFluidSlots = value; }
    public boolean isFluidSampleSlot(Slot slot) { return slot instanceof GhostSlot ghost && ghost.fluid; }

    /**
     * Valid only while the golem is alive, within 8 blocks (squared distance 64), and its core and
     * filter size still match those at opening.
     */
    @Override public boolean m_6875_(Player player) { return golem.m_6084_() && player.m_20280_(golem) <= 64 && golem.configuration().core() == core && golem.filters().size() == sampleCount; }
    @Override public void m_6877_(Player player) { super.m_6877_(player); golem.state().paused(false); }
    @Override public boolean m_6366_(Player player, int id) {
        // The id checks are independent, so an id in several ranges triggers each of them; with 30
        // samples, id 55 flips toggle 5 and also cycles sample 25 forward.
        if (!m_6875_(player) || player.f_36096_ != this) return false;
        var changed = false;
        if (id == 66 && page > 0) { page--; changed = true; }
        if (id == 67 && page < maxPage()) { page++; changed = true; }
        if (id >= 50 && id <= 57) { var index = id - 50; golem.configuration().toggle(index, !golem.configuration().toggle(index)); golem.state().changed(); changed = true; }
        if (id >= 0 && id < sampleCount) { golem.filters().cycleColor(id, -1); changed = true; }
        if (id >= sampleCount && id < sampleCount * 2) { golem.filters().cycleColor(id - sampleCount, 1); changed = true; }
        // Any change plays a sound at the golem and broadcasts the menu state.
        if (changed) { golem.m_5496_(SoundEvents.f_12490_.get(), 0.2F, 0.8F); m_38946_(); }
        return changed;
    }
    /**
     * Shift-click transfer always yields empty, so nothing is moved.
     */
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
    /**
     * Ghost slots are excluded from collect-all pickup here and from drag distribution below.
     */
    @Override public boolean m_5882_(ItemStack stack, Slot slot) { return !(slot instanceof GhostSlot) && super.m_5882_(stack, slot); }
    @Override public boolean m_5622_(Slot slot) { return !(slot instanceof GhostSlot) && super.m_5622_(slot); }
    @Override public void m_150399_(int id, int button, ClickType type, Player player) {
        if (!m_6875_(player)) return;
        // Shift-clicks on non-ghost slots are dropped; all other clicks there use the default
        // handling.
        if (id < 0 || id >= ghostSlots) { if (type != ClickType.QUICK_MOVE) super.m_150399_(id, button, type, player); return; }
        // Ghost slots only hold sample copies, so clicks adjust the sample instead of moving items.
        var slot = f_38839_.get(id);
        var sample = slot.m_7993_();
        var carried = m_142621_();
        // Shift-click: left clears the sample; right adds 16 up to the limit, so 250 in a 256 slot
        // becomes 256.
        if (type == ClickType.QUICK_MOVE && !sample.m_41619_()) {
            if (button == 0) slot.m_5852_(ItemStack.f_41583_);
            else if (button == 1) { sample.m_41764_(Math.min(slot.m_6641_(), sample.m_41613_() + 16)); slot.m_5852_(sample); }
        } else if (type == ClickType.THROW && carried.m_41619_() && !sample.m_41619_()) {
            // Throw with an empty cursor: button 0 removes one, any other button removes the whole
            // count.
            sample.m_41774_(button == 0 ? 1 : sample.m_41613_()); slot.m_5852_(sample);
        } else if (type == ClickType.CLONE && button == 3 && (!player.m_150110_().f_35937_ || !carried.m_41619_())) {
            slot.m_5852_(ItemStack.f_41583_);
        } else if (type == ClickType.PICKUP && (button == 0 || button == 1)) {
            // An empty slot gets a copy of the carried stack: the whole count on left click or one
            // on right, capped at the limit. The carried stack itself is not used up. With an
            // empty cursor, left lowers the count by one and right raises it, applied only within
            // the limit.
            if (sample.m_41619_()) { if (!carried.m_41619_() && slot.m_5857_(carried)) { var copy = carried.m_41777_(); copy.m_41764_(Math.min(slot.m_6641_(), button == 0 ? copy.m_41613_() : 1)); slot.m_5852_(copy); } }
            else if (carried.m_41619_()) { var count = sample.m_41613_() + (button == 0 ? -1 : 1); if (count <= slot.m_6641_()) { sample.m_41764_(count); slot.m_5852_(sample); } }
            else if (slot.m_5857_(carried)) {
                // For a matching item, the amount is min(carried or 1, limit - count, max stack -
                // count); sample 10, carried 20, limit 256, max 64 gives 20. A different item
                // replaces the sample with a copy if its count fits the limit.
                if (ItemStack.m_150942_(sample, carried)) {
                    var amount = Math.max(0, Math.min(button == 0 ? carried.m_41613_() : 1, Math.min(slot.m_6641_() - sample.m_41613_(), carried.m_41741_() - sample.m_41613_())));
                    sample.m_41769_(amount); slot.m_5852_(sample);
                } else if (carried.m_41613_() <= slot.m_6641_()) slot.m_5852_(carried.m_41777_());
            }
        }
        m_38946_();
    }

    /**
     * Ghost slots can never be picked up, and any change marks the golem state changed. Fluid
     * slots accept only stacks with a fluid handler and show empty while renderingFluidSlots is
     * set.
     */
    private class GhostSlot extends Slot {
        private final int limit;
        private final boolean fluid;
        /**
         * Slots form columns of two: index 3 sits at x 100 + 1 * 28 = 128, y 16 + 31 = 47.
         */
        GhostSlot(int index, int limit, boolean fluid) { super(samples, index, 100 + index / 2 * 28, 16 + index % 2 * 31); this.limit = limit; this.fluid = fluid; }
        @Override public int m_6641_() { return limit; }
        @Override public ItemStack m_7993_() { return fluid && renderingFluidSlots ? ItemStack.f_41583_ : super.m_7993_(); }
        @Override public boolean m_8010_(Player player) { return false; }
        @Override public boolean m_5857_(ItemStack stack) { return !fluid || FluidUtil.getFluidHandler(stack.m_41777_()).isPresent(); }
        @Override public void m_6654_() { golem.state().changed(); }
    }
}
