package thaumcraft.api.aspects;

import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

/** Essentia storage for addons: one capacity shared by every aspect it holds. */
public class EssentiaBuffer implements IEssentiaStorage {
    /**
     * The one capacity is shared by all aspects; the filter limits which aspects may enter, not
     * which may leave.
     */
    private final int capacity;
    private final Predicate<Aspect> filter;
    private final Runnable onChange;
    private AspectAmounts contents = new AspectAmounts();

    /** onChange runs once after each real change; simulations never run it. */
    public EssentiaBuffer(int capacity, Predicate<Aspect> filter, Runnable onChange) {
        this.capacity = capacity;
        this.filter = filter;
        this.onChange = onChange;
    }

    @Override
    public AspectAmounts contents() { return contents.copy(); }

    /** What the aspect may reach: the shared capacity less everything else held. */
    @Override
    public int capacity(Aspect aspect) {
        // Example: capacity 100 holding 30 aer and 20 ignis gives aer 100 - 50 + 30 = 80. An
        // aspect the filter rejects gets 0.
        return filter.test(aspect) ? (int) (capacity - contents.total() + contents.amount(aspect)) : 0;
    }

    @Override
    public int insert(Aspect aspect, int amount, boolean simulate) {
        if (amount < 0) throw new IllegalArgumentException("Negative transfer");
        // Limited by free space across all aspects. Example: capacity 100 with 50 held, inserting
        // 70 moves 50.
        int moved = filter.test(aspect) ? (int) Math.min(amount, capacity - contents.total()) : 0;
        // A zero move or a simulation leaves the contents as they are and does not run onChange.
        if (moved > 0 && !simulate) { contents.add(aspect, moved); onChange.run(); }
        return moved;
    }

    @Override
    public int extract(Aspect aspect, int amount, boolean simulate) {
        if (amount < 0) throw new IllegalArgumentException("Negative transfer");
        // The filter is not consulted here, so anything held can always be drained.
        int moved = Math.min(amount, contents.amount(aspect));
        if (moved > 0 && !simulate) { contents.remove(aspect, moved); onChange.run(); }
        return moved;
    }

    public CompoundTag save() {
        var tag = new CompoundTag();
        AspectNbt.write(tag, contents);
        return tag;
    }

    /**
     * Replaces the contents with the saved ones, or throws and leaves them untouched when the
     * saved data has an unknown aspect, a malformed list, a negative amount or more than fits.
     */
    public void load(CompoundTag tag) {
        var read = AspectNbt.read(tag, TCAspects.catalog());
        if (!read.problems().isEmpty())
            throw new IllegalArgumentException("Invalid essentia buffer data: " + read.problems());
        if (read.amounts().view().values().stream().anyMatch(amount -> amount < 0) || read.amounts().total() > capacity)
            throw new IllegalArgumentException("Essentia buffer data does not fit");
        // Assigned only after every check passes, so a failed load keeps the old contents. A load
        // does not run onChange.
        contents = read.amounts();
    }
}
