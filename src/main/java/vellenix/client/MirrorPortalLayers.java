/*
 * Builds a fixed list of 16 tunnel layers and provides the math that maps each layer's texture
 * onto a mirror face in projective form. projection turns the eye's position relative to the
 * mirror plane into a per-layer q and a pair of offsets. textureCoordinates then applies these at
 * each vertex, returning u and v premultiplied by q, and the caller divides by q. The seeded
 * generator makes the layer tints identical on every run.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Cyclic tunnel layers and their projective texture mapping. */
public class MirrorPortalLayers {

    /** One tunnel layer. Colors are already multiplied by the layer brightness. */
    public record Layer(int index, float depth, float scale, float brightness,
                        float red, float green, float blue, float degrees, boolean additive) {}

    private static final int LAYER_COUNT = 16;
    /**
     * Created once at class load and immutable afterwards.
     */
    private static final List<Layer> LAYERS = create();

    private MirrorPortalLayers() {}

    public static List<Layer> layers() {
        return LAYERS;
    }

    private static List<Layer> create() {
        // Layer 0's three random draws are consumed even though their results are overwritten
        // below, which keeps the random sequence for layers 1 to 15 unchanged.
        var random = new Random(31100L);
        var layers = new ArrayList<Layer>(LAYER_COUNT);
        for (int i = 0; i < LAYER_COUNT; i++) {
            // Layer 0 sits at depth 65. Layers 1 to 15 sit at depths 15 down to 1, with brightness
            // 1/16 up to 1/2.
            float depth = i == 0 ? 65f : 16f - i;
            float scale = i == 0 ? 0.125f : i == 1 ? 0.5f : 0.0625f;
            float bright = i == 0 ? 0.1f : 1f / (17f - i);
            float red = (random.nextFloat() * 0.5f + 0.1f) * bright;
            float green = (random.nextFloat() * 0.5f + 0.4f) * bright;
            float blue = (random.nextFloat() * 0.5f + 0.5f) * bright;
            // Layer 0 is a flat grey at 0.1.
            if (i == 0) { red = green = blue = bright; }
            // The angle grows quadratically. For example, i = 2 gives (17284 + 18) * 2 = 34604
            // degrees. Every layer except layer 0 is additive.
            layers.add(new Layer(i, depth, scale, bright, red, green, blue, (i * i * 4321f + i * 9) * 2f, i > 0));
        }
        return List.copyOf(layers);
    }

    /** Vertical texture scroll for the given time. */
    public static float scroll(long millis) {
        // Repeats every 700000 ms, giving values in [0, 2.8).
        return (millis % 700_000L) / 250_000f;
    }

    public record Projection(double q, double translateS, double translateT) {}

    /**
     * Projective coordinates of a layer behind the mirror plane. Invalid planes are culled
     * instead of producing NaN/Inf vertices.
     */
    public static Projection projection(Layer layer, double plane, double eyeNormal, double eyeS,
                                        double eyeT, double cameraS, double cameraT, boolean positive) {
        // diff is the signed distance from eye to plane, with its sign flipped by which side the
        // face points.
        double diff = positive ? plane - eyeNormal : eyeNormal - plane;
        double scaled = diff + layer.depth();
        // Returns null where diff or diff+depth is near zero or not finite, since both are
        // divisors.
        if (!Double.isFinite(diff) || !Double.isFinite(scaled)
                || Math.abs(diff) < 0.0000001 || Math.abs(scaled) < 0.0000001) return null;
        // For example, diff = -2 at depth 15 gives q = 2/13, about 0.154.
        double q = -diff / scaled;
        double s = -cameraS + eyeS * layer.depth() / diff;
        double t = -cameraT + eyeT * layer.depth() / diff;
        if (!Double.isFinite(q) || !Double.isFinite(s) || !Double.isFinite(t)) return null;
        return new Projection(q, s, t);
    }

    /** Surface coordinate with projection, rotation, scale and scroll applied; returns {u, v, q}. */
    public static double[] textureCoordinates(Layer layer, double surfaceS, double surfaceT,
                                              double q, double translateS, double translateT, long millis) {
        // Every term is scaled by q, so after the caller's division by q the offsets, the
        // rotation, the 0.5 centering and the v scroll come out perspective-correct.
        surfaceS += (translateS - 0.5) * q;
        surfaceT += (translateT - 0.5) * q;
        double radians = Math.toRadians(layer.degrees());
        double cos = Math.cos(radians), sin = Math.sin(radians);
        return new double[]{layer.scale() * (cos * surfaceS - sin * surfaceT + 0.5 * q),
                layer.scale() * (sin * surfaceS + cos * surfaceT + 0.5 * q) + scroll(millis) * q, q};
    }
}
