/*
 * Runs a one-slot table that upgrades a wand focus by spending primal vis. startBatch checks a
 * request through FocalUpgradePlan, charges experience and records the job: queue, a copy of the
 * focus as paymentFocus, remaining cost, size, rank and upgrade. On every fifth server tick, tick
 * refills stored vis from VisNetwork and pays remaining out of stored; when remaining reaches
 * zero, the plan's result replaces the focus. Changing the focus through the container methods, or
 * a focus that no longer matches paymentFocus, ends the job through cancel. Both the job and the
 * stored vis are saved to NBT, and on load an inconsistent job is dropped.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;
import vellenix.client.ClientFocusEffects;
import vellenix.config.TCConfig;

public class FocalManipulatorBlockEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * paymentFocus keeps the focus as it was when the job started, so tick and load can compare it
     * with focus and detect a swapped item.
     */
    private ItemStack focus = ItemStack.f_41583_, paymentFocus = ItemStack.f_41583_;
    /**
     * These are the upgrade ids the running job applies, in order; the list is always immutable
     * and is empty when idle.
     */
    private List<Integer> queue = List.of();
    /**
     * This is the primal vis the running job still owes, which tick reduces as stored pays it off.
     */
    private AspectAmounts remaining = new AspectAmounts();
    public static final int VIS_CAPACITY = 20_000;
    /**
     * This is the primal vis on hand, with each aspect capped at VIS_CAPACITY by tick and by load.
     */
    private AspectAmounts stored = new AspectAmounts();
    /**
     * size is the job's total cost at start and does not shrink, so size > 0 means a job is
     * running; rank and upgrade are -1 when idle, and ticks paces the five-tick cadence.
     */
    private int size, upgrade = -1, rank = -1, ticks;

    public List<Integer> queue() {
        return queue;
    }

    public AspectAmounts stored() {
        return stored.copy();
    }

    public FocalManipulatorBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.FOCAL_ENTITY.get(), pos, state);
    }

    public int size() {
        return size;
    }

    public int rank() {
        return rank;
    }

    public int upgrade() {
        return upgrade;
    }

    public AspectAmounts remaining() {
        return remaining.copy();
    }

    /**
     * The cost applies only to ranks 1 to 5, and any other rank costs nothing. Each aspect is
     * charged 200 << (rank - 1), so rank 1 costs 200 and rank 3 costs 800 per aspect, and the
     * total is reduced to primals with SUM.
     */
    public static AspectAmounts cost(FocusUpgrade upgrade, int rank) {
        if (rank < 1 || rank > 5)
            return new AspectAmounts();
        AspectAmounts inputs = new AspectAmounts();
        for (String name : upgrade.aspects)
            inputs.add(TCAspects.catalog().require(name), 200 << rank - 1);
        return TCAspects.catalog().toPrimals(inputs, AspectCatalog.Reduction.SUM);
    }

    /**
     * This passes a copy of the current focus as expected, so the match check in startBatch always
     * succeeds for that part.
     */
    public boolean start(Player player, int id) {
        return startBatch(player, focus.m_41777_(), List.of(id));
    }

    public boolean startBatch(Player player, ItemStack expected, List<Integer> choices) {
        // The request is refused, with nothing changed, on the f_46443_ side, while a job runs,
        // when m_6542_ fails, when the focus differs from expected, or when more than one choice
        // arrives while batch upgrades are off in config.
        if (f_58857_ == null || f_58857_.f_46443_ || size > 0 || !m_6542_(player)
                || !ItemStack.m_41728_(focus, expected)
                || choices.size() > 1 && !TCConfig.SERVER.revival.batchFocusUpgrades.get())
            return false;
        var plan = FocalUpgradePlan.create(focus, choices, player);
        // A null plan means the choices don't apply to this focus. When the player's f_35937_ flag
        // is set, both the experience check and the deduction below are skipped.
        if (plan == null || !player.m_150110_().f_35937_
                && player.f_36078_ < plan.experience())
            return false;
        queue = List.copyOf(choices);
        paymentFocus = focus.m_41777_();
        remaining = plan.cost();
        // Math.toIntExact throws instead of wrapping if the total exceeds int range.
        size = Math.toIntExact(remaining.total());
        rank = ((WandFocusItem) focus.m_41720_()).nextRank(focus);
        upgrade = queue.get(0);
        if (!player.m_150110_().f_35937_)
            player.m_6756_(-FocalUpgradePlan.experiencePoints(plan.experience()));
        // A zero-cost plan is applied at once; focus is set before cancel because cancel leaves
        // focus alone.
        if (size == 0) {
            focus = plan.result();
            cancel();
        }
        m_6596_();
        sound(TCSounds.CRAFT_START.get(), .25f);
        return true;
    }

    public void tick() {
        if (f_58857_ == null)
            return;
        // The client side only shows the working effect while a job runs.
        if (f_58857_.f_46443_) {
            if (size > 0)
                ClientFocusEffects.manipulator(f_58857_, f_58858_);
            return;
        }
        if (rank < 0)
            rank = 0;
        if (++ticks % 5 != 0)
            return;
        boolean charged = false;
        for (var aspect : TCAspects.catalog().primals()) {
            // Each pass asks for at most 100 per primal, and less near capacity: with 19,950
            // stored only 50 is requested, and at 20,000 the primal is skipped.
            int needed = Math.min(100, VIS_CAPACITY - stored.amount(aspect));
            if (needed <= 0)
                continue;
            int drained = VisNetwork.drain(f_58857_, f_58858_, aspect, needed);
            if (drained > 0) {
                stored.add(aspect, drained);
                charged = true;
            }
        }
        if (charged)
            m_6596_();
        if (size == 0)
            return;
        // The job ends with the fail sound if the focus is not the one paid for or its plan no
        // longer builds.
        if (!ItemStack.m_41728_(focus, paymentFocus)
                || FocalUpgradePlan.create(focus, queue, null) == null) {
            cancel();
            sound(TCSounds.CRAFT_FAIL.get(), .33f);
            m_6596_();
            return;
        }
        // Each owed primal is paid from stored as far as stored allows; owing 300 with 120 stored
        // moves 120, leaving 180 owed and 0 stored.
        for (var aspect : remaining.byAmount()) {
            int drained = Math.min(stored.amount(aspect), remaining.amount(aspect));
            if (drained <= 0)
                continue;
            stored.reduce(aspect, drained);
            remaining.reduce(aspect, drained);
            m_6596_();
        }
        if (remaining.total() != 0)
            return;
        // The result comes from a fresh plan for the current focus and queue.
        focus = FocalUpgradePlan.create(focus, queue, null).result();
        cancel();
        sound(TCSounds.WAND.get(), 1f);
        m_6596_();
    }

    /**
     * Only the job fields are cleared here; focus and stored vis are kept.
     */
    private void cancel() {
        queue = List.of();
        paymentFocus = ItemStack.f_41583_;
        size = 0;
        rank = -1;
        upgrade = -1;
        remaining = new AspectAmounts();
    }

    public void sound(SoundEvent event, float volume) {
        if (f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_5594_(null, f_58858_, event, SoundSource.MASTER, volume, 1f);
    }

    public int m_6643_() {
        return 1;
    }

    public int m_6893_() {
        return 1;
    }

    public boolean m_7983_() {
        return focus.m_41619_();
    }

    /**
     * Slot 0 is the only slot these container methods use; any other index reads as f_41583_ and
     * writes to it are ignored.
     */
    public ItemStack m_8020_(int slot) {
        return slot == 0 ? focus : ItemStack.f_41583_;
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        return slot == 0 && stack.m_41720_() instanceof WandFocusItem;
    }

    public void m_6836_(int slot, ItemStack stack) {
        if (slot != 0)
            return;
        // Placing a stack cancels a running job with the fail sound, and the new stack is cut to a
        // count of 1.
        if (size > 0) {
            cancel();
            sound(TCSounds.CRAFT_FAIL.get(), .33f);
        }
        focus = stack;
        if (focus.m_41613_() > 1)
            focus.m_41764_(1);
        m_6596_();
    }

    public ItemStack m_7407_(int slot, int amount) {
        if (slot != 0 || amount <= 0)
            return ItemStack.f_41583_;
        var taken = focus.m_41620_(amount);
        // Taking nothing leaves the job and state as they were.
        if (!taken.m_41619_()) {
            if (size > 0) {
                cancel();
                sound(TCSounds.CRAFT_FAIL.get(), .33f);
            }
            m_6596_();
        }
        return taken;
    }

    public ItemStack m_8016_(int slot) {
        if (slot != 0)
            return ItemStack.f_41583_;
        var taken = focus;
        focus = ItemStack.f_41583_;
        // Unlike the other removal paths, this one cancels without the fail sound or m_6596_.
        cancel();
        return taken;
    }

    public void m_6211_() {
        focus = ItemStack.f_41583_;
        cancel();
        m_6596_();
    }

    @Override
    public boolean m_6542_(Player player) {
        // The check holds only while this object is still the block entity at its position and
        // m_20275_ to the block centre is at most 64.
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + .5,
                f_58858_.m_123342_() + .5,
                f_58858_.m_123343_() + .5) <= 64;
    }

    public void m_6596_() {
        super.m_6596_();
        // On the server this also passes the current state as both arguments to m_7260_ with flag
        // 2, so every m_6596_ call in this class reaches it.
        if (f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Focus", focus.m_41739_(new CompoundTag()));
        var storage = new CompoundTag();
        AspectNbt.write(storage, stored);
        tag.m_128365_("StoredVis", storage);
        tag.m_128365_("PaymentFocus",
                paymentFocus.m_41739_(new CompoundTag()));
        var choices = new ListTag();
        // Queue entries are saved by key; orElseThrow fails the save for an id with no
        // FocusUpgrade.
        for (int id : queue)
            choices.add(StringTag.m_129297_(FocusUpgrade.byId(id).orElseThrow().key));
        tag.m_128365_("UpgradeQueue", choices);
        // remaining is written into the root tag, and load reads it back from the root.
        AspectNbt.write(tag, remaining);
        tag.m_128405_("size", size);
        tag.m_128405_("rank", rank);
        tag.m_128405_("upgrade", upgrade);
        FocusUpgrade.byId(upgrade).ifPresent(value -> tag.m_128359_("upgradeKey", value.key));
    }

    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        focus = ItemStack.m_41712_(tag.m_128469_("Focus"));
        stored = new AspectAmounts();
        // Only positive primal amounts are kept, each capped at VIS_CAPACITY.
        AspectNbt.read(tag.m_128469_("StoredVis"), TCAspects.catalog()).amounts().view()
                .forEach((aspect, amount) -> {
                    if (aspect.isPrimal() && amount > 0)
                        stored.add(aspect, Math.min(VIS_CAPACITY, amount));
                });
        var decoded = AspectNbt.read(tag, TCAspects.catalog());
        remaining = decoded.amounts();
        size = tag.m_128451_("size");
        rank = tag.m_128451_("rank");
        // The saved key wins over the numeric id, and an unknown key gives -1.
        upgrade = tag.m_128441_("upgradeKey")
                ? Arrays.stream(FocusUpgrade.values())
                .filter(value -> value.key.equals(tag.m_128461_("upgradeKey")))
                .mapToInt(value -> value.id).findFirst().orElse(-1)
                : tag.m_128451_("upgrade");
        // The job is kept only if decoding had no problems, size >= 0, and remaining holds
        // non-negative primals totalling at most size. While a job runs, the focus must also be a
        // WandFocusItem whose nextRank equals a saved rank from 1 to 5, with a known upgrade.
        boolean valid = decoded.problems().isEmpty() && size >= 0
                && remaining.view().entrySet().stream()
                .noneMatch(entry -> !entry.getKey().isPrimal() || entry.getValue() < 0)
                && remaining.total() <= size
                && (size <= 0 || focus.m_41720_() instanceof WandFocusItem item
                && rank >= 1 && rank <= 5
                && item.nextRank(focus) == rank
                && !FocusUpgrade.byId(upgrade).isEmpty());
        if (!valid) {
            cancel();
            return;
        }
        queue = List.of();
        paymentFocus = ItemStack.f_41583_;
        if (size <= 0)
            return;
        // A saved queue needs 1 to 5 known keys; without the tag, the job is read as one upgrade
        // paid for by the current focus.
        if (tag.m_128441_("UpgradeQueue")) {
            // 8 is the string tag type
            var choices = tag.m_128437_("UpgradeQueue", 8);
            if (choices.isEmpty() || choices.size() > 5) {
                cancel();
                return;
            }
            var ids = new ArrayList<Integer>();
            for (int i = 0; i < choices.size(); i++) {
                String key = choices.m_128778_(i);
                var option = Arrays.stream(FocusUpgrade.values()).filter(value -> value.key.equals(key)).findFirst();
                if (option.isEmpty()) {
                    cancel();
                    return;
                }
                ids.add(option.get().id);
            }
            queue = List.copyOf(ids);
            paymentFocus = ItemStack.m_41712_(tag.m_128469_("PaymentFocus"));
        } else {
            queue = List.of(upgrade);
            paymentFocus = focus.m_41777_();
        }
        var plan = FocalUpgradePlan.create(focus, queue, null);
        // The rebuilt plan must exist, start with the saved upgrade and match paymentFocus.
        if (plan == null || queue.get(0) != upgrade || !ItemStack.m_41728_(focus, paymentFocus)) {
            cancel();
            return;
        }
        var expected = plan.cost();
        // size must equal the plan's total, and no primal may owe more than the plan charges; for
        // example, 500 ordo saved against a plan costing 400 drops the job.
        if (size != expected.total() || remaining.view().entrySet().stream()
                .anyMatch(entry -> entry.getValue() > expected.amount(entry.getKey())))
            cancel();
    }

    public CompoundTag m_5995_() {
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public Component m_5446_() {
        return Component.m_237115_("block.thaumcraft.focal_manipulator");
    }

    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        return new FocalManipulatorMenu(id, inventory, this);
    }

    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
