/*
 * Holds essentia of a single aspect, up to 64 units, in a jar block, optionally pinned to one
 * aspect by a label held in filter. Pipes and containers reach it through the add and take
 * methods, but only through the top face. Every fifth tick the jar also pulls one unit from a
 * transport directly above it, provided its suction beats that neighbour's. Every mutation ends in
 * changed(), which notifies EssentiaStorageApi, marks the entity dirty and, on the server,
 * refreshes LIT and pushes a block update. The entity tag and asItem/readItem carry the same
 * aspect, amount and label.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

import thaumcraft.api.aspects.EssentiaStorageApi;

public class EssentiaJarBlockEntity extends BlockEntity implements EssentiaVessel, EssentiaSource, EssentiaTransport, RevealedAspectContainer {
    /**
     * Aspect currently held: takeFromContainer clears it when the amount reaches zero, while
     * empty() keeps it if a label is set.
     */
    private Aspect aspect;
    /**
     * Label: when set, accepts() admits only this aspect and suctionType always reports it.
     */
    private Aspect filter;
    private int amount;
    /**
     * Counter used only so the pull in tick() runs on every fifth call.
     */
    private int ticks;
    /**
     * face() and m_142466_ replace this only with a direction whose axis passes m_122479_, so it
     * never takes another value.
     */
    private Direction facing = Direction.NORTH;

    @Override
    public boolean renderExtendedTube() {
        return true;
    }

    public EssentiaJarBlockEntity(BlockPos pos, BlockState state) {
        this(TCArcane.ESSENTIA_JAR_ENTITY.get(), pos, state);
    }

    protected EssentiaJarBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean voidJar() { return m_58900_().m_60713_(TCArcane.VOID_JAR.get()); }
    @Override public Aspect aspect() { return aspect; }
    public Aspect filter() { return filter; }
    public Direction facing() { return facing; }
    public void face(Direction direction) {
        if (direction.m_122434_().m_122479_()) {
            this.facing = direction;
            changed();
        }
    }
    @Override public int amount() { return amount; }
    @Override public int capacity() { return 64; }

    /**
     * Null is refused; with no label any aspect passes, even one unlike the stored aspect, because
     * the mismatch check lives in addToContainer.
     */
    @Override public boolean accepts(Aspect offered) { return offered != null && (filter == null || filter.equals(offered)); }
    @Override public boolean acceptsPhials() { return true; }

    @Override
    public AspectAmounts revealedAspects() {
        // An empty jar yields an empty set rather than an entry with zero units.
        return aspect != null && amount > 0 ? new AspectAmounts().add(aspect, amount) : new AspectAmounts();
    }

    /**
     * A label is set once: an existing label or a null selection changes nothing, and only an
     * empty jar adopts selected. Example: a jar holding 10 units of A, labelled with B, gets
     * filter A.
     */
    public void label(Aspect selected, Direction side) {
        if (filter != null || selected == null) return;
        if (amount == 0) aspect = selected;
        filter = aspect;
        if (side.m_122434_().m_122479_()) facing = side;
        changed();
    }

    public void removeLabel() { filter = null; changed(); }
    /**
     * A labelled jar keeps its aspect here, unlike takeFromContainer, so it still reports that
     * aspect.
     */
    public void empty() {
        amount = 0;
        if (filter == null) aspect = null;
        changed();
    }

    @Override
    public int addToContainer(Aspect offered, int quantity) {
        // The whole quantity comes back as leftover for a null aspect, a quantity of 0 or less, or
        // an aspect unlike a non-empty jar's; the label is not checked here.
        if (offered == null || quantity <= 0 || amount != 0 && !offered.equals(aspect)) return quantity;
        // With 50 stored and 20 offered, added = min(20, 64 - 50) = 14, leaving 6 for a normal
        // jar.
        int added = Math.min(quantity, capacity() - amount);
        boolean dirty = amount < capacity();
        if (added > 0 || voidJar()) aspect = offered;
        amount += added;
        // A full void jar skips changed() since nothing moved; a full normal jar still runs it.
        if (dirty || !voidJar()) changed();
        // A void jar reports no leftover, so any overflow is discarded: a full void jar offered 5
        // returns 0 and stays at 64.
        return voidJar() ? 0 : quantity - added;
    }

    @Override public boolean contains(Aspect requested, int quantity) {
        // Quantity 0 passes whenever the aspect matches, even at amount 0 on a labelled jar that
        // empty() left holding its aspect.
        return requested != null && quantity >= 0 && requested.equals(aspect) && amount >= quantity;
    }

    @Override
    public boolean takeFromContainer(Aspect requested, int quantity) {
        if (!contains(requested, quantity)) return false;
        amount -= quantity;
        // This clears the aspect even on a labelled jar; filter still supplies suctionType.
        if (amount == 0) aspect = null;
        changed();
        return true;
    }

    /**
     * Only the top face connects, and input and output both follow it.
     */
    @Override public boolean connectable(Direction side) { return side == Direction.UP; }
    @Override public boolean canInput(Direction side) { return connectable(side); }
    @Override public boolean canOutput(Direction side) { return connectable(side); }
    @Override public Aspect suctionType(Direction side) { return filter != null ? filter : aspect; }
    /**
     * 32 without a label, 48 for a labelled void jar, 64 for a labelled normal jar.
     */
    @Override public int minimumSuction() { return filter == null ? 32 : voidJar() ? 48 : 64; }
    /**
     * A void jar gives 48 while labelled and not full, otherwise 32, so it keeps pulling when
     * full; a normal jar gives 0 when full. Example: an unlabelled normal jar holding 10 units
     * gives 32.
     */
    @Override public int suction(Direction side) { return voidJar() ? (filter != null && amount < capacity() ? 48 : 32) : amount == capacity() ? 0 : minimumSuction(); }
    @Override public Aspect essentiaType(Direction side) { return aspect; }
    @Override public int essentiaAmount(Direction side) { return amount; }
    /**
     * All or nothing: quantity is returned only if that many units were present and removed
     * through the top face.
     */
    @Override public int takeEssentia(Aspect selected, int quantity, Direction side) { return canOutput(side) && takeFromContainer(selected, quantity) ? quantity : 0; }
    /**
     * Accepted units are quantity minus addToContainer's leftover, so a void jar reports
     * everything taken.
     */
    @Override public int addEssentia(Aspect selected, int quantity, Direction side) { return canInput(side) ? quantity - addToContainer(selected, quantity) : 0; }

    public void tick() {
        // Stops with no level, with f_46443_ set, on four of every five calls, or for a full
        // normal jar; a full void jar goes on.
        if (f_58857_ == null || f_58857_.f_46443_ || ++ticks % 5 != 0 || !voidJar() && amount == capacity()) return;
        BlockPos above = f_58858_.m_7494_();
        if (!f_58857_.m_46805_(above)) return;
        // Pulls only from a transport above that both connects and outputs on its down face.
        if (!(f_58857_.m_7702_(above) instanceof EssentiaTransport source) || !source.connectable(Direction.DOWN) || !source.canOutput(Direction.DOWN)) return;
        // Order of choice: the label first, then the stored aspect; an empty unlabelled jar has
        // none yet.
        Aspect wanted = filter != null ? filter : amount > 0 ? aspect : null;
        // With no filter and nothing stored, take whatever the source above holds if our suction wins.
        if (wanted == null && source.essentiaAmount(Direction.DOWN) > 0 && source.suction(Direction.DOWN) < suction(Direction.UP) && suction(Direction.UP) >= source.minimumSuction()) {
            wanted = source.essentiaType(Direction.DOWN);
        }
        // Moves one unit per pull, and only while our suction is strictly higher; a failed take
        // returns 0, which addToContainer refuses as a non-positive quantity.
        if (wanted != null && source.suction(Direction.DOWN) < suction(Direction.UP)) {
            addToContainer(wanted, source.takeEssentia(wanted, 1, Direction.DOWN));
        }
    }

    public ItemStack asItem() {
        // A labelled but empty jar counts as filled, so the label survives in the filled item.
        boolean filled = amount > 0 || filter != null;
        ItemStack stack = new ItemStack(voidJar()
                ? filled ? TCItems.FILLED_VOID_JAR.get() : TCItems.VOID_JAR.get()
                : filled ? TCItems.FILLED_ESSENTIA_JAR.get() : TCItems.ESSENTIA_JAR.get());
        // Written under the same keys that readItem reads: amounts through AspectNbt, the label as
        // a string under AspectFilter.
        if (amount > 0) AspectNbt.write(stack.m_41784_(), revealedAspects());
        if (filter != null) stack.m_41784_().m_128359_("AspectFilter", filter.tag());
        return stack;
    }

    public void readItem(ItemStack stack) {
        // Resetting first means a stack without a tag yields an empty, unlabelled jar.
        aspect = null;
        filter = null;
        amount = 0;
        if (stack.m_41782_()) {
            AspectAmounts stored = AspectNbt.read(stack.m_41783_(), TCAspects.catalog()).amounts();
            // Contents load only from a one-aspect list, with the amount clamped to 0..64; zero or
            // several aspects leave the jar empty.
            if (stored.size() == 1) {
                aspect = stored.aspects().get(0);
                amount = Math.max(0, Math.min(capacity(), stored.amount(aspect)));
            }
            // The label is read separately from the contents.
            filter = TCAspects.catalog().find(stack.m_41783_().m_128461_("AspectFilter")).orElse(null);
        }
        changed();
    }

    public void changed() {
        EssentiaStorageApi.changed(this);
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            updateLight();
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
            f_58857_.m_46717_(f_58858_, m_58900_().m_60734_());
        }
    }

    private void updateLight() {
        BlockState state = m_58900_();
        if (f_58857_ != null && !f_58857_.f_46443_ && state.m_61138_(EssentiaJarBlock.LIT)
                && state.m_61143_(EssentiaJarBlock.LIT) != amount > 0) {
            f_58857_.m_7731_(f_58858_, state.m_61124_(EssentiaJarBlock.LIT, amount > 0), 3);
        }
    }

    /**
     * Runs on load so LIT matches the saved amount.
     */
    @Override public void onLoad() { super.onLoad(); updateLight(); }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (aspect != null) tag.m_128359_("Aspect", aspect.tag());
        if (filter != null) tag.m_128359_("AspectFilter", filter.tag());
        // Saved as a short; the 0..64 range fits.
        tag.m_128376_("Amount", (short) amount);
        tag.m_128344_("facing", (byte) facing.m_122411_());
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        aspect = TCAspects.catalog().find(tag.m_128461_("Aspect")).orElse(null);
        filter = TCAspects.catalog().find(tag.m_128461_("AspectFilter")).orElse(null);
        // Without a known aspect the amount is dropped to 0; otherwise it is clamped to 0..64.
        amount = aspect == null ? 0 : Math.max(0, Math.min(capacity(), tag.m_128448_("Amount")));
        facing = Direction.m_122376_(tag.m_128445_("facing"));
        // Same axis rule as face(), with NORTH as the fallback.
        if (!facing.m_122434_().m_122479_()) facing = Direction.NORTH;
    }

    /**
     * Both client sync hooks send the data produced by m_187482_.
     */
    @Override public CompoundTag m_5995_() { return m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override public Packet m_58483_() { return getUpdatePacket(); }
}
