package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A tuned ear: when a note of its pitch and tone sounds within 64 blocks it gives a ten-tick
 * redstone pulse. Only the pitch (0..24) is saved.
 */
public class ArcaneEarBlockEntity extends BlockEntity {
    /**
     * Only the note (0..24) is saved. After a load, tone is read again and the ear registers again
     * on its first tick, because listening starts false.
     */
    private int note;
    private int tone;
    private int signal;
    private boolean listening;

    public ArcaneEarBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.ARCANE_EAR_ENTITY.get(), pos, state);
    }

    public int note() {
        return note;
    }

    /** Legacy tone of the block the ear stands on. */
    public int tone() {
        return tone;
    }

    public int signalTicks() {
        return signal;
    }

    public void changePitch() {
        // Gives 25 pitches: 0..24.
        note = (note + 1) % 25;
        m_6596_();
        // On the server the state is resent so clients see the new note.
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    public void updateTone() {
        if (f_58857_ != null) tone = ArcaneEarListening.tone(f_58857_.m_8055_(f_58858_.m_7495_()));
    }

    /** Heard a matching note: (re)starts the ten-tick pulse. */
    void trigger() {
        signal = 10;
        setPowered(true);
    }

    public void tick() {
        // Reads the tone before registering, so the first note heard is already compared against
        // the right tone. The flag keeps the ear from registering twice.
        if (!listening) {
            listening = true;
            updateTone();
            ArcaneEarListening.register(this);
        }
        // A trigger sets 10, and power goes off on the tenth tick after it. A trigger during a
        // pulse restarts the count without another state change.
        if (signal > 0 && --signal == 0) setPowered(false);
    }

    private void setPowered(boolean powered) {
        BlockState state = m_58900_();
        // Returns when the state already matches, so a retrigger causes no block write and no
        // neighbour updates.
        if (f_58857_ == null || state.m_61143_(ArcaneEarBlock.POWERED) == powered) return;
        f_58857_.m_7731_(f_58858_, state.m_61124_(ArcaneEarBlock.POWERED, powered), 3);
        // The ear powers its neighbours strongly, so their neighbours are told as well.
        for (Direction direction : Direction.values())
            f_58857_.m_46672_(f_58858_.m_121945_(direction), state.m_60734_());
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Fits a byte because the note never leaves 0..24.
        tag.m_128344_("note", (byte) note);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Clamped so an out-of-range saved value still gives a pitch in 0..24.
        note = Mth.m_14045_(tag.m_128445_("note"), 0, 24);
    }

    @Override public CompoundTag m_5995_() { return m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override public Packet<ClientGamePacketListener> m_58483_() { return getUpdatePacket(); }
}
