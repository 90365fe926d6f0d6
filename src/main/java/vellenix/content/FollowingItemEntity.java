/*
 * Item entity that can home in on another entity. follow stores the target and an effect code.
 * Each tick the destination is recomputed at the target's mid-height and velocity is set toward
 * it, and the pull grows stronger as approachAge counts down. Once the item is within half a
 * block, it drops the chase and falls under the added downward pull. While chasing, the client
 * spawns particles chosen by the effect code. Spawn data carries the target id, destination and
 * effect to clients, while saved data keeps only the effect.
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

import vellenix.client.ClientFocusEffects;
import vellenix.client.CrucibleEffects;

public class FollowingItemEntity extends SpecialItemEntity implements IEntityAdditionalSpawnData {
    private Entity target;
    /**
     * The zero vector means "no destination", so a real destination exactly at the origin would
     * count as none.
     */
    private Vec3 destination = Vec3.f_82478_;
    /**
     * Divisor of the homing step. It counts down from 20 to 1 and is reset to 20 only when the
     * entity is loaded from a tag.
     */
    private int approachAge = 20;
    private int effect = 3;

    public FollowingItemEntity(EntityType<? extends ItemEntity> kind, Level level) {
        super(kind, level);
    }

    public void follow(Entity newTarget, int newEffect) {
        target = newTarget;
        effect = newEffect;
        refreshTarget();
        // This flag is cleared when the chase ends, and m_6478_ sets it again for as long as a
        // destination remains.
        f_19794_ = true;
    }

    public boolean hasFollowingTarget() {
        return target != null;
    }

    private void refreshTarget() {
        if (target != null) {
            // Aims at the target's horizontal position at half its height above the bottom of its
            // box.
            destination = new Vec3(target.m_20185_(), target.m_20191_().f_82289_ + target.m_20206_() / 2F,
                target.m_20189_());
        }
    }

    @Override
    public void m_8119_() {
        refreshTarget();
        if (!destination.equals(Vec3.f_82478_)) {
            float deltaX = (float) (destination.f_82479_ - m_20185_());
            float deltaY = (float) (destination.f_82480_ - m_20186_());
            float deltaZ = (float) (destination.f_82481_ - m_20189_());
            if (approachAge > 1) {
                approachAge--;
            }
            // The velocity is delta/(distance × approachAge), so its length is 1/approachAge
            // whatever the distance: about 0.053 blocks per tick at 19, rising to 1 block per tick
            // at 1.
            double distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
            if (distance > 0.5D) {
                m_20256_(new Vec3(deltaX, deltaY, deltaZ).m_82490_(1D / (distance * approachAge)));
            } else {
                // Arrival within 0.5 blocks damps velocity to a tenth and clears the target, the
                // destination and the flag.
                m_20256_(m_20184_().m_82490_(0.1F));
                destination = Vec3.f_82478_;
                target = null;
                f_19794_ = false;
            }
            if (m_9236_().f_46443_) {
                Vec3 spark = new Vec3(
                    f_19854_ + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.25F * 0.5F,
                    f_19855_ + 0.25D * 0.5D + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.25F * 0.5F,
                    f_19856_ + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.25F * 0.5F);
                // Effect code 10 shows a crucible bubble; every other code is passed to the focus
                // sparkle.
                if (effect == 10) {
                    CrucibleEffects.elementalBubble(m_9236_(), spark.f_82479_, spark.f_82480_, spark.f_82481_);
                } else {
                    ClientFocusEffects.followingSparkle(m_9236_(), spark, effect);
                }
            }
        } else {
            // Without a destination the item just gains 0.04 downward speed each tick before the
            // base tick runs.
            m_20256_(m_20184_().m_82520_(0D, -0.04F, 0D));
        }
        super.m_8119_();
    }

    @Override
    public void m_6478_(MoverType type, Vec3 movement) {
        if (!destination.equals(Vec3.f_82478_)) {
            f_19794_ = true;
        }
        super.m_6478_(type, movement);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the effect code is saved, as a short.
        tag.m_128376_("type", (short) effect);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loading drops the target and destination and resets approachAge, so a reloaded item no
        // longer follows anything.
        effect = tag.m_128448_("type");
        target = null;
        destination = Vec3.f_82478_;
        approachAge = 20;
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        // -1 marks "no target"; readSpawnData resolves the id in the client's level.
        buffer.writeInt(target == null ? -1 : target.m_19879_());
        buffer.writeDouble(destination.f_82479_);
        buffer.writeDouble(destination.f_82480_);
        buffer.writeDouble(destination.f_82481_);
        buffer.writeByte(effect);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        int id = buffer.readInt();
        target = id < 0 ? null : m_9236_().m_6815_(id);
        destination = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        effect = buffer.readByte();
    }
}
