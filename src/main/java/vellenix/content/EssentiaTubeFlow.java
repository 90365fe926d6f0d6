/*
 * Simulates one tube segment without touching the world directly; everything that depends on the
 * world goes through the Host callbacks. Non-buffer kinds hold at most one unit of one aspect. On
 * every second tick they copy the strongest nearby suction, one weaker (or halved for RESTRICTED),
 * and on every fifth tick an empty tube pulls a unit from a neighbour with lower suction. BUFFER
 * holds up to 8 mixed units instead, fills itself every fifth tick, and offers suction set by
 * per-side chokes and nearby bellows. Every state change calls host.changed.
 */
package vellenix.content;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

public class EssentiaTubeFlow implements EssentiaTransport {
    public enum Kind { NORMAL, VALVE, FILTER, RESTRICTED, ONEWAY, BUFFER }

    public interface Host {
        EssentiaTransport neighbor(Direction side);
        RandomSource random();
        boolean powered();
        int bellows();
        void changed();
        void valveSound();
        void creak();
        void vent(Aspect type);
    }

    private final Kind kind;
    private final Host host;
    /**
     * Open flags for each side, indexed by Direction index; all sides start open.
     */
    private final boolean[] open = new boolean[6];
    /**
     * Per-side buffer setting cycling 0, 1, 2: at 0 the side offers bellows suction, at 1 it
     * offers 1, and at 2 it offers none.
     */
    private final byte[] choke = new byte[6];
    private Direction facing = Direction.NORTH;
    private Aspect storedType;
    private Aspect suctionType;
    private Aspect filter;
    /**
     * Units held by a non-buffer tube: only 0 or 1, because addEssentia accepts only into an empty
     * tube and load clamps the value to this range.
     */
    private int amount;
    private int suction;
    /**
     * Ticks left in a pause after a suction clash; while it is positive, suction is frozen and
     * nothing moves.
     */
    private int venting;
    /**
     * Tick counter for the 2- and 5-tick periods; the first non-buffer tick gives it a random
     * start of 0 to 9, so tubes placed together are staggered.
     */
    private int count;
    /**
     * Stays -1 until a buffer's first tick, then is read again from the host every 20 ticks.
     */
    private int bellows = -1;
    private boolean allowFlow = true;
    private boolean hadPower;
    private AspectAmounts buffer = new AspectAmounts();

    public EssentiaTubeFlow(Kind kind, Host host) {
        this.kind = kind;
        this.host = host;
        Arrays.fill(this.open, true);
    }

    public Kind kind() { return this.kind; }
    public Direction facing() { return this.facing; }
    public void face(Direction side) {
        if (side != null) {
            this.facing = side;
            this.host.changed();
        }
    }
    public boolean open(Direction side) { return side != null && this.open[side.m_122411_()]; }
    public void setOpen(Direction side, boolean value) { this.open[side.m_122411_()] = value; this.host.changed(); }
    public int choke(Direction side) { return side == null ? 0 : this.choke[side.m_122411_()]; }
    public void cycleChoke(Direction side) {
        if (this.kind == Kind.BUFFER) {
            int index = side.m_122411_();
            this.choke[index] = (byte) ((this.choke[index] + 1) % 3);
            this.host.changed();
        }
    }
    public Aspect filter() { return this.filter; }
    public void filter(Aspect value) { if (this.kind == Kind.FILTER) { this.filter = value; this.host.changed(); } }
    public boolean allowFlow() { return this.allowFlow; }
    public void toggleValve() {
        if (this.kind == Kind.VALVE) {
            this.allowFlow = !this.allowFlow;
            this.host.changed();
            this.host.valveSound();
        }
    }
    public int venting() { return this.venting; }
    public AspectAmounts contents() {
        return this.kind == Kind.BUFFER ? this.buffer.copy()
                : (this.storedType == null ? new AspectAmounts() : new AspectAmounts().add(this.storedType, this.amount));
    }

