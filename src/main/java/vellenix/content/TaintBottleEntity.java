/*
 * Thrown taint projectile. The owner constructor places it beside the thrower and launches it from
 * the thrower's yaw and pitch. On the server its first impact gives nearby living entities flux
 * taint and tries to turn a few random columns into tainted land with fibres. It then tells
 * clients to play a burst effect and removes itself. The impacted flag together with the removal
 * check makes the impact happen once.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.network.NetworkHooks;

import vellenix.client.TaintBottleEffects;

public class TaintBottleEntity extends ThrowableItemProjectile {
	/**
	 * Set before the server-side check, so a second hit result on either side is ignored.
	 */
	private boolean impacted;
	public TaintBottleEntity(EntityType<? extends TaintBottleEntity> type, Level level) { super(type, level); }
	public TaintBottleEntity(Level level, LivingEntity owner) {
		this(TCEntities.TAINT_BOTTLE.get(), level); m_5602_(owner);
		// Both angles are scaled by π/180.
		var yaw = owner.m_146908_() * 0.017453292F;
		var pitch = owner.m_146909_() * 0.017453292F;
		// Starts 0.16 to the side of the owner along its yaw and 0.1 below m_20188_.
		m_6034_(owner.m_20185_() - Mth.m_14089_(yaw) * .16, owner.m_20188_() - .1, owner.m_20189_() - Mth.m_14031_(yaw) * .16);
		m_146922_(owner.m_146908_()); m_146926_(owner.m_146909_());
		// The pitch is reduced by 0.34906584 rad (20°), so a level throw at pitch 0 gets a
		// vertical component of sin(0.349) ≈ 0.34, which makes it upward, at speed 0.5.
		EldritchProjectileLaunch.shoot(this, f_19796_, -Mth.m_14031_(yaw) * Mth.m_14089_(pitch),
				-Mth.m_14031_(pitch - 0.34906584F),
				Mth.m_14089_(yaw) * Mth.m_14089_(pitch), .5F, 1);
	}
	// Reseeds the projectile's random source so impact placement is reproducible.
	void seedImpact(long seed) { f_19796_.m_188584_(seed); }
	@Override protected Item m_7881_() { return TCItems.TAINT_BOTTLE.get(); }
	@Override protected float m_7139_() { return .05F; }
	/**
	 * The owner can't be hit until f_19797_ reaches 5.
	 */
	@Override protected boolean m_5603_(Entity entity) {
		return entity.m_6087_() && !entity.m_5833_() && (entity != m_19749_() || f_19797_ >= 5);
	}
	@Override protected void m_6532_(HitResult result) {
		if (impacted || m_213877_()) return;
		impacted = true;
		if (!(m_9236_() instanceof ServerLevel level)) return;
		// A zero-size box grown by 5 is a 10-block cube, not a sphere. Entities that are
		// TaintedMob or for which m_21222_ holds are skipped, and the rest get 100 ticks at
		// amplifier 0.
		for (var living : level.m_45976_(LivingEntity.class, new AABB(m_20182_(), m_20182_()).m_82400_(5)))
			if (!(living instanceof TaintedMob) && !living.m_21222_())
				living.m_7292_(new MobEffectInstance(TCEffects.FLUX_TAINT.get(), 100, 0, false, true));
		var x = Mth.m_14107_(m_20185_()); var y = Mth.m_14107_(m_20186_()); var z = Mth.m_14107_(m_20189_());
		// Each offset is 5 × (difference of two floats in [0,1)), truncated toward zero, so it
		// lands within -4 to 4. Every attempt is also skipped half the time through the level's
		// random source.
		for (var i = 0; i < 10; i++) {
			var block = new BlockPos(x + (int) ((f_19796_.m_188501_() - f_19796_.m_188501_()) * 5), y,
					z + (int) ((f_19796_.m_188501_() - f_19796_.m_188501_()) * 5));
			if (!level.f_46441_.m_188499_() || !level.m_46805_(block)
					|| level.m_7062_().m_204216_(block).m_203565_(TCBiomes.TAINTED_LAND)) continue;
			// Fibres are only tried after the biome change succeeds.
			if (!WorldBiomeChanges.changeColumn(level, block, TCBiomes.TAINTED_LAND)) continue;
			var support = level.m_8055_(block.m_7495_());
			if (support.m_60796_(level, block.m_7495_()) && level.m_8055_(block).m_247087_())
				level.m_7731_(block, TaintFibreBlock.faces(TCArcane.TAINT_FIBRES.get().m_49966_(), level, block), 3);
		}
		// Event byte 3 is what m_7822_ turns into the client-side burst.
		level.m_7605_(this, (byte) 3);
		m_146870_();
	}
	@Override public void m_7822_(byte id) {
		if (id == 3) TaintBottleEffects.burst(this); else super.m_7822_(id);
	}
	@Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
