/*
 * Runs a timed crab spawner, and only while activated() finds something within 16 blocks and no
 * more than five crabs are nearby. On the server a countdown sends block event 1 at 15 and spawns
 * an EldritchCrabEntity at 0. On clients that event sets venting, so the tick emits three vent
 * particles per tick for 20 ticks instead of the idle 1-in-20 puff. facing picks both the
 * neighbouring block the crab appears in and the vent direction, and it is saved, loaded and sent
 * to clients.
 */
package vellenix.content;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import vellenix.client.EssentiaVentParticles;

public class EldritchCrabSpawnerBlockEntity extends BlockEntity {
    /**
     * countdown starts at 150, so a new spawner first warns after 135 server ticks and spawns 15
     * ticks later.
     */
    private int countdown = 150, venting;
    private Direction facing = Direction.DOWN;

    public EldritchCrabSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(TCEldritch.CRAB_SPAWNER_ENTITY.get(), pos, state);
    }

    public Direction facing() { return this.facing; }
    public void setFacing(Direction dir) {
        // Null is rejected; the change is marked for saving and, when a level is present, a block
        // update with flag 2 sends the new facing to clients.
        this.facing = Objects.requireNonNull(dir);
        this.m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, this.m_58900_(), this.m_58900_(), 2);
        }
    }

    public void tick() {
        if (this.f_58857_ == null) return;
        if (this.f_58857_.f_46443_) {
            for (int i = advanceClientVenting(this.f_58857_.f_46441_); i > 0; i--)
                vent();
            return;
        }

        this.countdown--;

        // Going below zero means the cycle passed 0 without spawning, for example because
        // activated() was false; the countdown restarts at 50 to 99, so 70 gives the next warning
        // 55 ticks later.
        if (this.countdown < 0) {
            this.countdown = 50 + f_58857_.f_46441_.m_188503_(50);
            return;
        }

        // Both phases stop when more than five crabs are inside the box inflated by 32, so a spawn
        // at 0 can still happen without a warning at 15 if crabs left in between.
        if ((countdown == 15 || countdown == 0) && activated()) {
            if (f_58857_.m_45976_(EldritchCrabEntity.class,
                    new AABB(this.f_58858_).m_82400_(32)
            ).size() > 5) return;
            if (countdown == 15) {
                f_58857_.m_7696_(this.f_58858_, this.m_58900_().m_60734_(), 1, 0);
                this.f_58857_.m_5594_(null, this.f_58858_, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.5f, 1);
                return;
            }

            // The countdown is reset before spawning, so the next cycle of 150 to 249 starts even
            // when creating the entity returns null; the gore sound plays in that case too.
            this.countdown = 150 + f_58857_.f_46441_.m_188503_(100);
            EldritchCrabEntity entity = TCEntities.ELDRITCH_CRAB.get().m_20615_(f_58857_);
            if (entity != null) {
                BlockPos pos = f_58858_.m_121945_(facing);
                entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 0, 0);
                // Spawn setup runs with null group data, so this crab rolls its own Brood, and
                // setHelm(false) then drops any helm it rolled. It is pushed out at 0.2 along
                // facing.
                entity.m_6518_(
                        (ServerLevel)f_58857_, f_58857_.m_6436_(pos), MobSpawnType.SPAWNER, null, null
                );
                entity.setHelm(false);
                entity.m_20334_(facing.m_122429_() * 0.2, facing.m_122430_() * 0.2, facing.m_122431_() * 0.2);
                f_58857_.m_7967_(entity);
            }
            this.f_58857_.m_5594_(null, this.f_58858_, TCSounds.GORE.get(), SoundSource.BLOCKS, 0.5f, 1);
        }
    }

    /**
     * True when the level lookup at the block centre with range 16 returns non-null; false when
     * there is no level.
     */
    public boolean activated() {
        return f_58857_ != null && f_58857_.m_45924_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                f_58858_.m_123343_() + 0.5, 16, false) != null;
    }

    /**
     * Returns how many vent particles to emit this tick: 3 while venting counts down after a block
     * event, otherwise 1 with chance 1 in 20.
     */
    public int advanceClientVenting(RandomSource random) {
        if (venting > 0) {
            venting--;
            return 3;
        }

        return random.m_188503_(20) == 0 ? 1 : 0;
    }

    private void vent() {
        RandomSource random = f_58857_.f_46441_;
        // The start point jitters by up to 0.15 on each axis around the block centre and is pushed
        // 1/2.1 (about 0.48) of a block toward facing, so particles appear at that face. The
        // velocity is facing/3 with up to 0.1 of scatter.
        float offsetX = 0.15f - (random.m_188501_() * 0.3f), offsetZ = 0.15f - (random.m_188501_() * 0.3f),
              offsetY = 0.15f - (random.m_188501_() * 0.3f);
        float velocityScatter = 0.1f, velocityOffsetX = velocityScatter - random.m_188501_() * (velocityScatter * 2),
              velocityOffsetZ = velocityScatter - random.m_188501_() * (velocityScatter * 2),
              velocityOffsetY = velocityScatter - random.m_188501_() * (velocityScatter * 2);
        EssentiaVentParticles.emit(
                this.f_58857_,
                f_58858_.m_123341_() + 0.5 + offsetX + facing.m_122429_() / 2.1f,
                f_58858_.m_123342_() + 0.5 + offsetY + facing.m_122430_() / 2.1f,
                f_58858_.m_123343_() + 0.5 + offsetZ + facing.m_122431_() / 2.1f,
                facing.m_122429_() / 3f + velocityOffsetX,
                facing.m_122430_() / 3f + velocityOffsetY,
                facing.m_122431_() / 3f + velocityOffsetZ,
                0x99_88_AA, 2f
        );
    }

    @Override
    public boolean m_7531_(int pId, int pType) {
        // Event id 1 is the warning sent at countdown 15, and it starts 20 ticks of heavy venting.
        if (pId == 1) {
            venting = 20;
            return true;
        }
        return super.m_7531_(pId, pType);
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        int index = pTag.m_128445_("facing");
        // An index outside 0..5 falls back to DOWN.
        this.facing = index >= 0 && index < 6 ? Direction.m_122376_(index) : Direction.DOWN;
    }

    @Override
    protected void m_183515_(CompoundTag pTag) {
        super.m_183515_(pTag);
        pTag.m_128344_("facing", (byte) facing.m_122411_());
    }

    /**
     * The update tag carries the saved data, facing included, so clients get it both on load and
     * in every update packet.
     */
    public CompoundTag m_5995_() { return this.m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
    /**
     * The render bounds reach one block past the spawner on every side.
     */
    public AABB getRenderBoundingBox() { return new AABB(this.f_58858_).m_82400_(1); }

    @Override public Packet m_58483_() { return this.getUpdatePacket(); }
}