    public void tick() {
        if (this.kind == Kind.BUFFER) {
            this.count++;
            if (this.bellows < 0 || this.count % 20 == 0) this.bellows = this.host.bellows();
            // Pulls one unit every 5 ticks, as long as fewer than 8 are stored.
            if (this.count % 5 == 0 && this.buffer.total() < 8) fillBuffer();
            return;
        }
        // Gaining power closes an open valve and losing power reopens a closed one; steady power
        // leaves any manual setting alone.
        if (this.kind == Kind.VALVE && this.count % 5 == 0) {
            boolean powered = this.host.powered();
            if (this.hadPower && !powered && !this.allowFlow || !this.hadPower && powered && this.allowFlow) toggleValve();
            this.hadPower = powered;
        }
        if (this.venting > 0) this.venting--;
        if (this.count == 0) this.count = this.host.random().m_188503_(10);
        if (this.venting > 0) return;
        // Suction is recomputed only on even counts, and counts are offset per tube by the random
        // start.
        if (++this.count % 2 == 0) {
            calculateSuction();
            checkVenting();
            // Clears the type once the last unit has left.
            if (this.amount == 0) this.storedType = null;
        }
        // Only a tube that is pulling moves essentia.
        if (this.count % 5 == 0 && this.suction > 0) equalize();
    }

    /**
     * Starts from zero and, for each usable side, takes over a neighbour's suction whenever it
     * beats the current value by more than one. A single neighbour at 64 gives 63, or 32 for
     * RESTRICTED. Adding 1L keeps the comparison from overflowing int.
     */
    void calculateSuction() {
        int previous = this.suction;
        Aspect previousType = this.suctionType;
        this.suction = 0;
        this.suctionType = null;
        Aspect required = this.kind == Kind.FILTER ? this.filter : null;
        for (Direction side : Direction.values()) {
            // A one-way tube takes suction only from the side opposite its facing.
            if (this.kind == Kind.ONEWAY && this.facing != side.m_122424_()) continue;
            if (!connectable(side)) continue;
            EssentiaTransport other = this.host.neighbor(side);
            if (other == null) continue;
            Aspect incoming = other.suctionType(side.m_122424_());
            // A filter ignores suction for other aspects; untyped suction still passes and is
            // given the filter aspect below.
            if (required != null && incoming != null && !required.equals(incoming)) continue;
            // A tube holding a unit follows only suction for that aspect or untyped suction.
            if (this.amount > 0 && incoming != null && (required == null || this.storedType != null)
                    && !Objects.equals(this.storedType, incoming)) continue;
            int strength = other.suction(side.m_122424_());
            // A closed valve never takes suction, so it stays at zero and pulls nothing.
            if (strength > 0 && strength > this.suction + 1L && (this.kind != Kind.VALVE || this.allowFlow)) {
                this.suctionType = incoming == null ? required : incoming;
                this.suction = this.kind == Kind.RESTRICTED ? strength / 2 : strength - 1;
            }
        }
        // The host is notified only when the strength or the type actually changed.
        if (previous != this.suction || !Objects.equals(previousType, this.suctionType)) this.host.changed();
    }

    /**
     * Starts a 40-tick pause and reports the suction aspect to the host when a connected
     * neighbour's suction equals this tube's, or is one lower, but names a different aspect.
     */
    private void checkVenting() {
        if (this.suction <= 0) return;
        for (Direction side : Direction.values()) {
            if (!connectable(side)) continue;
            EssentiaTransport other = this.host.neighbor(side);
            if (other == null) continue;
            int strength = other.suction(side.m_122424_());
            if ((strength == this.suction || strength == this.suction - 1)
                    && !Objects.equals(this.suctionType, other.suctionType(side.m_122424_()))) {
                this.venting = 40;
                this.host.vent(this.suctionType);
            }
        }
    }

    /**
     * Fills an empty tube with at most one unit per call. The source is the first connectable
     * neighbour that can output a matching aspect, has lower suction than this tube, and whose
     * minimum this tube's suction meets.
     */
    private void equalize() {
        if (this.amount > 0) return;
        for (Direction side : Direction.values()) {
            // Skips exactly the side that calculateSuction reads for a one-way tube.
            if (this.kind == Kind.ONEWAY && this.facing == side.m_122424_()) continue;
            if (!connectable(side)) continue;
            EssentiaTransport other = this.host.neighbor(side);
            Direction opposite = side.m_122424_();
            if (other == null || !other.canOutput(opposite)) continue;
            if (this.suctionType != null && other.essentiaType(opposite) != null
                    && !this.suctionType.equals(other.essentiaType(opposite))) continue;
            if (this.suction <= other.suction(opposite) || this.suction < other.minimumSuction()) continue;
            // Untyped suction takes whatever the neighbour offers on that face, and then whatever
            // it offers for a null side.
            Aspect wanted = this.suctionType == null ? other.essentiaType(opposite) : this.suctionType;
            if (wanted == null) wanted = other.essentiaType(null);
            if (wanted == null) continue;
            // The unit is taken before it is added; because this tube is empty and the side is
            // open, addEssentia accepts whatever single unit was taken.
            int accepted = addEssentia(wanted, other.takeEssentia(wanted, 1, opposite), side);
            if (accepted > 0) {
                // About 1 in 100 successful transfers triggers a creak.
                if (this.host.random().m_188503_(100) == 0) this.host.creak();
                return;
            }
        }
    }

