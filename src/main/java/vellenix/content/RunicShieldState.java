/*
 * Tracks one shield: an integer charge capped by the equipped maximum, a recharge deadline, and
 * three millisecond cooldowns for break upgrades. Callers pass the current time in; equipment
 * clamps the charge, recharge adds one paid point per cycle, and hurt absorbs damage and reports
 * its effects in a Hit.
 */
package vellenix.content;

import java.util.function.BooleanSupplier;

public class RunicShieldState {
	public record Equipment(int maximum, int charged, int kinetic, int healing, int emergency) {}

	public record Hit(float remainder, boolean shielded, int kinetic, int healing, int emergency, boolean broken) {}

	private Equipment equipment = new Equipment(0, 0, 0, 0, 0);
	private int charge;
	private long nextCycle;
	private long kineticCooldown;
	private long healingCooldown;
	private long emergencyCooldown;

	public int charge() { return charge; }
	public int maximum() { return equipment.maximum(); }
	public Equipment equipment() { return equipment; }

	public void equipment(Equipment value) {
		equipment = value;
		// Never raises the charge; a negative maximum clamps it to 0.
		charge = Math.max(0, Math.min(charge, value.maximum()));
	}

	public boolean recharge(long now, int interval, BooleanSupplier consume) {
		// consume is checked last, so vis is spent only when a point will be added.
		if (equipment.maximum() <= 0 || charge >= equipment.maximum() || nextCycle >= now || !consume.getAsBoolean()) return false;
		// Each charged upgrade shortens the next cycle by 500 ms
		nextCycle = now + interval - equipment.charged() * 500L;
		charge++;
		return true;
	}

	public Hit hurt(float damage, long now) {
		if (equipment.maximum() <= 0 || charge <= 0) return new Hit(damage, false, 0, 0, 0, false);
		float remainder;
		if (charge > damage) {
			// Truncates to whole charge points
			charge -= damage;
			remainder = 0;
		} else {
			remainder = damage - charge;
			charge = 0;
		}
		int kinetic = 0, healing = 0, emergency = 0;
		if (charge <= 0) {
			if (equipment.kinetic() > 0 && kineticCooldown < now) {
				kinetic = equipment.kinetic();
				kineticCooldown = now + 20000;
			}
			if (equipment.healing() > 0 && healingCooldown < now) {
				healing = equipment.healing();
				healingCooldown = now + 20000;
			}
			if (equipment.emergency() > 0 && emergencyCooldown < now) {
				emergency = equipment.emergency();
				emergencyCooldown = now + 60000;
				// One emergency upgrade refills to 8, capped by the maximum.
				charge = Math.min(equipment.maximum(), 8 * emergency);
			}
		}
		return new Hit(remainder, true, kinetic, healing, emergency, charge <= 0);
	}
}
