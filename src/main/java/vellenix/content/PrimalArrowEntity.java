/*
 * Implements a primal-element arrow that replaces the inherited flight with its own per-tick ray
 * cast, entity search, block lodging and drag. It deals damage, fire and effects chosen by an
 * element index from 0 to 5. launch creates and aims the arrow. Each tick either waits while
 * lodged in a block until removal, or flies and calls hitSecond for an entity hit or lodge for a
 * block hit. The element and shooter id reach the client in spawn data, while saved data keeps the
 * element but drops the owner.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

public class PrimalArrowEntity extends AbstractArrow implements IEntityAdditionalSpawnData {
    /**
     * Element index, clamped to 0..5 when read from saved or spawn data; it selects base damage,
     * effects, fire and damage type.
     */
    private int element;
    /**
     * Entity id of the shooter, which can't be hit during the first 5 air ticks.
     */
    private int shooterId;
    /**
     * Flight ticks counted since launch, since the last release from a block or since the last
     * bounce.
     */
    private int airTicks;
    /**
     * Ticks spent lodged in an unchanged block; the arrow is removed when this reaches 100.
     */
    private int groundTicks;
    /**
     * Placeholder position until lodge records a real block.
     */
    private BlockPos lodged = new BlockPos(-1, -1, -1);
    private BlockState lodgedState;
    /**
     * The arrow's own lodged flag, set by lodge or when its position lies inside the lodged
     * block's collision shape.
     */
    private boolean secondGround;
    /**
     * Pickup is disallowed, and playerTouch below does nothing, so the arrow can't be collected.
     */
    public PrimalArrowEntity(EntityType<? extends PrimalArrowEntity> type, Level level) { super(type, level); f_36705_ = Pickup.DISALLOWED; }
    public int element() { return element; }
    public int groundTicks() { return groundTicks; }
    public static PrimalArrowEntity launch(LivingEntity shooter, float charge, int element) {
        PrimalArrowEntity arrow = TCEntities.PRIMAL_ARROW.get().m_20615_(shooter.m_9236_());
        arrow.element = element; arrow.shooterId = shooter.m_19879_();
        PrimalBowEvents.position(arrow, shooter, true); Vec3 look = shooter.m_20154_();
        // Speed is charge times 1.5, so a charge of 1.0 gives 1.5, with inaccuracy 1.
        arrow.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, charge * 1.5F, 1); return arrow;
    }
    /**
     * Base damage is 2.1, scaled by 1.5 for element 3 (3.15) and by 0.8 for elements 4 and 5
     * (1.68).
     */
    @Override public double m_36789_() { return 2.1 * (element == 3 ? 1.5 : element >= 4 ? 0.8 : 1); }
    /**
     * Launch math is handed to EldritchProjectileLaunch along with this arrow's random source.
     */
    @Override public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) { EldritchProjectileLaunch.shoot(this, f_19796_, x, y, z, velocity, inaccuracy); }
    @Override protected ItemStack m_7941_() { return ItemStack.f_41583_; }
    @Override public void m_6123_(Player player) { }
    /**
     * Render range grows with box size: an average edge of 0.5 gives 320, and the distance
     * argument is compared with its square, 102400.
     */
    @Override public boolean m_6783_(double distance) { double size = m_20191_().m_82309_() * 640; return distance < size * size; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        BlockState nearby = m_9236_().m_8055_(lodged);
        // Each collision box of the lodged block is moved to that block's position and tested
        // against the arrow's current point.
        if (!nearby.m_60795_()) for (AABB box : nearby.m_60812_(m_9236_(), lodged).m_83299_()) if (box.m_82338_(lodged).m_82390_(m_20182_())) { secondGround = true; break; }
        if (f_36706_ > 0) f_36706_--;
        // While lodged, an unchanged block counts toward removal at exactly 100 ticks. A changed
        // block frees the arrow, scales each velocity axis by a random factor below 0.2 and resets
        // both counters. In both cases the flight code below is skipped this tick.
        if (secondGround) { if (nearby.equals(lodgedState)) { if (++groundTicks == 100) m_146870_(); } else { secondGround = false; Vec3 v = m_20184_(); m_20334_(v.f_82479_ * f_19796_.m_188501_() * .2F, v.f_82480_ * f_19796_.m_188501_() * .2F, v.f_82481_ * f_19796_.m_188501_() * .2F); airTicks = groundTicks = 0; } return; }
        airTicks++; Vec3 motion = m_20184_(), start = m_20182_(), end = start.m_82549_(motion);
        // The ray cast checks block collision shapes and ignores fluids; a hit shortens the
        // segment, so entities behind the block are not considered.
        BlockHitResult blockHit = m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.m_6662_() != HitResult.Type.MISS) end = blockHit.m_82450_();
        Entity target = null; double nearest = Double.POSITIVE_INFINITY;
        // Candidates come from the box swept by the motion and grown by 1. Each candidate's box is
        // grown by 0.3 and clipped against the segment, and the nearest by squared distance wins.
        for (Entity e : m_9236_().m_45933_(this, m_20191_().m_82369_(motion).m_82400_(1))) if (e.m_6087_() && (e.m_19879_() != shooterId || airTicks >= 5)) {
            Optional<Vec3> hit = e.m_20191_().m_82400_(.3).m_82371_(start, end);
            if (hit.isPresent() && start.m_82557_(hit.get()) < nearest) { nearest = start.m_82557_(hit.get()); target = e; }
        }
        // A player target is spared when invulnerable or when the owning player can't harm them.
        // In that case neither the hit nor the lodge happens this tick, even if a block was
        // struck.
        boolean protectedPlayer = target instanceof Player player && (player.m_150110_().f_35934_ || m_19749_() instanceof Player owner && !owner.m_7099_(player));
        if (target != null && !protectedPlayer) hitSecond(target); else if (target == null && blockHit.m_6662_() != HitResult.Type.MISS) lodge(blockHit);
        // Read again because hitSecond or lodge may have changed the velocity.
        motion = m_20184_();
        if (m_36792_()) for (int i = 0; i < 4; i++) { Vec3 p = m_20182_().m_82549_(motion.m_82490_(i / 4.0)); m_9236_().m_7106_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, -motion.f_82479_, -motion.f_82480_ + .2, -motion.f_82481_); }
        // The arrow moves straight to the end point with no collision step; the ray cast above is
        // what handles collisions.
        m_146884_(m_20182_().m_82549_(motion));
        float yaw = (float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * 180 / Math.PI), pitch = (float) (Mth.m_14136_(motion.f_82480_, motion.m_165924_()) * 180 / Math.PI);
        // Rotation moves 20% of the wrapped difference toward the motion heading each tick.
        m_146922_(f_19859_ + Mth.m_14177_(yaw - f_19859_) * .2F); m_146926_(f_19860_ + Mth.m_14177_(pitch - f_19860_) * .2F);
        float drag = .99F;
        // In water, bubbles spawn a quarter step behind and drag changes from 0.99 to 0.8 per
        // tick.
        if (m_20069_()) { Vec3 p = m_20182_().m_82546_(motion.m_82490_(.25)); for (int i = 0; i < 4; i++) m_9236_().m_7106_(ParticleTypes.f_123795_, p.f_82479_, p.f_82480_, p.f_82481_, motion.f_82479_, motion.f_82480_, motion.f_82481_); drag = .8F; }
        // Drag is applied first, then 0.05 is subtracted from vertical speed for gravity.
        m_20256_(motion.m_82490_(drag).m_82520_(0, -.05F, 0)); m_20101_();
    }

    /**
     * Sets velocity to the offset from the arrow to the hit point and then steps back 0.05 along
     * it, so once the tick adds that velocity the arrow rests 0.05 short of the hit point. The
     * 1e-12 check avoids normalizing a zero vector. Shake is set to 7, the crit flag is cleared,
     * and a non-air block state is notified.
     */
    private void lodge(BlockHitResult hit) { lodged = hit.m_82425_().m_7949_(); lodgedState = m_9236_().m_8055_(lodged); Vec3 v = hit.m_82450_().m_82546_(m_20182_()); m_20334_((float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_); Vec3 m = m_20184_(); if (m.m_82556_() > 1e-12) m_146884_(m_20182_().m_82546_(m.m_82541_().m_82490_(.05F))); sound(); secondGround = true; f_36706_ = 7; m_36762_(false); if (!lodgedState.m_60795_()) lodgedState.m_60682_(m_9236_(), lodged, this); }

    public boolean inflictElementDamage(Entity target) {
        // Damage is speed times base damage rounded up: 1.5 × 2.1 = 3.15 gives 4. A critical arrow
        // adds a random 0 to damage/2+1, which is up to 3 in this example.
        int damage = Mth.m_14165_((float) m_20184_().m_82553_() * m_36789_()); if (m_36792_()) damage += f_19796_.m_188503_(damage / 2 + 2);
        // A burning arrow sets 5 seconds of fire unless its element is 2. Element 1 adds 5 more,
        // and endermen are never set alight.
        int fire = m_6060_() && element != 2 ? 5 : 0;
        if (target instanceof LivingEntity living) {
            // Only living targets get effects: elements 2 and 4 apply 200-tick effects at
            // amplifier 4, and element 5 applies a 100-tick effect.
            if (element == 2) living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 4));
            if (element == 4) living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 4));
            if (element == 5) living.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100));
        }
        if (element == 1) fire += 5;
        if (fire > 0 && !(target instanceof EnderMan)) target.m_20254_(fire);
        // With no owner, the arrow itself is credited as the attacker.
        Entity owner = m_19749_() == null ? this : m_19749_(); DamageSource source;
        // Elements 0, 1 and 4 use thaumcraft damage types looked up in the level's registry; the
        // other elements use the ordinary arrow source.
        if (element == 0 || element == 1 || element == 4) {
            String name = element == 0 ? "air_arrow" : element == 1 ? "fire_arrow" : "order_arrow";
            ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation.parse("thaumcraft:" + name));
            source = new DamageSource(m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(key), this, owner);
        } else source = m_9236_().m_269111_().m_269418_(this, owner);
        return target.m_6469_(source, damage);
    }

    private void hitSecond(Entity target) {
        // A successful hit runs the enchantment hooks between shooter and target, sends a game
        // event to a server-player owner who hit another player, and removes the arrow unless the
        // target is an enderman. A rejected hit sends the arrow back at a tenth of its speed,
        // turns it 180 degrees and resets airTicks, which restarts the 5-tick shooter grace.
        if (inflictElementDamage(target)) {
            if (target instanceof LivingEntity living && m_19749_() instanceof LivingEntity shooter) { EnchantmentHelper.m_44823_(living, shooter); EnchantmentHelper.m_44896_(shooter, living); }
            if (target instanceof Player && m_19749_() instanceof ServerPlayer owner && target != owner) owner.f_8906_.m_9829_(new ClientboundGameEventPacket(ClientboundGameEventPacket.f_132159_, 0));
            sound(); if (!(target instanceof EnderMan)) m_146870_();
        } else { m_20256_(m_20184_().m_82490_(-.1F)); m_146922_(m_146908_() + 180); f_19859_ += 180; airTicks = 0; }
    }
    private void sound() { m_5496_(SoundEvents.f_11685_, 1, 1.2F / (f_19796_.m_188501_() * .2F + .9F)); }

    /**
     * Saves the element as a byte under type and removes Owner and crit, so a reloaded arrow has
     * no owner.
     */
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128344_("type", (byte) element); tag.m_128473_("Owner"); tag.m_128473_("crit"); }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); element = Math.max(0, Math.min(5, tag.m_128445_("type"))); }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    /**
     * Writes motion, yaw, pitch, element and shooter id, in the same order that readSpawnData
     * reads them.
     */
    @Override public void writeSpawnData(FriendlyByteBuf buffer) { Vec3 m = m_20184_(); buffer.writeDouble(m.f_82479_); buffer.writeDouble(m.f_82480_); buffer.writeDouble(m.f_82481_); buffer.writeFloat(m_146908_()); buffer.writeFloat(m_146909_()); buffer.writeByte(element); buffer.writeInt(shooterId); }
    /**
     * Copies the rotation into the previous-rotation fields so the client does not interpolate
     * from stale values.
     */
    @Override public void readSpawnData(FriendlyByteBuf buffer) { m_20334_(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()); m_146922_(buffer.readFloat()); m_146926_(buffer.readFloat()); f_19859_ = m_146908_(); f_19860_ = m_146909_(); element = Math.max(0, Math.min(5, buffer.readByte())); shooterId = buffer.readInt(); }
}
