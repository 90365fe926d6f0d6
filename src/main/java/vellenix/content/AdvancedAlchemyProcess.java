/*
 * Holds the alchemy core's stored essentia and three fuel meters, heat, entropy and water. tick
 * counts calls, runs the cooldown down and, on every fifth call, lowers heat by one and tops up
 * each meter from the Host. process spends fuel to add an input to the contents and starts a
 * cooldown, while take removes essentia for output. Every change that could affect clients is
 * reported through Host.changed.
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

public class AdvancedAlchemyProcess {
    /**
     * CAPACITY limits the total of contents; MAX_POWER only scales the cooldown after processing.
     */
    public static final int CAPACITY = 500;
    public static final int MAX_POWER = 500;

    private AspectAmounts contents = new AspectAmounts();
    private int heat;
    private int entropy;
    private int water;
    private int cooldown;
    private int ticks;

    public int heat() { return heat; }

    public int entropy() { return entropy; }

    public int water() { return water; }

    public int cooldown() { return cooldown; }

    /**
     * The long total is truncated to int.
     */
    public int amount() { return (int) contents.total(); }

    public AspectAmounts contents() { return contents.copy(); }

    public Aspect firstAspect() {
        // The first aspect in the order aspects() gives is the only one the output part offers.
        return contents.isEmpty() ? null : contents.aspects().get(0);
    }

    public int amount(Aspect aspect) { return contents.amount(aspect); }

    public void tick(Host host) {
        ticks++;
        // The cooldown falls by one every call, but fuel is handled only every fifth call.
        if (cooldown > 0) cooldown--;
        if (ticks % 5 != 0) return;
        // previous keeps the heat before the decrement, for the band check below.
        int previous = heat--;
        // Each meter still asks for 50 while at exactly 500, so it can end up above 500.
        if (heat <= 500) heat += host.drain(TCAspects.catalog().require("ignis"), 50);
        if (entropy <= 500) entropy += host.drain(TCAspects.catalog().require("perditio"), 50);
        if (water <= 500) water += host.drain(TCAspects.catalog().require("aqua"), 50);
        // Clients are only resynced when the heat crosses a 50-point band.
        host.changed(previous / 50 != heat / 50);
    }

    public boolean process(AspectAmounts input, Host host) {
        if (cooldown != 0 || input == null || input.isEmpty()) return false;
        long size = input.total();
        // Rejects a negative total, any negative aspect value, or more than the free space: with
        // 480 stored, an input of 25 fails.
        if (size < 0 || size > CAPACITY - contents.total() || input.view().values().stream().anyMatch(value -> value < 0)) return false;
        int cost = (int) size;
        // Each unit costs 2 heat, 1 entropy and 1 water; an input of 10 needs at least 20 heat, 10
        // entropy and 10 water.
        if (2 * cost > heat || cost > entropy || cost > water) return false;
        heat -= 2 * cost;
        entropy -= cost;
        water -= cost;
        // Uses the heat left after paying: 250 heat gives 5 + 50 = 55 ticks, 0 heat gives 105, and
        // 500 or more gives the 5-tick minimum.
        cooldown = (int) (5 + Math.max(0, (1 - heat / (float) MAX_POWER) * 100));
        contents.add(input);
        host.changed(true);
        return true;
    }

    public boolean take(Aspect aspect, int amount, Host host) {
        // All or nothing; a partial amount removes nothing.
        if (aspect == null || amount <= 0 || contents.amount(aspect) < amount) return false;
        contents.remove(aspect, amount);
        host.changed(true);
        return true;
    }

    public void save(CompoundTag tag) {
        AspectNbt.write(tag, contents);
        // Values are written as shorts; "vis" holds the total, and load does not read it back.
        tag.m_128376_("vis", (short) amount());
        tag.m_128376_("heat", (short) heat);
        tag.m_128376_("power1", (short) entropy);
        tag.m_128376_("power2", (short) water);
    }

    public void load(CompoundTag tag) {
        contents = AspectNbt.read(tag, TCAspects.catalog()).amounts();
        heat = tag.m_128448_("heat");
        entropy = tag.m_128448_("power1");
        water = tag.m_128448_("power2");
        // The cooldown and tick counter are not saved, so both restart at zero after loading.
        cooldown = 0;
        ticks = 0;
    }

    /**
     * drain returns how much of an aspect was obtained, and that amount is added to the meter;
     * changed(sync) follows each change, with sync asking for a client update.
     */
    public interface Host {
        int drain(Aspect aspect, int amount);

        void changed(boolean sync);
    }
}
