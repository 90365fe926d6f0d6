/*
 * Computes suction for the bore base and pulls essentia to it one unit at a time. Suction is 128
 * toward every side except the host's output side, where it is 0. The only aspect ever requested
 * is the one TCAspects maps from LegacyAspect.ENTROPY. The rest of EssentiaTransport is answered
 * as a sink that holds and gives nothing.
 */
package vellenix.content;

import net.minecraft.core.Direction;

import vellenix.aspect.Aspect;
import vellenix.aspect.LegacyAspect;
import vellenix.aspect.TCAspects;

public class ArcaneBoreBaseTransport implements EssentiaTransport {
    private final Host host;

    public ArcaneBoreBaseTransport(Host host) {
        this.host = host;
    }

    /**
     * Scans the six directions in Direction.values() order, takes one unit per call, and stops at
     * the first success. A neighbour that connects but cannot output ends the scan with false at
     * once, even if a later side could supply. A pull needs the neighbour's suction below ours. An
     * AlembicBlockEntity, whose suction is 0, gives one unit through any non-output side if it
     * holds the requested aspect. On the output side the test 0 < 0 fails.
     */
    public boolean draw() {
        for (Direction side : Direction.values()) {
            EssentiaTransport source = host.neighbor(side);
            if (source == null || !source.connectable(side.m_122424_())) {
                continue;
            }
            if (!source.canOutput(side.m_122424_())) {
                return false;
            }
            if (source.suction(side.m_122424_()) < suction(side)
                    && source.takeEssentia(suctionType(side), 1, side.m_122424_()) == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean connectable(Direction side) {
        return true;
    }

    @Override
    public boolean canInput(Direction side) {
        return true;
    }

    @Override
    public boolean canOutput(Direction side) {
        return false;
    }

    @Override
    public Aspect suctionType(Direction side) {
        return TCAspects.get(LegacyAspect.ENTROPY);
    }

    @Override
    public int suction(Direction side) {
        return side == host.output() ? 0 : 128;
    }

    @Override
    public int minimumSuction() {
        return 0;
    }

    @Override
    public Aspect essentiaType(Direction side) {
        return null;
    }

    @Override
    public int essentiaAmount(Direction side) {
        return 0;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction side) {
        return 0;
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction side) {
        return 0;
    }

    /**
     * Supplied by the owning block entity: the side that gets zero suction, and the transport
     * found next to each side, or null.
     */
    public interface Host {
        Direction output();

        EssentiaTransport neighbor(Direction side);
    }
}
