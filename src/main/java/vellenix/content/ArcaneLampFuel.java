/*
 * Tracks the charges of one fuelled lamp and pulls essentia one unit at a time from the
 * EssentiaTransport on the host's facing side. The host calls tick() every server tick and
 * consume() when it spends charges, and both report changes through Host.changed(). suction() on
 * the facing side is the value draw() compares against the source, and the lamp entity exposes the
 * same value to the network.
 */
package vellenix.content;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.Aspect;
import vellenix.aspect.LegacyAspect;
import vellenix.aspect.TCAspects;

/**
 * Shared fuel model for the growth and fertility lamps. Fertility lamps store up to 4 charges drawn one essentia
 * at a time. Growth lamps keep an active bucket plus one reserve draw; the tap stops pulling only while the reserve
 * is full and the active bucket still has charges. A fresh growth lamp starts with no reserve and fills the active
 * bucket first (charges -1 means "waiting" and flips to a full 100).
 */
public class ArcaneLampFuel implements EssentiaTransport {
    /**
     * Implemented by the lamp entity: facing picks the tap side, neighbor finds the source, and
     * changed persists the state and syncs it.
     */
    public interface Host {
        Direction facing();

        EssentiaTransport neighbor(Direction face);

        void changed();
    }

    private final Host host;
    private final boolean fertility;
    private int charges;
    /**
     * Counts draw() calls, not ticks; only every 5th call may pull essentia.
     */
    private int drawDelay;
    private boolean reserve;

    public ArcaneLampFuel(Host host, boolean fertility) {
        this.host = host;
        this.fertility = fertility;
        // Growth lamps start at -1 (waiting), fertility lamps at 0.
        this.charges = fertility ? 0 : -1;
    }

    public int charges() {
        return charges;
    }

    public boolean reserve() {
        return reserve;
    }

    public void consume(int amount) {
        // No lower bound here; the lamp consumes only when charges cover the amount (1 when above
        // 0, 2 when above 1), so charges never go below 0.
        charges -= amount;
        host.changed();
    }

    public void tick() {
        if (fertility) {
            // One charge per successful draw, up to 4; since only every 5th call can succeed,
            // filling from 0 takes at least 20 ticks.
            if (charges < 4 && draw()) {
                charges++;
                host.changed();
            }
            return;
        }
        // While the bucket is empty with no reserve, draw() runs twice per tick. From a fresh lamp
        // with a source, tick 1 makes calls 1 and 2, tick 2 makes 3 and 4, and on tick 3 call 5
        // fills the bucket to 100 while call 6 fails. Single calls then reach 10 on tick 7 and
        // fill the reserve.
        if (charges <= 0) {
            if (reserve) {
                charges = 100;
                reserve = false;
                host.changed();
            } else if (draw()) {
                charges = 100;
                host.changed();
            }
        }
        if (!reserve && draw()) {
            reserve = true;
            host.changed();
        }
        // Reached with 0 only when neither the reserve nor a draw refilled the bucket this tick,
        // so it becomes the waiting marker -1.
        if (charges == 0) {
            charges = -1;
            host.changed();
        }
    }

    private boolean draw() {
        if (++drawDelay % 5 != 0) {
            return false;
        }
        Direction face = host.facing();
        EssentiaTransport source = host.neighbor(face);
        // The source is queried from its own side (the opposite face). It must be able to output,
        // have lower suction than this fuel, and hand over exactly 1 of the lamp's aspect.
        return source != null && source.connectable(face.m_122424_()) && source.canOutput(face.m_122424_())
                && source.suction(face.m_122424_()) < suction(face)
                && source.takeEssentia(suctionType(face), 1, face.m_122424_()) == 1;
    }

    public void save(CompoundTag tag) {
        tag.m_128405_("charges", charges);
        if (!fertility) {
            tag.m_128379_("reserve", reserve);
        }
    }

    public void load(CompoundTag tag) {
        charges = tag.m_128451_("charges");
        // A fertility lamp ignores any stored reserve flag and always loads false.
        reserve = !fertility && tag.m_128471_("reserve");
    }

    @Override
    public boolean connectable(Direction face) {
        return face == host.facing();
    }

    @Override
    public boolean canInput(Direction face) {
        return connectable(face);
    }

    @Override
    public boolean canOutput(Direction face) {
        return false;
    }

    @Override
    public Aspect suctionType(Direction face) {
        // Fertility draws LIFE and growth draws PLANT, whatever the face.
        return TCAspects.get(fertility ? LegacyAspect.LIFE : LegacyAspect.PLANT);
    }

    @Override
    public int suction(Direction face) {
        if (face != host.facing()) {
            return 0;
        }
        // Fertility pulls harder the emptier it is: 128 at 0 charges, 88 at 4. Growth pulls 128
        // until it holds a reserve and a positive bucket, then drops to 0, which also makes draw()
        // fail.
        return fertility ? 128 - charges * 10 : (!reserve || charges <= 0) ? 128 : 0;
    }

    @Override
    public int minimumSuction() {
        return 0;
    }

    @Override
    public Aspect essentiaType(Direction face) {
        return null;
    }

    @Override
    public int essentiaAmount(Direction face) {
        return 0;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        // Nothing is ever held for hand-out; each drawn unit becomes charges at once.
        return 0;
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        return 0;
    }
}