    /**
     * Tries only the first neighbour that holds essentia and has lower suction on its face than
     * this buffer offers on that side, and returns after that attempt even if nothing moved.
     */
    private void fillBuffer() {
        for (Direction side : Direction.values()) {
            EssentiaTransport other = this.host.neighbor(side);
            Direction opposite = side.m_122424_();
            if (other == null || other.essentiaAmount(opposite) <= 0) continue;
            if (other.suction(opposite) >= suction(side) || suction(side) < other.minimumSuction()) continue;
            Aspect type = other.essentiaType(opposite);
            addToBuffer(type, other.takeEssentia(type, 1, opposite));
            return;
        }
    }

    /**
     * Returns the amount it did not store: 0 if the single unit fit, otherwise the input
     * unchanged. Only an amount of exactly 1 is accepted.
     */
    private int addToBuffer(Aspect type, int amount) {
        if (amount != 1 || type == null || this.buffer.total() >= 8) return amount;
        this.buffer.add(type, 1);
        this.host.changed();
        return 0;
    }

    /**
     * A valve never connects through the side it faces.
     */
    public boolean connectable(Direction side) { return side != null && (this.kind != Kind.VALVE || side != this.facing) && open(side); }
    public boolean canInput(Direction side) { return open(side); }
    public boolean canOutput(Direction side) { return open(side); }
    public Aspect suctionType(Direction side) { return this.kind == Kind.BUFFER ? null : this.suctionType; }
    public int suction(Direction side) {
        // A choke of 2 gives 0; with bellows present and a choke other than 1 the side gives 32
        // per bellows (2 bellows give 64); otherwise it gives 1.
        return this.kind == Kind.BUFFER ? choke(side) == 2 ? 0 : this.bellows > 0 && choke(side) != 1
                ? this.bellows * 32 : 1 : this.suction;
    }
    public int minimumSuction() { return 0; }
    /**
     * A buffer names one of its aspects at random on each call, so repeated calls can return
     * different aspects.
     */
    public Aspect essentiaType(Direction side) {
        if (this.kind != Kind.BUFFER) return this.storedType;
        List<Aspect> aspects = this.buffer.aspects();
        return aspects.isEmpty() ? null : aspects.get(this.host.random().m_188503_(aspects.size()));
    }
    /**
     * The buffer's total is cast to int, and the side is ignored.
     */
    public int essentiaAmount(Direction side) { return this.kind == Kind.BUFFER ? (int) this.buffer.total() : this.amount; }

    public int addEssentia(Aspect type, int amount, Direction side) {
        if (!canInput(side)) return 0;
        // The amount offered minus the leftover is the number of units stored, either 1 or 0.
        if (this.kind == Kind.BUFFER) return amount - addToBuffer(type, amount);
        // A non-buffer tube takes a single unit whatever amount is offered, and only when it is
        // empty.
        if (this.amount > 0 || amount <= 0) return 0;
        this.storedType = type;
        this.amount = 1;
        this.host.changed();
        return 1;
    }

    public int takeEssentia(Aspect type, int amount, Direction side) {
        if (!canOutput(side) || amount <= 0) return 0;
        if (this.kind != Kind.BUFFER) {
            // A non-buffer tube gives up its single unit only when the requested type matches.
            if (this.amount <= 0 || !Objects.equals(this.storedType, type)) return 0;
            this.amount--;
            if (this.amount == 0) this.storedType = null;
            this.host.changed();
            return 1;
        }
        if (type == null) return 0;
        // A buffer holds its essentia back when another open side has a neighbour, wanting this
        // aspect or any aspect, whose suction beats both the requester's and the buffer's own
        // suction on that side. For example, a requester at 20 and another neighbour at 40 facing
        // a side with choke 0 and no bellows gets 0.
        EssentiaTransport requestor = this.host.neighbor(side);
        int requestSuction = requestor == null ? 0 : requestor.suction(side.m_122424_());
        for (Direction other : Direction.values()) {
            if (other == side || !canOutput(other)) continue;
            EssentiaTransport neighbor = this.host.neighbor(other);
            if (neighbor == null) continue;
            int otherSuction = neighbor.suction(other.m_122424_());
            Aspect otherType = neighbor.suctionType(other.m_122424_());
            if ((otherType == null || otherType.equals(type)) && requestSuction < otherSuction
                    && suction(other) < otherSuction) return 0;
        }
        // Gives no more than is stored for that aspect, and removes the entry once it reaches
        // zero.
        int taken = Math.min(amount, this.buffer.amount(type));
        if (taken > 0) {
            this.buffer.reduce(type, taken);
            if (this.buffer.amount(type) == 0) this.buffer.remove(type);
            this.host.changed();
        }
        return taken;
    }

