/*
 * Gives the frame index and alpha of a fire trail from its age and lifetime.
 */
package vellenix.client;

public class FireTrailAnimation {
    private FireTrailAnimation() {}

    public static int frame(int age, int lifetime) {
        return (int)Math.min(9 * ((float)age / lifetime), 8);
    }

    public static float alpha(int age, int lifetime) {
        return age > 1 && age < lifetime - 1 ? 0.8F : 0.4F;
    }
}
