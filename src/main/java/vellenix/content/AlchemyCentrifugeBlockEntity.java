/*
 * Runs the alchemy centrifuge. It takes one unit of a compound aspect through its bottom face,
 * counts down, then splits it into one of that aspect's components and offers that single unit
 * through its top face. The server tick pulls from the block below every fifth idle tick and
 * converts when the countdown ends. Each change is synced to clients through changed, while the
 * client tick only spins the rotor and plays the pump sound. A redstone signal pauses it: suction
 * drops to zero, server ticks return early and the rotor slows.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

public class AlchemyCentrifugeBlockEntity extends BlockEntity
        implements EssentiaTransport, EssentiaVessel, RevealedAspectContainer {
    /**
     * in holds the aspect waiting to be split and out the single unit produced; either may be
     * null.
     */
    private Aspect in;
    private Aspect out;
    /**
     * count paces pulls and advances only while the centrifuge is empty; process is the countdown
     * to the split.
     */
    private int count;
    private int process;
    /**
     * Client-side rotor angle and per-tick speed; these are never saved.
     */
    public float rotation;
    public float rotationSpeed;

    public AlchemyCentrifugeBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.ALCHEMY_CENTRIFUGE_ENTITY.get(), pos, state);
    }

    public Aspect input() {
        return in;
    }

    public int process() {
        return process;
    }

    private boolean powered() {
        return f_58857_ != null && f_58857_.m_276867_(f_58858_);
    }

    /**
     * Marks the entity dirty and sends a block update with an unchanged state so clients receive
     * the new data.
     */
    private void changed() {
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    public Aspect aspect() {
        return out;
    }

    /**
     * The vessel side only ever holds out, so it holds one unit or none.
     */
    public int amount() {
        return out == null ? 0 : 1;
    }

    public int capacity() {
        return 1;
    }

    public boolean accepts(Aspect aspect) {
        return true;
    }

    public boolean acceptsPhials() {
        return false;
    }

    public AspectAmounts revealedAspects() {
        return out == null ? new AspectAmounts() : new AspectAmounts().add(out, 1);
    }

    public boolean contains(Aspect aspect, int amount) {
        return out != null && out.equals(aspect) && amount == 1;
    }

    /**
     * Fills out with one unit of any non-null aspect when it is empty and returns what was not
     * taken: amount 5 gives back 4. A full slot or an invalid call returns the whole amount.
     */
    public int addToContainer(Aspect aspect, int amount) {
        if (aspect == null || amount <= 0 || out != null) {
            return amount;
        }
        out = aspect;
        changed();
        return amount - 1;
    }

    /**
     * Any positive amount removes the single unit, but only when aspect matches out.
     */
    public boolean takeFromContainer(Aspect aspect, int amount) {
        if (amount <= 0 || out == null || !out.equals(aspect)) {
            return false;
        }
        out = null;
        changed();
        return true;
    }

    public boolean connectable(Direction face) {
        return face == Direction.UP || face == Direction.DOWN;
    }

    public boolean canInput(Direction face) {
        return face == Direction.DOWN;
    }

    public boolean canOutput(Direction face) {
        return face == Direction.UP;
    }

    public Aspect suctionType(Direction face) {
        return null;
    }

    /**
     * Pull strength on the bottom face: 128 when empty, 64 while an input waits, and 0 on other
     * faces or when powered.
     */
    public int suction(Direction face) {
        return face == Direction.DOWN
                ? powered() ? 0 : in == null ? 128 : 64
                : 0;
    }

    public int minimumSuction() {
        return 0;
    }

    public Aspect essentiaType(Direction face) {
        return out;
    }

    public int essentiaAmount(Direction face) {
        return amount();
    }

    /**
     * Yields at most one unit, and only through the top face.
     */
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        return canOutput(face) && takeFromContainer(aspect, amount) ? 1 : 0;
    }

    /**
     * Accepts one non-primal aspect when no input is waiting and starts the 39-tick countdown.
     */
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        if (amount <= 0 || in != null || aspect == null || aspect.isPrimal()) {
            return 0;
        }
        in = aspect;
        process = 39;
        changed();
        return 1;
    }

    public void tick() {
        if (f_58857_ == null) {
            return;
        }
        // On the client the rotor speeds up by 2 per tick while an input waits unpowered, and
        // slows by 0.5 per tick otherwise.
        if (f_58857_.f_46443_) {
            if (in != null && !powered() && rotationSpeed < 20.0f) {
                rotationSpeed += 2.0f;
            }
            if ((in == null || powered()) && rotationSpeed > 0.0f) {
                rotationSpeed -= 0.5f;
            }
            int previous = (int) rotation;
            rotation += rotationSpeed;
            // The pump sound plays when the angle crosses a multiple of 180. Example: from 170 at
            // speed 20 the angle moves to 190; 170 ≥ 160 and 190 % 180 = 10 ≤ 20.
            if (rotation % 180.0f <= 20.0f && previous % 180 >= 160 && rotationSpeed > 0.0f) {
                f_58857_.m_7785_(
                        f_58858_.m_123341_() + 0.5,
                        f_58858_.m_123342_() + 0.5,
                        f_58858_.m_123343_() + 0.5,
                        TCSounds.PUMP.get(),
                        SoundSource.BLOCKS,
                        1.0f,
                        1.0f,
                        false
                );
            }
            return;
        }
        if (powered()) {
            return;
        }
        // count only advances when both slots are empty, so a pull is tried every fifth empty
        // tick.
        if (out == null && in == null && ++count % 5 == 0) {
            draw();
        }
        // The countdown keeps running while out is full; the split then waits until out is taken.
        if (process > 0) {
            process--;
        }
        // draw sets 39 and the same tick lowers it to 38, so the split comes 38 ticks later. The
        // output is component 0 or 1 of the input, chosen at random.
        if (out == null && in != null && process == 0) {
            out = TCAspects.catalog().require(
                    in.components().get(f_58857_.f_46441_.m_188503_(2))
            );
            in = null;
            changed();
        }
    }

    private void draw() {
        BlockPos source = f_58858_.m_7495_();
        // Only a loaded block entity below that connects and outputs upward is drawn from.
        if (!f_58857_.m_46805_(source)
                || !(f_58857_.m_7702_(source) instanceof EssentiaTransport provider)
                || !provider.connectable(Direction.UP)
                || !provider.canOutput(Direction.UP)) {
            return;
        }
        Aspect aspect = provider.essentiaType(Direction.UP);
        int suction = suction(Direction.DOWN);
        // A pull needs a non-primal aspect, stock in the provider, lower suction there than here,
        // and enough suction to meet the provider's minimum. The input is set only if exactly one
        // unit came out.
        if (aspect != null
                && !aspect.isPrimal()
                && provider.essentiaAmount(Direction.UP) > 0
                && provider.suction(Direction.UP) < suction
                && suction >= provider.minimumSuction()
                && provider.takeEssentia(aspect, 1, Direction.UP) == 1) {
            in = aspect;
            process = 39;
            changed();
        }
    }

    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (in != null) {
            tag.m_128359_("aspectIn", in.tag());
        }
        if (out != null) {
            tag.m_128359_("aspectOut", out.tag());
        }
    }

    /**
     * count and process restart at zero, so a loaded input splits on the next unpowered server
     * tick if out is empty. A saved primal input is discarded.
     */
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        in = TCAspects.catalog().find(tag.m_128461_("aspectIn"))
                .filter(aspect -> !aspect.isPrimal())
                .orElse(null);
        out = TCAspects.catalog().find(tag.m_128461_("aspectOut")).orElse(null);
        count = 0;
        process = 0;
    }

    /**
     * Clients receive the saved aspect data, and the update packet below is built from this
     * entity.
     */
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public Packet m_58483_() {
        return (Packet) getUpdatePacket();
    }
}
