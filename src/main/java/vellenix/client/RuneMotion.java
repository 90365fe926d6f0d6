/*
 * Tracks one falling, fading rune: each tick() saves the old height, sets alpha from age, then
 * pulls the rune down by a growing velocity, while y(pt) blends the last two heights.
 */
package vellenix.client;

/** Vertical rune motion with a fade-in/fade-out alpha over three ticks per unit of duration. */
public class RuneMotion {
	private final int lifetime;
	private int age;
	private double previousY;
	private double y;
	private double velocity;
	private float alpha;
	private boolean removed;

	public RuneMotion(int particles, double initialY) {
		if (particles < 0 || !Double.isFinite(initialY)) {
			throw new IllegalArgumentException("Invalid rune lifetime or origin");
		}
		this.lifetime = Math.multiplyExact(particles, 3);
		this.previousY = initialY;
		this.y = initialY;
	}

	public void tick() {
		if (removed) {
			return;
		}
		previousY = y;
		float fade = this.lifetime / 5F;
		// With 10 particles, lifetime is 30 and fade is 6, so alpha climbs 0, 0.5, 1 over ages 0,
		// 3, 6, then age 7 gives 23/30.
		alpha = age <= fade ? age / fade : (float) (lifetime - age) / lifetime;
		if (age++ >= lifetime) {
			removed = true;
		}
		velocity -= 0.0012F;
		y += velocity;
	}

	public boolean removed() { return removed; }
	public float alpha() { return alpha; }
	public double y(float pt) { return previousY + (y - previousY) * pt; }
}
