/*
 * Implements a hostile slime whose one synced size, clamped to 1..100, sets its hitbox, max
 * health, experience, sound, contact damage and death split. Each server tick customServerAiStep
 * picks the nearest living survival-mode player within 16 blocks and turns toward it. When that
 * player is over 4 blocks away, it spits a size-1 copy at it at the cost of one size; with no such
 * player it closes on another eligible slime and merges into it. Motion comes only from the timed
 * jumps at the end of that method, since the move control does nothing. tick() runs on both sides
 * for the squish easing, landing particles and sounds, and a kill spawns floor(sqrt(size)) size-1
 * slimes from remove().
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

import vellenix.client.ThaumicSlimeParticles;

public class ThaumicSlimeEntity extends net.minecraft.world.entity.monster.Monster implements TaintedMob
{
  /**
   * Synced so clients get the size; defined with default 1 in defineSynchedData, and a change
   * reaches onSyncedDataUpdated, which resizes the hitbox.
   */
  private static final EntityDataAccessor<Integer> SIZE = SynchedEntityData.defineId(ThaumicSlimeEntity.class, EntityDataSerializers.INT);
  /**
   * Ticks left before the next jump; it only counts down while on the ground.
   */
  private int jumpDelay;
  /**
   * Counts down once per tick from 10 for every new slime, spat or not; while above zero the
   * client draws a trail and playerTouch widens a radius of 2 to 3.
   */
  private int launched = 10;
  /**
   * Ticks until the next spit; it only counts down on ticks with a target player, and is reset to
   * 101 after a spit.
   */
  private int spitDelay = 100;
  /**
   * Set on the first killed removal so children are spawned only once.
   */
  private boolean split;
  /**
   * Eased halfway to squishTarget at the start of each tick; previousSquish is then set to the
   * same value.
   */
  public float squish;
  public float previousSquish;
  /**
   * Set to -0.5 on landing and 1.0 on leaving the ground, then multiplied by 0.6 every tick so it
   * decays towards 0.
   */
  private float squishTarget;

  public ThaumicSlimeEntity(final EntityType<? extends ThaumicSlimeEntity> type, final Level level)
  {
    super(type, level);
    // Movement is driven by the jump logic in customServerAiStep
    moveControl = new net.minecraft.world.entity.ai.control.MoveControl(this)
    {
      @Override
      public void tick()
      {
      }
    };

    // 1 shifted by 0..2 gives a start size of 1, 2 or 4; the first jump waits 10 to 29 ticks.
    final int initial = 1 << random.nextInt(3);
    jumpDelay = random.nextInt(20) + 10;
    setSlimeSize(initial);
  }

  public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder attributes()
  {
    // The 1.0 max health is only a base; setSlimeSize replaces it with the size.
    return net.minecraft.world.entity.monster.Monster.createMonsterAttributes()
      .add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 1.0D)
      .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.1D)
      .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE, 1.0D);
  }

  @Override
  protected void registerGoals()
  {
  }

  @Override
  protected void defineSynchedData()
  {
    super.defineSynchedData();
    entityData.define(SIZE, 1);
  }

  public int slimeSize()
  {
    return entityData.get(SIZE);
  }

  public void setSlimeSize(int size)
  {
    // Out-of-range input is clamped, so 0 becomes 1 and 250 becomes 100.
    size = net.minecraft.util.Mth.clamp(size, 1, 100);
    entityData.set(SIZE, size);
    refreshDimensions();
    // Max health equals the size and the slime is healed to it, so a slime that spits down a size
    // ends at full health for its new size.
    getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(size);
    setHealth(getMaxHealth());
    // Experience is floor(sqrt(size)): size 10 gives 3.
    xpReward = (int) Math.sqrt(size);
  }

  @Override
  public EntityDimensions getDimensions(final net.minecraft.world.entity.Pose pose)
  {
    final float root = (float) Math.sqrt(slimeSize());
    // Client and server use the same width for the same size: size 4 is 0.75 wide on both.
    final float width = 0.25F * root + 0.25F;
    return EntityDimensions.scalable(width, width);
  }

  @Override
  public void onSyncedDataUpdated(final EntityDataAccessor<?> key)
  {
    super.onSyncedDataUpdated(key);
    if (SIZE.equals(key))
    {
      refreshDimensions();
    }
  }

  @Override
  public void addAdditionalSaveData(final CompoundTag tag)
  {
    super.addAdditionalSaveData(tag);
    // Stored as size minus one; readAdditionalSaveData adds the one back.
    tag.putInt("Size", slimeSize() - 1);
  }

  @Override
  public void readAdditionalSaveData(final CompoundTag tag)
  {
    super.readAdditionalSaveData(tag);
    // Adds in long so a stored Integer.MAX_VALUE cannot wrap, then clamps to 1..100; a missing tag
    // reads 0 and gives size 1.
    setSlimeSize((int) Math.max(1L, Math.min(100L, tag.getInt("Size") + 1L)));
  }

  @Override
  public void tick()
  {
    // On peaceful the server removes the slime before any other work.
    if (!level().isClientSide && level().getDifficulty() == Difficulty.PEACEFUL)
    {
      discard();
      return;
    }

    squish += (squishTarget - squish) * 0.5F;
    previousSquish = squish;
    // Captured before super.tick() moves the entity, so comparing it with onGround() afterwards
    // detects a landing or a take-off in this tick.
    final boolean grounded = onGround();
    super.tick();

    // floor(sqrt(size)) scales the particle calls: size 9 gives 3.
    final int root = (int) Math.sqrt(slimeSize());
    if (launched > 0)
    {
      launched--;
      if (level().isClientSide)
      {
        // The last argument falls as launched counts down: size 4 with launched now 9 passes 2 *
        // 10 = 20.
        ThaumicSlimeParticles.spawn(this, root, root * (launched + 1));
      }
    }

    if (onGround() && !grounded)
    {
      if (level().isClientSide)
      {
        ThaumicSlimeParticles.spawn(this, root, root * 8);
      }
      // Only slimes above size 5 make a landing sound; the random pitch is divided by 0.8.
      if (slimeSize() > 5)
      {
        playSound(slimeSound(), getSoundVolume(), (1.0F + (random.nextFloat() - random.nextFloat()) * 0.2F) / 0.8F);
      }
      // With the 0.6 decay below, a landing gives -0.3 this tick, then -0.18, -0.108 and so on.
      squishTarget = -0.5F;
    }
    else if (!onGround() && grounded)
    {
      squishTarget = 1.0F;
    }

    squishTarget *= 0.6F;
  }

  @Override
  protected void customServerAiStep()
  {
    setSpeed(0.1F);

    net.minecraft.world.entity.player.Player player = level().getNearestPlayer(this, 16.0D);
    // A nearest player that is dead, creative or spectator is dropped, and a second search takes
    // the nearest one that passes those checks.
    if (player != null && (!player.isAlive() || player.isCreative() || player.isSpectator()))
    {
      player = null;
    }
    if (player == null)
    {
      player = level().getNearestPlayer(getX(), getY(), getZ(), 16.0D, candidate -> candidate instanceof net.minecraft.world.entity.player.Player target && target.isAlive() && !target.isCreative() && !target.isSpectator());
    }

    if (player != null)
    {
      // The cooldown only advances while a player is targeted.
      if (spitDelay > 0)
      {
        spitDelay--;
      }
      face(player);
      // A spit needs the player over 4 blocks away, the cooldown spent and size above 3, so a
      // size-4 slime spits once, drops to 3 and stops.
      if (distanceTo(player) > 4.0F && spitDelay <= 0 && slimeSize() > 3)
      {
        spitDelay = 101;
        final ThaumicSlimeEntity child = TCEntities.THAUMIC_SLIME.get().create(level());
        if (child != null)
        {
          child.setSlimeSize(1);
          child.launchFrom(this, player);
          level().addFreshEntity(child);
        }
        playSound(TCSounds.GORE.get(), 1.0F,
          0.8F * (1.0F + (random.nextFloat() - random.nextFloat()) * 0.2F));
        // The parent pays one size per spit, and setSlimeSize refills it to its new maximum
        // health.
        setSlimeSize(slimeSize() - 1);
      }
    }
    else
    {
      // With no player around, move towards the nearest slime and merge into it
      ThaumicSlimeEntity closest = null;
      double distance = Double.MAX_VALUE;
      // Searches a box reaching 16 blocks horizontally and 8 vertically; the result includes this
      // slime, which the check below skips.
      for (final ThaumicSlimeEntity slime : level().getEntitiesOfClass(ThaumicSlimeEntity.class, new AABB(position(), position()).inflate(16.0D, 8.0D, 16.0D)))
      {
        final double next = distanceToSqr(slime);
        // Only another living slime older than 100 ticks and under the cap qualifies; the nearest
        // by squared distance wins.
        if (slime != this && slime.isAlive() && slime.tickCount > 100
          && slime.slimeSize() < 100 && next < distance)
        {
          closest = slime;
          distance = next;
        }
      }
      if (closest != null)
      {
        face(closest);
        // Merging happens once centres are closer than the two widths added; the other slime
        // absorbs the whole size capped at 100, so a size 60 merging into a size 50 gives 100 and
        // loses 10, and this one leaves before the jump logic.
        if (distanceTo(closest) < getBbWidth() + closest.getBbWidth())
        {
          closest.setSlimeSize(Math.min(100, closest.slimeSize() + slimeSize()));
          discard();
          return;
        }
      }
    }

    // The post-decrement only runs on the ground; once the delay has reached zero a jump starts
    // and the delay is reset to 8..23 ticks, or 2..7 with a player after integer division by 3.
    if (onGround() && jumpDelay-- <= 0)
    {
      jumpDelay = random.nextInt(16) + 8;
      if (player != null)
      {
        jumpDelay /= 3;
      }
      setJumping(true);
      if (slimeSize() > 3)
      {
        playSound(slimeSound(), getSoundVolume(), 0.8F * (1.0F + (random.nextFloat() - random.nextFloat()) * 0.2F));
      }
      // Strafe is random in (-1, 1] and forward input is sqrt(size), so a size-4 slime pushes
      // forward at 2.
      xxa = 1.0F - random.nextFloat() * 2.0F;
      zza = (float) Math.sqrt(slimeSize());
    }
    else
    {
      setJumping(false);
      // Inputs are cleared only on the ground, so the jump's push lasts through the air.
      if (onGround())
      {
        xxa = 0.0F;
        zza = 0.0F;
      }
    }
  }

  /**
   * Turns toward the target's eyes by at most 10 degrees of yaw and 20 of pitch per call, and
   * keeps the head on the body yaw.
   */
  private void face(final net.minecraft.world.entity.LivingEntity target)
  {
    final net.minecraft.world.phys.Vec3 delta = target.getEyePosition().subtract(getEyePosition());
    setYRot(net.minecraft.util.Mth.rotateIfNecessary(getYRot(), (float) (Math.atan2(delta.z, delta.x) * 180.0D / Math.PI) - 90.0F, 10.0F));
    setXRot(net.minecraft.util.Mth.rotateIfNecessary(getXRot(), (float) -(Math.atan2(delta.y, delta.horizontalDistance()) * 180.0D / Math.PI), 20.0F));
    setYHeadRot(getYRot());
  }

  /**
   * Places this slime as a projectile from parent toward target: at the parent's vertical centre,
   * one block out horizontally, aimed at a third of the target's height, then normalised, jittered
   * and scaled to speed 1.5.
   */
  private void launchFrom(final net.minecraft.world.entity.LivingEntity parent, final net.minecraft.world.entity.LivingEntity target)
  {
    final double middle = (parent.getBoundingBox().minY + parent.getBoundingBox().maxY) / 2.0D;
    final net.minecraft.world.phys.Vec3 horizontal = target.position().subtract(parent.position()).multiply(1.0D, 0.0D, 1.0D);
    final double length = horizontal.length();
    moveTo(parent.getX(), middle, parent.getZ(), parent.getYRot(), 0.0F);
    // A target straight above or below gives no horizontal direction, so the child stays at the
    // parent's centre without velocity.
    if (length < 1.0E-7D)
    {
      return;
    }
    final net.minecraft.world.phys.Vec3 origin = parent.position().add(horizontal.scale(1.0D / length));
    setPos(origin.x, middle, origin.z);
    // The aim rises 0.2 per block of horizontal distance, so a target 10 blocks away lifts it by 2
    // blocks.
    net.minecraft.world.phys.Vec3 direction = new net.minecraft.world.phys.Vec3(horizontal.x,
      target.getBoundingBox().minY + target.getBbHeight() / 3.0F - middle + length * 0.2D,
      horizontal.z);
    if (direction.lengthSqr() < 1.0E-14D)
    {
      return;
    }
    direction = direction.scale(1.0F / (float) direction.length())
      .add(random.nextGaussian() * 0.0075D, random.nextGaussian() * 0.0075D, random.nextGaussian() * 0.0075D)
      .scale(1.5D);
    setDeltaMovement(direction);
    setYRot((float) (Math.atan2(direction.x, direction.z) * 180.0D / Math.PI));
    // Previous rotations match the new ones so the first frame does not interpolate from other
    // angles.
    yRotO = getYRot();
    setXRot((float) (Math.atan2(direction.y, direction.horizontalDistance()) * 180.0D / Math.PI));
    xRotO = getXRot();
  }

  @Override
  public void playerTouch(final net.minecraft.world.entity.player.Player player)
  {
    if (!level().isClientSide && isAlive())
    {
      // Radius is floor(sqrt(size)), at least 1, and a hit needs distance under 0.8 * radius: size
      // 9 reaches 2.4 blocks and deals 9 damage. Only a radius of 2 is widened while launched.
      int radius = (int) Math.max(1.0D, Math.sqrt(slimeSize()));
      if (launched > 0 && radius == 2)
      {
        radius = 3;
      }
      if (hasLineOfSight(player) && distanceToSqr(player) < 0.64D * radius * radius
        && player.hurt(damageSources().mobAttack(this), slimeSize()))
      {
        // The sound plays only when hurt succeeds.
        playSound(SoundEvents.SLIME_ATTACK, 1.0F, 1.0F + (random.nextFloat() - random.nextFloat()) * 0.2F);
      }
    }
  }

  @Override
  public void remove(final net.minecraft.world.entity.Entity.RemovalReason reason)
  {
    // Splits only once, on the server, when the slime is removed as killed with no health left.
    if (!split && reason == net.minecraft.world.entity.Entity.RemovalReason.KILLED && !level().isClientSide && getHealth() <= 0.0F)
    {
      split = true;
      final int root = (int) Math.sqrt(slimeSize());
      // Sizes 1 to 3 give a root of 1 and leave no children.
      if (root > 1)
      {
        for (int i = 0; i < root; i++)
        {
          final ThaumicSlimeEntity child = TCEntities.THAUMIC_SLIME.get().create(level());
          if (child != null)
          {
            child.setSlimeSize(1);
            // i % 2 and i / 2 set the x and z offsets: root 3 puts the children at (-0.375,
            // -0.375), (0.375, -0.375) and (-0.375, 0.375).
            child.moveTo(getX() + (i % 2 - 0.5D) * root / 4.0D,
              getY() + 0.5D,
              getZ() + (i / 2 - 0.5D) * root / 4.0D,
              random.nextFloat() * 360.0F,
              0.0F);
            level().addFreshEntity(child);
          }
        }
      }
    }
    // Runs for every reason, whether or not a split happened.
    super.remove(reason);
  }

  @Override
  protected void dropCustomDeathLoot(final net.minecraft.world.damagesource.DamageSource source, final int looting, final boolean recentlyHit)
  {
  }

  private SoundEvent slimeSound()
  {
    // Sizes above 3 use the large jump sound, also for hurt and death.
    return slimeSize() > 3 ? SoundEvents.SLIME_JUMP : SoundEvents.SLIME_JUMP_SMALL;
  }

  @Override
  protected SoundEvent getHurtSound(final net.minecraft.world.damagesource.DamageSource source)
  {
    return slimeSound();
  }

  @Override
  protected SoundEvent getDeathSound()
  {
    return slimeSound();
  }

  @Override
  protected float getSoundVolume()
  {
    // Volume grows with sqrt(size): 0.1 at size 1, 1.0 at size 100.
    return 0.1F * (float) Math.sqrt(slimeSize());
  }

  @Override
  public int getMaxSpawnClusterSize()
  {
    return 0;
  }

  @Override
  public Packet<ClientGamePacketListener> getAddEntityPacket()
  {
    // Uses the Forge spawn packet so the entity is created on clients.
    return NetworkHooks.getEntitySpawningPacket(this);
  }
}
