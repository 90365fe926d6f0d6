/*
 * Spawns client-side burst effects for a bottle entity: up to a given number of coloured particles
 * flying outward, then optionally eight item-break particles of the taint bottle and a sound, all
 * at the entity's position. The one-argument form uses 200 particles with glass.
 */
package vellenix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import vellenix.content.TCItems;

public class TaintBottleEffects {
	private TaintBottleEffects() {}

	public static void burst(Entity bottle) {
		burst(bottle, 200, true);
	}

	static void burst(Entity bottle, int maximum, boolean glass) {
		Minecraft mc = Minecraft.m_91087_();
		// Returns early when the entity's level is not mc.f_91073_ or that level is null.
		if (bottle.m_9236_() != mc.f_91073_ || mc.f_91073_ == null) {
			return;
		}

		ClientLevel level = mc.f_91073_;
		// The particle setting scales the count: with maximum 200, DECREASED gives 100 and MINIMAL
		// gives none.
		int count = switch (mc.f_91066_.m_231929_().m_231551_()) {
			case ALL -> maximum;
			case DECREASED -> maximum / 2;
			case MINIMAL -> 0;
		};

		// Skip the particles when the camera is more than 64 blocks away
		if (mc.m_91288_() == null || mc.m_91288_().m_20280_(bottle) > 64 * 64) {
			count = 0;
		}

		RandomSource random = level.f_46441_;
		for (int i = 0; i < count; i++) {
			var particle = mc.f_91061_.m_107370_(
					ParticleTypes.f_123771_,
					bottle.m_20185_(),
					bottle.m_20186_() + random.m_188501_() * bottle.m_20206_(),
					bottle.m_20189_(),
					0.0,
					0.0,
					0.0);

			if (particle != null) {
				// Takes a direction from a random point in the unit cube, normalised below, with
				// speed between 0.15 and 0.45 plus an upward 0.10. A zero-length point leaves the
				// particle motionless.
				double x = random.m_188500_() * 2.0 - 1.0;
				double y = random.m_188500_() * 2.0 - 1.0;
				double z = random.m_188500_() * 2.0 - 1.0;
				double distance = Math.sqrt(x * x + y * y + z * z);
				double speed = (random.m_188500_() + random.m_188500_() + 1.0) * 0.15;

				if (distance > 0.0) {
					particle.m_172260_(
							x / distance * speed,
							y / distance * speed + 0.10,
							z / distance * speed);
				}

				particle.m_107253_(random.m_188499_() ? 0.6f : 0.3f, 0.0f, 0.3f);
				particle.m_6569_(0.5f);
			}
		}

		// When glass is false, only the coloured particles are emitted.
		if (!glass) {
			return;
		}

		for (int i = 0; i < 8; i++) {
			level.m_7106_(
					new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(TCItems.TAINT_BOTTLE.get())),
					bottle.m_20185_(),
					bottle.m_20186_(),
					bottle.m_20189_(),
					random.m_188583_() * 0.15,
					random.m_188500_() * 0.2,
					random.m_188583_() * 0.15);
		}

		// Pitch varies between 0.9 and 1.0.
		level.m_7785_(bottle.m_20185_(), bottle.m_20186_(), bottle.m_20189_(), SoundEvents.f_12436_,
				SoundSource.NEUTRAL, 1.0f, 0.9f + random.m_188501_() * 0.1f, false);
	}
}
