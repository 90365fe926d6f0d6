package vellenix.client;

/** Fog near/far distances after the mist contribution. */
public record MistFogRange(float near, float far) {

    /** Replace the current fade end (and its 5% start) only when mist is the nearer terminus. */
    public static MistFogRange apply(float near, float far, float danger) {
        // Zero or negative danger leaves the fog untouched.
        if (danger <= 0) return new MistFogRange(near, far);
        // Mist fog ends at 3 / danger, so danger 0.5 gives 6 blocks, but it never extends past the
        // existing far distance.
        float fadeEnd = Math.min(far, 3f / danger);
        return new MistFogRange(Math.min(near, fadeEnd * 0.05f), fadeEnd);
    }
}
