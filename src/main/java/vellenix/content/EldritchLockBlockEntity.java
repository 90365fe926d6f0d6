/*
 * Drives the lock's countdown: -1 means inactive, activate sets the count to 0, and tick adds one
 * per tick on both sides. On the server, a count above 100 picks a boss kind from
 * EldritchMazeSavedData for the chunk and calls EldritchBossEncounter.open. A failed opening
 * rewinds the count to 100 and pauses server ticks for 200 game ticks, then retries with the same
 * boss kind. count and EncounterKind are saved but retryAfter is not, so a reload retries without
 * waiting.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class EldritchLockBlockEntity extends BlockEntity {
    /**
     * Countdown state: -1 inactive, 0 right after activation, and any value above 100 triggers the
     * encounter.
     */
    private int count = -1;
    /**
     * Boss kind, chosen once from the maze data. -1 means not yet chosen, and load accepts only -1
     * to 3.
     */
    private int encounterKind = -1;
    /**
     * Game time before which server ticks do nothing. It is set only after a failed encounter and
     * cleared on load.
     */
    private long retryAfter;

    public EldritchLockBlockEntity(BlockPos pos, BlockState state) {
        super(TCEldritch.LOCK_ENTITY.get(), pos, state);
    }

    public int count() {
        return count;
    }

    /**
     * Succeeds only on a server level while the lock is inactive. sync pushes the new count out so
     * the spark effect starts.
     */
    public boolean activate() {
        if (f_58857_ instanceof ServerLevel server && count < 0) {
            count = 0;
            sync();
            server.m_5594_(null, f_58858_, TCSounds.RUNIC_SHIELD_CHARGE.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
            return true;
        }
        return false;
    }

    public void tick() {
        if (f_58857_ == null || count < 0) return;
        // The retry wait is checked only on a server level, so a client-side count keeps rising
        // while the server holds.
        if (f_58857_ instanceof ServerLevel && f_58857_.m_46467_() < retryAfter) return;
        count++;
        // A pump sound plays every 5 counts (5, 10 and so on), only where f_46443_ is false.
        if (count % 5 == 0 && !f_58857_.f_46443_)
            f_58857_.m_5594_(null, f_58858_, TCSounds.PUMP.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        if (f_58857_ instanceof ServerLevel server) {
            m_6596_();
            if (count > 100) {
                try {
                    if (encounterKind < 0) {
                        // Chunk coordinates: >> 4 divides by 16 rounding down, so block x 37 gives
                        // 2 and x -1 gives -1. The result is stored and marked dirty so a retry or
                        // reload reuses it.
                        encounterKind = EldritchMazeSavedData.get(server)
                                .bossAt(f_58858_.m_123341_() >> 4, f_58858_.m_123343_() >> 4);
                        m_6596_();
                    }
                    EldritchBossEncounter.open(server, f_58858_, encounterKind);
                    server.m_5594_(null, f_58858_, TCSounds.ICE.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
                } catch (RuntimeException encounterFailure) {
                    // Keep the selected boss and hold the count at 100 so opening is retried after a delay.
                    count = 100;
                    retryAfter = f_58857_.m_46467_() + 200L;
                    m_6596_();
                    // If the level now holds a different lock entity at this position, the retry
                    // state is copied to it so the wait and boss kind carry over to that instance.
                    if (f_58857_.m_7702_(f_58858_) instanceof EldritchLockBlockEntity reloaded && reloaded != this) {
                        reloaded.count = count;
                        reloaded.encounterKind = encounterKind;
                        reloaded.retryAfter = retryAfter;
                        reloaded.m_6596_();
                    }
                    LogUtils.getLogger().error(
                            "Eldritch lock encounter failed at {}; retaining selected boss and retrying in 200 ticks",
                            f_58858_, encounterFailure);
                }
            }
        }
    }

    /**
     * Marks the entity changed and notifies the level with an unchanged state and flag 2, so the
     * new data goes out.
     */
    private void sync() {
        m_6596_();
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Saved as a short, so values beyond 32767 wrap around; load raises anything below -1 back
        // to -1.
        tag.m_128376_("count", (short) count);
        tag.m_128405_("EncounterKind", encounterKind);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        count = tag.m_128441_("count") ? Math.max(-1, tag.m_128448_("count")) : -1;
        encounterKind = tag.m_128441_("EncounterKind") ? tag.m_128451_("EncounterKind") : -1;
        if (encounterKind < -1 || encounterKind > 3) encounterKind = -1;
        retryAfter = 0L;
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is whatever m_187482_ builds, so it carries the same count and
        // EncounterKind fields.
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_).m_82400_(2.25);
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
