/*
 * A fishing bobber thrown by a golem. cast aims it from the fisher's position toward a target
 * block, and each tick it flies, bounces, floats in water and eventually removes itself. The
 * fisher is kept both as a reference and as an entity id, so fisher() can re-resolve it on a copy
 * that only received spawn data. Velocity and fisher id travel only in the spawn packet; nothing
 * is saved to NBT.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

public class GolemBobberEntity extends Entity implements IEntityAdditionalSpawnData {
    private LivingEntity fisher;
    private int fisherId = -1;
    private boolean inBlock;

    public GolemBobberEntity(EntityType<? extends GolemBobberEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    /**
     * Velocity is a tenth of the offset to the top centre of the target block, plus a lift of 0.08
     * times the square root of the distance. Example: an offset of (8, 0, 0) gives a distance of 8
     * and a velocity of about (0.8, 0.226, 0).
     */
    public void cast(LivingEntity fisher, BlockPos target) {
        this.fisher = fisher;
        this.fisherId = fisher.m_19879_();
        this.m_146884_(fisher.m_20182_());
        double x = target.m_123341_() + 0.5 - fisher.m_20185_();
        double y = target.m_123342_() + 1 - fisher.m_20186_();
        double z = target.m_123343_() + 0.5 - fisher.m_20189_();
        float distance = (float) Math.sqrt(x * x + y * y + z * z);
        this.m_20334_(x * 0.1, y * 0.1 + (float) Math.sqrt(distance) * 0.08, z * 0.1);
    }

    /**
     * Resolves the fisher lazily from fisherId. It stays null while the id does not name a
     * LivingEntity in this level.
     */
    public LivingEntity fisher() {
        if (fisher == null && m_9236_().m_6815_(fisherId) instanceof LivingEntity living) {
            fisher = living;
        }
        return fisher;
    }

    @Override
    protected void m_8097_() {
    }

    /**
     * No NBT is read, so a bobber loaded from a save keeps the constructor's fisherId of -1.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    /**
     * Must be written in the same order that readSpawnData reads: three velocity doubles, then the
     * fisher id.
     */
    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        Vec3 motion = m_20184_();
        buffer.writeDouble(motion.f_82479_);
        buffer.writeDouble(motion.f_82480_);
        buffer.writeDouble(motion.f_82481_);
        buffer.writeInt(fisherId);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        m_20334_(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        fisherId = buffer.readInt();
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * The render range scales with the box: 256 times the bounding box's m_82309_ value, squared,
     * then compared against the squared distance argument.
     */
    @Override
    public boolean m_6783_(double distance) {
        double range = m_20191_().m_82309_() * 256.0;
        return distance < range * range;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only in a ServerLevel: the bobber removes itself once its fisher is missing or fails
        // m_6084_. About 2% of ticks emit a small particle burst near it.
        if (m_9236_() instanceof ServerLevel server) {
            if (fisher() == null || !fisher().m_6084_()) {
                m_146870_();
                return;
            }
            if (f_19796_.m_188501_() < 0.02F) {
                server.m_8767_(ParticleTypes.f_123769_,
                        m_20185_() + f_19796_.m_188501_() - f_19796_.m_188501_(),
                        m_20186_() + f_19796_.m_188501_(),
                        m_20189_() + f_19796_.m_188501_() - f_19796_.m_188501_(),
                        2 + f_19796_.m_188503_(2), 0.1F, 0.0, 0.1F, 0.0);
            }
        }
        // Hard lifetime cap: once f_19797_ passes 4000, the bobber removes itself.
        if (f_19797_++ > 4000) {
            m_146870_();
            return;
        }
        // inBlock left over from the last tick means a collision happened. Each velocity axis is
        // scaled by its own random factor below 0.2 to knock the bobber loose, and the flag is
        // reset.
        if (inBlock) {
            inBlock = false;
            m_20256_(m_20184_().m_82542_(f_19796_.m_188501_() * 0.2F,
                    f_19796_.m_188501_() * 0.2F, f_19796_.m_188501_() * 0.2F));
        }

        Vec3 motion = m_20184_();
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(m_20182_(), m_20182_().m_82549_(motion),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // A hit on any block other than Blocks.f_49990_ removes the bobber. A hit on that block
        // only sets inBlock. In both cases the movement below is skipped for this tick.
        if (hit.m_6662_() != HitResult.Type.MISS) {
            inBlock = true;
            if (!m_9236_().m_8055_(hit.m_82425_()).m_60713_(Blocks.f_49990_)) {
                m_146870_();
            }
        }
        if (inBlock) {
            return;
        }

        m_6478_(MoverType.SELF, motion);
        // Rotation eases 20% of the way toward the direction of motion. The while loops first
        // shift the previous angles by multiples of 360 so the step takes the shorter way round.
        float yaw = (float) (Math.atan2(motion.f_82479_, motion.f_82481_) * 180.0 / Math.PI);
        float pitch = (float) (Math.atan2(motion.f_82480_, (float) Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_)) * 180.0 / Math.PI);
        while (pitch - f_19860_ < -180.0F) {
            f_19860_ -= 360.0F;
        }
        while (pitch - f_19860_ >= 180.0F) {
            f_19860_ += 360.0F;
        }
        while (yaw - f_19859_ < -180.0F) {
            f_19859_ -= 360.0F;
        }
        while (yaw - f_19859_ >= 180.0F) {
            f_19859_ += 360.0F;
        }
        m_146926_(f_19860_ + (pitch - f_19860_) * 0.2F);
        m_146922_(f_19859_ + (yaw - f_19859_) * 0.2F);

        // Drag is 0.92 in free flight and 0.5 when m_20096_ or f_19862_ holds.
        float drag = !m_20096_() && !f_19862_ ? 0.92F : 0.5F;
        double submerged = 0.0;
        AABB box = m_20191_();
        // The box is cut into five horizontal slices, and each slice touching water adds 0.2, so
        // submerged ranges from 0.0 to 1.0.
        for (int slice = 0; slice < 5; slice++) {
            AABB part = new AABB(box.f_82288_, box.f_82289_ + box.m_82376_() * slice / 5.0, box.f_82290_,
                    box.f_82291_, box.f_82289_ + box.m_82376_() * (slice + 1) / 5.0, box.f_82293_);
            if (water(part)) {
                submerged += 0.2;
            }
        }
        // When any part is submerged, the position above is passed to m_46758_ with probability
        // 0.25 and to m_45527_ with probability 0.5.
        if (!m_9236_().f_46443_ && submerged > 0.0) {
            if (f_19796_.m_188501_() < 0.25F) {
                m_9236_().m_46758_(m_20183_().m_7494_());
            }
            if (f_19796_.m_188501_() < 0.5F) {
                m_9236_().m_45527_(m_20183_().m_7494_());
            }
        }
        // Buoyancy adds 0.04 × (2 × submerged − 1) to vertical speed: −0.04 when dry, −0.008 at
        // two slices, +0.008 at three, +0.04 fully under. Any submersion also cuts drag by a
        // further 10% and vertical speed by 20%.
        motion = m_20184_().m_82520_(0.0, 0.04F * (submerged * 2.0 - 1.0), 0.0);
        if (submerged > 0.0) {
            drag *= 0.9;
            motion = motion.m_82542_(1.0, 0.8, 1.0);
        }
        m_20256_(motion.m_82490_(drag));
    }

    /**
     * Checks every block position the box overlaps, counting only positions where m_46805_ holds.
     */
    private boolean water(AABB box) {
        for (var pos : BlockPos.m_121976_(Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_),
                Mth.m_14107_(box.f_82290_), Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_))) {
            if (m_9236_().m_46805_(pos) && m_9236_().m_8055_(pos).m_60713_(Blocks.f_49990_)) {
                return true;
            }
        }
        return false;
    }
}
