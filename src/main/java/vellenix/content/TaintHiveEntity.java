/*
 * Defines a large, stationary taint spore that releases taint swarms. Each sporeActivity call
 * counts spawnCounter down from 500 toward zero. Once it reaches zero and m_45924_ finds something
 * within 16 blocks, it resets to 500 and releaseSwarm runs. Only the server spawns the swarm; it
 * then broadcasts entity event 6, and the client's handler resets its own counter and plays
 * particles. A release also happens on burst and when f_20919_ equals 1.
 */
package vellenix.content;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import vellenix.client.TaintSporeParticles;
import vellenix.client.ThaumicSlimeParticles;

public class TaintHiveEntity extends TaintSporeEntity {
    /**
     * Countdown in sporeActivity calls, reset to 500 after each release on the server and again on
     * the client when event 6 arrives.
     */
    private int spawnCounter = 500;

    public TaintHiveEntity(EntityType<? extends TaintHiveEntity> type, Level level) {
        super(type, level);
        this.setSporeSize(10);
    }

    public static AttributeSupplier.Builder attributes() {
        // Takes the parent spore builder and sets f_22276_ to 75.0 on top of it.
        return TaintSporeEntity.attributes().m_22268_(Attributes.f_22276_, 75.0D);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The size is always 1 by 1, whatever the pose.
        return EntityDimensions.m_20395_(1.0F, 1.0F);
    }

    public int spawnCounter() {
        return this.spawnCounter;
    }

    @Override
    protected void sporeActivity() {
        this.m_20314_(this.m_20185_(), this.m_20186_(), this.m_20189_());
        if (this.spawnCounter > 0) {
            this.spawnCounter--;
        }
        // Once the counter hits zero it stays there until a target turns up, so a hive that waits
        // 500 calls with nobody near releases on the first call after someone comes within 16.
        if (this.spawnCounter <= 0 && this.m_9236_().m_45924_(this.m_20185_(), this.m_20186_(), this.m_20189_(), 16.0D, true) != null) {
            this.spawnCounter = 500;
            this.releaseSwarm();
        }
        if (this.m_9236_().f_46443_) {
            TaintSporeParticles.maintainHive(this);
        }
        // This can run on the client too, but releaseSwarm returns at once there.
        if (this.f_20919_ == 1) {
            this.releaseSwarm();
        }
    }

    @Override
    public void m_6123_(Player player) {
    }

    @Override
    public void burst() {
        this.releaseSwarm();
    }

    private void releaseSwarm() {
        // Spawning, sound and the event broadcast happen only on the server.
        if (this.m_9236_().f_46443_) {
            return;
        }
        // Pitch ranges from 0.9 to 1.0.
        this.m_5496_(TCSounds.GORE.get(), 1.0F, 0.9F + this.m_9236_().f_46441_.m_188501_() * 0.1F);
        TaintSwarmEntity swarm = TCEntities.TAINT_SWARM.get().m_20615_(this.m_9236_());
        if (swarm != null) {
            // The swarm starts half a block above the hive with a random yaw from 0 to 360.
            swarm.m_7678_(this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_(), this.m_9236_().f_46441_.m_188501_() * 360.0F, 0.0F);
            this.m_9236_().m_7967_(swarm);
        }
        // Byte 6 is the value m_7822_ below matches.
        this.m_9236_().m_7605_(this, (byte) 6);
    }

    @Override
    public void m_269138_(DamageSource source) {
        // The client splash of 10 plays before the parent handling runs.
        if (this.m_9236_().f_46443_) {
            ThaumicSlimeParticles.sploosh(this, 10);
        }
        super.m_269138_(source);
    }

    @Override
    public Vec3 m_7371_(float partial) {
        // The point returned sits at two thirds of the entity's height above its position.
        return this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.66D, 0.0D);
    }

    @Override
    public void m_7822_(byte event) {
        // Event 6 is sent by the server when a swarm is released
        if (event == 6) {
            // Mirrors the server-side reset so the client counter matches; the larger splash of 25
            // and clearing the spore particles mark the release.
            this.spawnCounter = 500;
            ThaumicSlimeParticles.sploosh(this, 25);
            TaintSporeParticles.clear(this);
        } else {
            super.m_7822_(event);
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        return TCSounds.ROOTS.get();
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }
}
