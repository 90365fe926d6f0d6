/*
 * Runs a tainted creeper. The goals choose a target, and SwellGoal sets the synced SWELL
 * direction. Each live m_8119_ call adds that direction to fuse. When fuse reaches 30, detonate
 * makes an explosion, applies FLUX_TAINT nearby, spreads taint fibres and removes the entity.
 * SWELL and POWERED are synced data registered in m_8097_, while oldFuse and fuse are plain fields
 * that flash() reads. Event byte 61 links the server-side detonate to m_7822_, which calls
 * TaintedAnimalEffects.explode.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import vellenix.client.TaintedAnimalEffects;

/**
 * Analog to {@link net.minecraft.world.entity.monster.Creeper}.
 */
public class TaintedCreeperEntity extends TaintedAnimalEntity {
	/**
	 * Fuse direction: positive values grow fuse in m_8119_ and negative values shrink it. m_8097_
	 * starts it at -1, so a new creeper does not count down.
	 */
	private static final EntityDataAccessor<Integer> SWELL = SynchedEntityData.m_135353_(TaintedCreeperEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> POWERED = SynchedEntityData.m_135353_(TaintedCreeperEntity.class, EntityDataSerializers.f_135035_);
	
	/**
	 * oldFuse holds fuse as it was at the start of the latest live m_8119_ call, so flash() always
	 * sees two consecutive values; fuse itself stays within 0 to 30.
	 */
	private int oldFuse; // used for flash animation
	private int fuse;
	
	/**
	 * Written as "Fuse" and read back only when that key exists. m_142535_ caps a fall-driven fuse
	 * at savedFuse - 5, which is 25 by default.
	 */
	private int savedFuse = 30;
	private int savedRadius = 3;
	
	public TaintedCreeperEntity(EntityType<? extends TaintedCreeperEntity> type, Level level) {
		super(type, level, Kind.CREEPER);
		
		f_21345_.m_25352_(1, new FloatGoal(this));
		f_21345_.m_25352_(2, new SwellGoal());
		f_21345_.m_25352_(3, new AvoidEntityGoal<>(this, Ocelot.class, 6f, 1, 1.2));
		f_21345_.m_25352_(4, new TaintMeleeGoal(this, LivingEntity.class, false));
		f_21345_.m_25352_(5, new RandomStrollGoal(this, 1));
		f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8f));
		f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
		
