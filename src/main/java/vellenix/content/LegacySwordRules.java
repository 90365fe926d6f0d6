/*
 * Plain arithmetic rules for the sword: attack and aspect values from material damage, mining
 * speed by surface kind, wear per use, and blocked damage.
 */
package vellenix.content;

public class LegacySwordRules {
	public enum Surface {
		COBWEB,
		PLANT,
		REPLACEABLE_PLANT,
		VINE,
		LEAVES,
		GOURD,
		OTHER
	}

	public static final int USE_DURATION = 72000;

	private LegacySwordRules() {
	}

	/**
	 * Material damage 3 gives 7.
	 */
	public static float attackModifier(float materialDamage) {
		return 4.0f + materialDamage;
	}

	/**
	 * The cast truncates: 2.5 gives 3.
	 */
	public static int weaponAspect(float materialDamage) {
		return (int) (materialDamage + 1.0f);
	}

	public static float destroySpeed(Surface surface) {
		return switch (surface) {
			case COBWEB -> 15.0f;
			case PLANT,
					REPLACEABLE_PLANT,
					VINE,
					LEAVES,
					GOURD -> 1.5f;
			case OTHER -> 1.0f;
		};
	}

	public static boolean harvests(Surface surface) {
		return surface == Surface.COBWEB;
	}

	public static int hitWear() {
		return 1;
	}

	/**
	 * Zero-hardness blocks cost no wear; any other hardness costs 2.
	 */
	public static int miningWear(float hardness) {
		return hardness == 0.0f ? 0 : 2;
	}

	/**
	 * Positive damage that does not bypass armor becomes half of damage plus one, e.g. 6 gives
	 * 3.5; anything else passes through unchanged.
	 */
	public static float blockedDamage(
		float damage,
		boolean bypassesArmor) {
		return !bypassesArmor && damage > 0.0f ? (damage + 1.0f) * 0.5f : damage;
	}
}
