package vellenix.content;

/** Infusion risk from the recipe and the environment, with their sum as the actual value. */
public record InfusionRisk(int recipe, int environment, int actual) {
	public static InfusionRisk preview(int recipe, int environment) {
		// Overflow of the sum throws instead of wrapping.
		return new InfusionRisk(recipe, environment, Math.addExact(recipe, environment));
	}

	/**
	 * Zero or negative total risk counts as safe.
	 */
	public boolean safe() {
		return actual <= 0;
	}

	public int color() {
		return safe() ? 0xFF55FF55 : 0xFFFF5555;
	}
}