		f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, 0, true, false, null));
		f_21346_.m_25352_(2, new HurtByTargetGoal(this));
	}
	
	@Override
	protected void m_8097_() {
		super.m_8097_();
		f_19804_.m_135372_(SWELL, -1);
		f_19804_.m_135372_(POWERED, false);
	}
	
	public int swell() {
		return f_19804_.m_135370_(SWELL);
	}
	
	public void swell(int direction) {
		f_19804_.m_135381_(SWELL, direction);
	}
	
	public boolean powered() {
		return f_19804_.m_135370_(POWERED);
	}
	
	public float flash(float partial) {
		// Divides the Mth.m_14179_ result of partial, oldFuse and fuse by 28.
		return Mth.m_14179_(partial, (float) oldFuse, (float) fuse) / 28f;
	}
	
	@Override
	public boolean m_7327_(Entity target) {
		return true;
	}
	
	@Override
	public boolean m_142535_(float distance, float multiplier, DamageSource source) {
		boolean hurt = super.m_142535_(distance, multiplier, source);
		
		// Example: a fall of 10 from fuse 0 gives min(15, 25) = 15, and a fall of 20 gives 25. The
		// cap also pulls a fuse already above 25 down to 25.
		this.fuse = Math.min(fuse + (int) (distance * 1.5f), savedFuse - 5);
		
		return hurt;
	}
	
	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		if (powered()) {
			tag.m_128379_("powered", true);
		}
		// Fuse and radius are narrowed to short and byte, so only values in those ranges come back
		// unchanged through m_7378_.
		tag.m_128376_("Fuse", (short) savedFuse);
		tag.m_128344_("ExplosionRadius", (byte) savedRadius);
	}
	
	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// POWERED is set on every load, because m_7380_ writes "powered" only when it is true.
		f_19804_.m_135381_(POWERED, tag.m_128471_("powered"));
		if (tag.m_128441_("Fuse")) savedFuse = tag.m_128448_("Fuse");
		if (tag.m_128441_("ExplosionRadius")) savedRadius = tag.m_128445_("ExplosionRadius");
	}
	
	@Override
	public void m_8119_() {
		if (m_6084_()) {
			oldFuse = fuse;
			
			if (swell() > 0 && fuse == 0) {
				m_5496_(SoundEvents.f_11837_, 1, 0.5f);
			}
			// Example: with SWELL at 1, fuse rises from 0 to 30 on the thirtieth live call. With
			// -1, Math.max holds it at 0. The sound above plays only on the call where a rising
			// fuse leaves 0.
			fuse = Math.max(0, fuse + swell());
			
			if (fuse >= 30) {
				fuse = 30;
				// detonate casts the level to ServerLevel, so it runs only when f_46443_ is false.
				// Otherwise fuse just stays clamped at 30.
				if (!m_9236_().f_46443_) {
					detonate();
				}
			}
		}
		
		super.m_8119_();
	}
	
	private void detonate() {
		ServerLevel level = (ServerLevel) m_9236_();
		level.m_254849_(this, m_20185_(), m_20186_() + m_20206_() / 2, m_20189_(), 1.5f, Level.ExplosionInteraction.NONE);
		
		// The box has zero size at m_20182_() and is grown by 6. TaintedMob instances and entities
		// with m_21222_() true are skipped.
		for (LivingEntity target : level.m_45976_(
			LivingEntity.class, new AABB(m_20182_(), m_20182_()).m_82400_(6)
		)) {
			if (!(target instanceof TaintedMob) && !target.m_21222_()) {
				target.m_7292_(new MobEffectInstance(TCEffects.FLUX_TAINT.get(), 100));
			}
		}
		
		// spread taint fibres on random spots around the blast
		int x = Mth.m_14107_(m_20185_()), y = Mth.m_14107_(m_20186_()), z = Mth.m_14107_(m_20189_());
		for (int i = 0; i < 10; i++) {
			// Each axis offset is the difference of two m_188501_ draws times 5, truncated toward
			// zero. Draws 0.9 and 0.1 give 4; draws 0.2 and 0.5 give -1.5, cast to -1.
			BlockPos pos = new BlockPos(x + (int) ((f_19796_.m_188501_() - f_19796_.m_188501_()) * 5), y, z + (int) ((f_19796_.m_188501_() - f_19796_.m_188501_()) * 5));
			// The && chain stops at the first false test. changeColumn runs before the block
			// checks, so a column can become TAINTED_LAND even when no fibre is placed.
			if (level.f_46441_.m_188499_() && level.m_46805_(pos)
				&& !level.m_7062_().m_204216_(pos).m_203565_(TCBiomes.TAINTED_LAND)
				&& WorldBiomeChanges.changeColumn(level, pos, TCBiomes.TAINTED_LAND)
				&& level.m_8055_(pos.m_7495_()).m_60796_(level, pos.m_7495_())
				&& level.m_8055_(pos).m_247087_()
			) {
				level.m_7731_(pos, TaintFibreBlock.faces(TCArcane.TAINT_FIBRES.get().m_49966_(), level, pos), 3);
			}
		}
		
		level.m_7605_(this, (byte) 61);
		
		m_146870_();
	}
	
	@Override
	public void m_7822_(byte event) {
		if (event == 61) {
			TaintedAnimalEffects.explode(this);
		} else {
			super.m_7822_(event);
		}
	}
	
	/**
	 * While it runs, m_8037_ sets SWELL to 1 if the captured victim has m_20280_ of at most 49 and
	 * passes m_21574_().m_148306_; otherwise it sets -1, so the fuse falls back.
	 */
	private class SwellGoal extends Goal {
		private LivingEntity victim;
		
		SwellGoal() {
			m_7021_(EnumSet.of(Goal.Flag.MOVE));
		}
		
		@Override
		public boolean m_8036_() {
			// The goal starts while SWELL is positive, or when the current m_5448_() has m_20280_
			// below 9.
			return swell() > 0 || m_5448_() != null && m_20280_(m_5448_()) < 9;
		}
		
		@Override
		public void m_8056_() {
			m_21573_().m_26573_();
			victim = m_5448_();
		}
		
		@Override
		public void m_8041_() {
			victim = null;
		}
		
		@Override
		public boolean m_183429_() {
			return true;
		}
		
		@Override
		public void m_8037_() {
			swell(victim != null && m_20280_(victim) <= 49 && m_21574_().m_148306_(victim) ? 1 : -1);
		}
	}
}
