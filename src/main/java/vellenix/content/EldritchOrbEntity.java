/*
 * Projectile fired by a living owner that flies without gravity, bursts on its first hit and
 * expires after about 100 ticks. On the server, the hit handler damages living entities around the
 * orb, plays a sound, marks the orb spent by setting its tick count to 100, and broadcasts entity
 * event 16. The client answers that event by spawning impact wisps. Damage is dealt through the
 * source built by impactDamage.
 */
package vellenix.content;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.network.NetworkHooks;

import vellenix.client.EldritchWisps;

public class EldritchOrbEntity extends ThrowableProjectile {
	public EldritchOrbEntity(EntityType<? extends EldritchOrbEntity> type, Level level) {
		super(type, level);
	}

	/**
	 * Applies the registered entity type, then hands aiming and owner setup to
	 * EldritchProjectileLaunch.
	 */
	public EldritchOrbEntity(Level level, LivingEntity owner) {
		this(TCEntities.ELDRITCH_ORB.get(), level);
		EldritchProjectileLaunch.initialize(this, owner);
	}

	@Override
	protected void m_8097_() {}

	/**
	 * Returning 0 removes gravity, so the orb keeps a straight path.
	 */
	@Override
	protected float m_7139_() {return 0.0F;}

	@Override
	public void m_6686_(double x, double y, double z, float speed, float spread) {
		EldritchProjectileLaunch.shoot(this, f_19796_, x, y, z, speed, spread);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// The parent tick advances the counter first, so an orb set to 100 by a hit is removed on
		// the very next tick.
		if (f_19797_ > 100)
			m_146870_();
	}

	@Override
	public void m_7822_(byte event) {
		if (event == 16) {
			if (m_9236_().f_46443_)
				EldritchWisps.impact(this);
		} else super.m_7822_(event);
	}

	@Override
	protected void m_6532_(HitResult hit) {
		// Only the server applies a hit. An orb without a living owner, or already spent at 100
		// ticks, does nothing, so each orb bursts at most once.
		if (m_9236_().f_46443_ || !(m_19749_() instanceof LivingEntity owner) || f_19797_ >= 100)
			return;
		AttributeInstance attribute = owner.m_21051_(Attributes.f_22281_);
		// Damage is two thirds of the owner's attribute value: 9.0 gives about 5.99, and a missing
		// attribute gives 0.
		float damage = attribute == null ? 0.0F : (float)attribute.m_22135_() * 0.666F;
		// Every living entity in the orb's box grown by 2 blocks is hit, except the owner and one
		// excluded mob type. The 160-tick effect at amplifier 0 is added only when the hurt call
		// succeeds.
		for (LivingEntity target : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82400_(2.0)))
			if (target != owner && target.m_6336_() != MobType.f_21641_ && target.m_6469_(impactDamage(owner), damage))
				target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 0));
		// Pitch is 2.6 plus 0.8 times the difference of two random floats, so it lies between
		// about 1.8 and 3.4.
		m_5496_(SoundEvents.f_11937_, 0.5F, 2.6F + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.8F);
		f_19797_ = 100;
		m_9236_().m_7605_(this, (byte)16);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	public DamageSource impactDamage(LivingEntity owner) {
		// Resolves the eldritch_orb damage type from the level's registry. The override makes the
		// source also count as a member of one extra damage-type tag.
		ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation.parse("thaumcraft:eldritch_orb"));
		return new DamageSource(m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(key), this, owner) {
			@Override
			public boolean m_269533_(TagKey<DamageType> tag) {
				return tag.equals(DamageTypeTags.f_268490_) || super.m_269533_(tag);
			}
		};
	}
}
