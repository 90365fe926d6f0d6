package vellenix.client;

/** Opacity multipliers for VIS beams, dimmed unless revealed. */
public class VisBeamVisibility {
    private VisBeamVisibility() {}

    /**
     * Ribbons drop to a tenth of their opacity when not revealed.
     */
    public static float ribbon(float opacity, boolean revealed) {
        return opacity * (revealed ? 1.0F : 0.1F);
    }

    /**
     * Flares keep a fifth.
     */
    public static float flare(float opacity, boolean revealed) {
        return opacity * (revealed ? 1.0F : 0.2F);
    }
}