    /**
     * Open flags are written as six bytes of 0 or 1. Buffers add their contents and a copy of the
     * chokes; other kinds add type, amount and facing index, plus suction type and strength when
     * nbt is true. Valve and filter state follow for those kinds.
     */
    public CompoundTag save(boolean nbt) {
        CompoundTag tag = new CompoundTag();
        byte[] openNbt = new byte[6];
        for (int index = 0; index < 6; index++) openNbt[index] = (byte) (this.open[index] ? 1 : 0);
        tag.m_128382_("open", openNbt);
        if (this.kind == Kind.BUFFER) {
            AspectNbt.write(tag, this.buffer);
            tag.m_128382_("choke", this.choke.clone());
        } else {
            if (this.storedType != null) tag.m_128359_("type", this.storedType.tag());
            tag.m_128405_("amount", this.amount);
            tag.m_128405_("side", this.facing.m_122411_());
            if (nbt) {
                if (this.suctionType != null) tag.m_128359_("stype", this.suctionType.tag());
                tag.m_128405_("samount", this.suction);
            }
        }
        if (this.kind == Kind.FILTER && this.filter != null) tag.m_128359_("AspectFilter", this.filter.tag());
        if (this.kind == Kind.VALVE) {
            tag.m_128379_("flow", this.allowFlow);
            tag.m_128379_("hadpower", this.hadPower);
        }
        return tag;
    }

    public void load(CompoundTag tag, boolean nbt) {
        byte[] openNbt = tag.m_128463_("open");
        // An open array of any length other than six leaves the current flags as they are.
        if (openNbt.length == 6) for (int index = 0; index < 6; index++) this.open[index] = openNbt[index] == 1;
        if (this.kind == Kind.BUFFER) {
            this.buffer = AspectNbt.read(tag, TCAspects.catalog()).amounts();
            // Caps the loaded buffer at 8 units in total, dropping negative amounts and anything
            // past the cap in aspects() order: stored amounts of 5 and 6 load as 5 and 3.
            int remaining = 8;
            AspectAmounts bounded = new AspectAmounts();
            for (Aspect type : this.buffer.aspects()) {
                int value = Math.min(remaining, Math.max(0, this.buffer.amount(type)));
                if (value > 0) {
                    bounded.add(type, value);
                    remaining -= value;
                }
            }
            this.buffer = bounded;
            byte[] loadedChoke = tag.m_128463_("choke");
            for (int index = 0; index < 6; index++) {
                // A short or missing choke array sets every side to 0; any other values are
                // clamped to the range 0 to 2.
                this.choke[index] = loadedChoke.length >= 6
                        ? (byte) Math.max(0, Math.min(2, loadedChoke[index])) : 0;
            }
        } else {
            this.storedType = TCAspects.catalog().find(tag.m_128461_("type")).orElse(null);
            // The amount is clamped to 0 or 1, matching the one-unit capacity.
            this.amount = Math.max(0, Math.min(1, tag.m_128451_("amount")));
            this.facing = Direction.m_122376_(tag.m_128451_("side"));
            if (nbt) {
                this.suctionType = TCAspects.catalog().find(tag.m_128461_("stype")).orElse(null);
                this.suction = Math.max(0, tag.m_128451_("samount"));
            }
        }
        // A missing or unknown filter tag gives null.
        this.filter = TCAspects.catalog().find(tag.m_128461_("AspectFilter")).orElse(null);
        if (this.kind == Kind.VALVE) {
            this.allowFlow = tag.m_128471_("flow");
            this.hadPower = tag.m_128471_("hadpower");
        }
    }
}
