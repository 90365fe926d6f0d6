/*
 * Defines a thrown ice projectile that reflects off blocks and entities, loses speed on each hit
 * and breaks once its bounces run out. Damage and frost level are synced entity data, which lets
 * clients size the hitbox from damage and show frost particles. Bounce factor, bounce count and
 * fragility travel once in the Forge spawn packet instead. On the server, an entity hit deals
 * thrown damage credited to the owner and may add Slowness. For fragile shards it also damps the
 * knockback and removes the shard. Each tick eases the model's rotation toward the flight
 * direction.
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

import vellenix.client.FocusProjectileEffects;

public class FrostShardEntity extends ThrowableProjectile implements IEntityAdditionalSpawnData {
    private static final EntityDataAccessor<Float> DAMAGE =
            SynchedEntityData.defineId(FrostShardEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> FROST =
            SynchedEntityData.defineId(FrostShardEntity.class, EntityDataSerializers.INT);

    /**
     * bounce is the fraction of speed kept after each hit, and bounces counts the hits left before
     * the shard breaks. Boulders use 0.8 and 6 instead.
     */
    private double bounce = 0.5D;
    private int bounces = 3;
    /**
     * Fragile shards fall more slowly, damp knockback and are removed on their first entity hit.
     */
    private boolean fragile;

    public FrostShardEntity(EntityType<? extends FrostShardEntity> type, Level level) {
        super(type, level);
    }

    public FrostShardEntity(Level level, LivingEntity owner, float dispersion, float damage,
                            int frost, boolean fragile, boolean boulder) {
        this(TCEntities.FROST_SHARD.get(), level);
        // Launches from the owner at speed 1.5 with the given spread before the damage and frost
        // values are set.
        FocusProjectiles.launch(this, owner, 1.5F, dispersion);
        setDamage(damage);
        entityData.set(FROST, frost);
        this.fragile = fragile;
        if (boulder) {
            bounce = 0.8D;
            bounces = 6;
        }
    }

    @Override
    protected void defineSynchedData() {
        entityData.define(DAMAGE, 0.0F);
        entityData.define(FROST, 0);
    }

    public float damage() {
        return entityData.get(DAMAGE);
    }

    public int frost() {
        return entityData.get(FROST);
    }

    private void setDamage(float value) {
        // Keeps damage within 0 to 100, and NaN or infinite values become 0. For example, 250
        // stores 100.
        entityData.set(DAMAGE, Float.isFinite(value)
                ? Mth.clamp(value, 0.0F, 100.0F) : 0.0F);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // The hitbox grows with damage: damage 1 gives 0.3 and damage 6 gives 1.05.
        float size = 0.15F + damage() * 0.15F;
        return EntityDimensions.scalable(size, size);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients learn the damage only through sync, so the hitbox is re-measured when the value
        // arrives.
        if (DAMAGE.equals(key)) {
            refreshDimensions();
        }
    }

    @Override
    protected float getGravity() {
        return fragile ? 0.015F : 0.05F;
    }

    @Override
    protected void onHit(HitResult hit) {
        // Stops a discarded shard, such as a fragile one that already struck, from reflecting or
        // dealing damage again.
        if (isRemoved()) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        BlockState state = Blocks.ICE.defaultBlockState();
        if (hit instanceof EntityHitResult entityHit) {
            Entity target = entityHit.getEntity();
            // Reflects each axis where the shard and the target sit in different blocks, with Y
            // weakened to 0.9, then keeps 0.66 of the result. Axes in the same block keep their
            // direction.
            motion = motion.multiply(
                    Mth.floor(getX()) != Mth.floor(target.getX()) ? -1.0D : 1.0D,
                    Mth.floor(getY()) != Mth.floor(target.getY()) ? -0.9D : 1.0D,
                    Mth.floor(getZ()) != Mth.floor(target.getZ()) ? -1.0D : 1.0D
            ).scale(0.66D);
        } else if (hit instanceof BlockHitResult blockHit) {
            // Flips only the velocity component across the struck face. The struck block's state
            // then replaces ice for particles.
            motion = switch (blockHit.getDirection().getAxis()) {
                case X -> motion.multiply(-1.0D, 1.0D, 1.0D);
                case Y -> motion.multiply(1.0D, -0.9D, 1.0D);
                case Z -> motion.multiply(1.0D, 1.0D, -1.0D);
            };
            state = level().getBlockState(blockHit.getBlockPos());
            playSound(state.getSoundType(level(), blockHit.getBlockPos(), this).getBreakSound(),
                    0.3F, breakPitch());
        }

        if (level().isClientSide) {
            FocusProjectileEffects.impact(this, state, Mth.ceil(damage()),
                    hit instanceof EntityHitResult);
        }

        // Stacks with the earlier factors: a default entity hit keeps 0.66 × 0.5 = 0.33 of each
        // component.
        motion = motion.scale(bounce);
        setDeltaMovement(motion);
        // Steps the shard 0.05 back against its new heading. markHurt flags the changed velocity
        // to be sent to clients.
        setPos(position().subtract(motion.normalize().scale(0.05D)));
        markHurt();

        if (!level().isClientSide && hit instanceof EntityHitResult entityHit) {
            Entity target = entityHit.getEntity();
            // Velocity is read before hurt so the fragile branch can isolate what hurt added.
            Vec3 targetMotion = target.getDeltaMovement();
            target.hurt(level().damageSources().thrown(this, getOwner()), damage());
            // Slowness is applied whatever hurt returned, for 200 ticks at amplifier frost − 1.
            if (target instanceof LivingEntity living && frost() > 0) {
                living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                        200, frost() - 1));
            }
            if (fragile) {
                // Clearing immunity lets later hits land without waiting out the invulnerability
                // window. The knockback hurt added is cut to 10%, while the earlier velocity
                // stays.
                target.invulnerableTime = 0;
                target.setDeltaMovement(targetMotion.add(
                        target.getDeltaMovement().subtract(targetMotion).scale(0.1D)));
                discard();
                iceBreak();
            }
        }

        // Post-decrement means a shard starting at 3 survives three hits and breaks on the fourth,
        // and a boulder starting at 6 breaks on the seventh.
        if (bounces-- <= 0) {
            if (level().isClientSide) {
                // The final burst uses eight times the damage-based particle count.
                FocusProjectileEffects.impact(this, Blocks.ICE.defaultBlockState(),
                        Mth.ceil(damage() * 8.0F), true);
            }
            discard();
            iceBreak();
        }
    }

    private float breakPitch() {
        // Gives a pitch between 1.2 / 1.1 ≈ 1.09 and 1.2 / 0.9 ≈ 1.33.
        return 1.2F / (random.nextFloat() * 0.2F + 0.9F);
    }

    private void iceBreak() {
        playSound(SoundEvents.GLASS_BREAK, 0.3F, breakPitch());
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide && frost() > 0) {
            FocusProjectileEffects.frost(this);
        }
        Vec3 motion = getDeltaMovement();
        float yaw = (float) Math.toDegrees(Math.atan2(motion.x, motion.z));
        float pitch = (float) Math.toDegrees(Math.atan2(motion.y, (float) motion.horizontalDistance()));
        // Shifts the previous rotations by whole turns until each is within 180° of the target, so
        // the easing takes the short way. For example, xRotO 170 with pitch −170 becomes −190, and
        // the pitch is then set to −186.
        while (pitch - this.xRotO < -180.0F) {
            this.xRotO -= 360.0F;
        }
        while (pitch - this.xRotO >= 180.0F) {
            this.xRotO += 360.0F;
        }
        while (yaw - this.yRotO < -180.0F) {
            this.yRotO -= 360.0F;
        }
        while (yaw - this.yRotO >= 180.0F) {
            this.yRotO += 360.0F;
        }
        // Each tick closes 20% of the remaining gap to the flight direction.
        setXRot(this.xRotO + (pitch - this.xRotO) * 0.2F);
        setYRot(this.yRotO + (yaw - this.yRotO) * 0.2F);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("damage", damage());
        tag.putBoolean("fragile", fragile);
        tag.putInt("frost", frost());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setDamage(tag.getFloat("damage"));
        fragile = tag.getBoolean("fragile");
        // Frost is clamped to 0 to 5 on load, and setDamage re-clamps the damage.
        entityData.set(FROST, Mth.clamp(tag.getInt("frost"), 0, 5));
        // Bounce state is not saved, so a reloaded shard gets 0.5 and 3 whatever it had before.
        bounce = 0.5D;
        bounces = 3;
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf data) {
        // readSpawnData must read these in the same order: double, int, boolean.
        data.writeDouble(bounce);
        data.writeInt(bounces);
        data.writeBoolean(fragile);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf data) {
        bounce = data.readDouble();
        bounces = data.readInt();
        fragile = data.readBoolean();
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket() {
        // Forge's spawning packet is what carries the writeSpawnData payload to the client.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
