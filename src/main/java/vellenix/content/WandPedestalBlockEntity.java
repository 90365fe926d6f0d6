/*
 * Holds one chargeable item and, on server ticks, draws vis into it from aura nodes within eight
 * blocks on each axis. tick finds nodes lazily and, every fifth tick, picks the first node and
 * aspect that can fill a primal the item lacks. It hands that pair to transfer, which takes one
 * point from the node and records the drain source and colour. sync marks the block changed and
 * pushes an update whose tag carries the drain position and colour, and load reads them back. A
 * focus block directly above also lets compound aspects be drained as their primals.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.items.IItemHandler;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;

public class WandPedestalBlockEntity extends BlockEntity implements WorldlyContainer, RevealedAspectContainer {
    /**
     * Single slot; the container methods below return empty or refuse for any other slot index.
     */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(1, ItemStack.f_41583_);
    /**
     * Positions from the last node scan; null until the first server tick, so the scan runs only
     * once a level is attached.
     */
    private List<BlockPos> nodes;
    private int ticks;
    private int drainColor;
    private BlockPos drainPosition;
    private String customName = "";
    /**
     * Set only by a wand charge; tick consumes it to update neighbours on a tick divisible by 20.
     */
    private boolean notifyCharge;
    /**
     * Automation view always built for the top face, whatever side is asked; reviveCaps builds a
     * new one because an invalidated LazyOptional stays invalid.
     */
    private net.minecraftforge.common.util.LazyOptional<IItemHandler> automation = net.minecraftforge.common.util.LazyOptional.of(() -> new net.minecraftforge.items.wrapper.SidedInvWrapper(this, Direction.UP));

    @Override
    public AspectAmounts revealedAspects() {
        AspectAmounts result = new AspectAmounts();
        ItemStack item = m_8020_(0);
        if (!chargeable(item)) {
            return result;
        }
        // Shows whole node points: wand units are divided by 100, so 250 stored shows as 2;
        // sorting by tag keeps the order stable.
        TCAspects.catalog().primals().stream()
                .sorted(java.util.Comparator.comparing(Aspect::tag))
                .forEach(aspect -> result.add(aspect, WandVis.stored(item.m_41783_(), aspect) / 100));
        return result;
    }

    @Override
    public float popupHeight() {
        return 0.6F;
    }

    public WandPedestalBlockEntity(BlockPos position, BlockState state) {
        super(TCArcane.WAND_PEDESTAL_ENTITY.get(), position, state);
    }

    public BlockPos drainPosition() {
        return drainPosition;
    }

    public int drainColor() {
        return drainColor;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
        m_6596_();
    }

    /**
     * capacity and charge cast non-wands to the amulet type, so they must only see items that pass
     * this check.
     */
    public static boolean chargeable(ItemStack item) {
        return item.m_41720_() instanceof CastingWandItem || item.m_41720_() instanceof VisAmuletItem;
    }

    private int capacity(ItemStack item) {
        return item.m_41720_() instanceof CastingWandItem wand ? wand.capacity(item) : ((VisAmuletItem) item.m_41720_()).capacity(item);
    }

    private int stored(ItemStack item, Aspect aspect) {
        return WandVis.stored(item.m_41783_(), aspect);
    }

    /**
     * One node point becomes 100 wand units but one amulet unit.
     */
    private void charge(ItemStack item, Aspect aspect) {
        if (item.m_41720_() instanceof CastingWandItem wand) {
            wand.receiveVis(item, aspect, 100, false);
        } else {
            ((VisAmuletItem) item.m_41720_()).addVis(item, aspect, 1, true, true);
        }
    }

    public void tick() {
        // Draining runs only on the server; clients learn the result through sync.
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }
        if (nodes == null) {
            findNodes();
        }
        ticks++;
        if (ticks % 20 == 0 && notifyCharge && !nodes.isEmpty() && !m_7983_()) {
            notifyCharge = false;
            f_58857_.m_46672_(f_58858_, m_58900_().m_60734_());
        }
        boolean rescan = false;
        if (ticks % 5 == 0 && !nodes.isEmpty() && chargeable(m_8020_(0))) {
            ItemStack item = m_8020_(0);
            // Iron caps or wooden rods may drain a node aspect to zero; other wands need more than
            // one, so a node holding 1 of a needed aspect feeds only the former.
            int minimum = item.m_41720_() instanceof CastingWandItem wand
                    && (wand.cap(item) == WandParts.Cap.IRON || wand.rod(item) == WandParts.Rod.WOOD) ? 0 : 1;
            // Primals the item still has room for, in catalog order, which sets their priority.
            List<Aspect> needed = TCAspects.catalog().primals().stream()
                    .filter(aspect -> stored(item, aspect) < capacity(item))
                    .toList();
            // drainPosition is cleared here and set again only by a successful transfer, so
            // comparing with previous detects a drain that stopped.
            BlockPos previous = drainPosition;
            drainPosition = null;
            boolean compound = f_58857_.m_46805_(f_58858_.m_7494_())
                    && f_58857_.m_8055_(f_58858_.m_7494_()).m_60713_(TCArcane.WAND_PEDESTAL_FOCUS.get());
            if (!needed.isEmpty()) {
                for (BlockPos position : nodes) {
                    if (!f_58857_.m_46805_(position)
                            || !(f_58857_.m_7702_(position) instanceof AuraNodeBlockEntity node)) {
                        continue;
                    }
                    AspectAmounts available = node.aspects();
                    // Stops at the first aspect the node has enough of, even if transfer then
                    // declines it.
                    for (Aspect aspect : needed) {
                        if (available.amount(aspect) > minimum) {
                            transfer(node, aspect, aspect, item);
                            break;
                        }
                    }
                    if (drainPosition != null) {
                        break;
                    }
                    if (compound) {
                        // Each compound is reduced one unit at a time to primals; the first needed
                        // primal it contains is credited while the compound itself leaves the
                        // node.
                        for (Aspect aspect : available.aspects()) {
                            if (!aspect.isPrimal() && available.amount(aspect) > minimum) {
                                AspectAmounts primals = TCAspects.catalog().toPrimals(
                                        new AspectAmounts().add(aspect, 1),
                                        AspectCatalog.Reduction.SUM);
                                for (Aspect primal : needed) {
                                    if (primals.amount(primal) > 0) {
                                        transfer(node, aspect, primal, item);
                                        break;
                                    }
                                }
                                if (drainPosition != null) {
                                    break;
                                }
                            }
                        }
                    }
                    if (drainPosition != null) {
                        break;
                    }
                }
                // Needs that no known node could meet mark the node list as stale.
                rescan = drainPosition == null;
            }
            if (previous != null && drainPosition == null) {
                sync();
            }
        }
        // Because 100 is a multiple of 5, rescan reflects this same tick's pass; with no nodes
        // known the scan also retries every 100 ticks.
        if (ticks % 100 == 0 && (rescan || nodes.isEmpty())) {
            findNodes();
        }
    }

    private void transfer(AuraNodeBlockEntity node, Aspect spent, Aspect received, ItemStack item) {
        // Wands are first simulated with the smaller of 100 and their free room: capacity 2500
        // with 2450 stored tries 50, and zero accepted returns before the node loses anything.
        if (item.m_41720_() instanceof CastingWandItem wand
                && wand.receiveVis(item, received, Math.min(100, Math.max(0, wand.capacity(item) - wand.vis(item, received))), true) <= 0) {
            return;
        }
        // The node point is taken before charging, so a refused take leaves the item unchanged.
        if (!node.take(spent, 1)) {
            return;
        }
        charge(item, received);
        node.sync();
        drainPosition = node.m_58899_();
        drainColor = spent.color();
        if (item.m_41720_() instanceof CastingWandItem) {
            notifyCharge = true;
        }
        sync();
    }

    private void findNodes() {
        // Scans a 17 by 17 by 17 cube, skipping positions outside build height or in unloaded
        // chunks.
        nodes = new java.util.ArrayList<>();
        for (int x = -8; x <= 8; x++) {
            for (int y = -8; y <= 8; y++) {
                for (int z = -8; z <= 8; z++) {
                    BlockPos position = f_58858_.m_7918_(x, y, z);
                    if (!f_58857_.m_151570_(position) && f_58857_.m_46805_(position)
                            && f_58857_.m_7702_(position) instanceof AuraNodeBlockEntity) {
                        nodes.add(position);
                    }
                }
            }
        }
    }

    public int comparatorOutput() {
        ItemStack item = m_8020_(0);
        if (!(item.m_41720_() instanceof CastingWandItem wand)) {
            return 0;
        }
        long total = 0;
        for (Aspect aspect : TCAspects.catalog().primals()) {
            total += wand.vis(item, aspect);
        }
        // Maps total primal vis over six times capacity onto 0 to 14 and adds 1: capacity 100 with
        // 300 stored gives floor(0.5 times 14) + 1 = 8. An empty wand gives 1, a non-wand 0, and
        // the cap holds larger totals at 15.
        return Math.min(15, (int) Math.floor(total / (wand.capacity(item) * 6F) * 14F) + 1);
    }

    @Override
    public int m_6643_() {
        return 1;
    }

    @Override
    public int m_6893_() {
        return 1;
    }

    @Override
    public boolean m_7983_() {
        return items.get(0).m_41619_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot == 0 ? items.get(0) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        if (slot != 0) {
            return ItemStack.f_41583_;
        }
        ItemStack result = ContainerHelper.m_18969_(items, slot, count);
        // Syncs only when something was actually removed.
        if (!result.m_41619_()) {
            sync();
        }
        return result;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return slot == 0 ? ContainerHelper.m_18966_(items, slot) : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack item) {
        if (slot != 0) {
            return;
        }
        // Keeps the given stack itself and trims it to one; clearing drainPosition drops the
        // previous item's drain.
        items.set(0, item);
        if (item.m_41613_() > 1) {
            item.m_41764_(1);
        }
        drainPosition = null;
        sync();
    }

    @Override
    public void m_6211_() {
        items.clear();
        drainPosition = null;
        sync();
    }

    @Override
    public boolean m_6542_(Player player) {
        // 64 is a squared distance, so the player must be within 8 blocks of the centre.
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + .5, f_58858_.m_123342_() + .5, f_58858_.m_123343_() + .5) <= 64;
    }

    @Override
    public boolean m_7013_(int slot, ItemStack item) {
        return slot == 0 && chargeable(item);
    }

    @Override
    public int[] m_7071_(Direction side) {
        return new int[]{0};
    }

    @Override
    public boolean m_7155_(int slot, ItemStack item, Direction side) {
        // Automation inserts only into an empty slot, while m_7013_ accepts any chargeable item.
        return slot == 0 && m_7983_() && chargeable(item);
    }

    @Override
    public boolean m_7157_(int slot, ItemStack item, Direction side) {
        return slot == 0;
    }

    private void sync() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // flag 2: send the change to clients
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Saved data holds only the item and custom name; drain position and colour travel only in
        // the update tag.
        ContainerHelper.m_18973_(tag, items);
        if (!customName.isEmpty()) {
            tag.m_128359_("CustomName", customName);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.clear();
        ContainerHelper.m_18980_(tag, items);
        customName = tag.m_128461_("CustomName");
        // tag type 4 is a long
        drainPosition = tag.m_128425_("DrainPosition", 4)
                ? BlockPos.m_122022_(tag.m_128454_("DrainPosition")) : null;
        drainColor = tag.m_128451_("DrainColor");
        // Drops a drain position beyond the eight-block scan range on any axis; the long casts
        // keep the subtraction from overflowing.
        if (drainPosition != null && (Math.abs((long) drainPosition.m_123341_() - f_58858_.m_123341_()) > 8
                || Math.abs((long) drainPosition.m_123342_() - f_58858_.m_123342_()) > 8
                || Math.abs((long) drainPosition.m_123343_() - f_58858_.m_123343_()) > 8)) {
            drainPosition = null;
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // Built from the saved data, so clients also receive the item and name.
        CompoundTag tag = m_187482_();
        if (drainPosition != null) {
            tag.m_128356_("DrainPosition", drainPosition.m_121878_());
        }
        tag.m_128405_("DrainColor", drainColor);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Inflated two blocks on every side, so rendering is culled only when that larger box is
        // out of view.
        return new AABB(f_58858_).m_82400_(2);
    }

    @Override
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> capability, Direction side) {
        // No handler is offered once the block entity is removed.
        if (capability == net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER && !m_58901_()) {
            return automation.cast();
        }
        return super.getCapability(capability, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        automation.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        automation = net.minecraftforge.common.util.LazyOptional.of(() -> new net.minecraftforge.items.wrapper.SidedInvWrapper(this, Direction.UP));
    }

}
