package vellenix.content;

/** Pixel widths of the segments of a 48-pixel sanity bar built from permanent, sticky and temporary warp. */
public record SanityGauge(int gap, int temporary, int sticky, boolean saturated) {
    /** Temporary and sticky segments shrink proportionally once the total exceeds 100. */
    public static SanityGauge of(int permanent, int sticky, int temporary) {
        // Summing as long avoids int overflow before the conversion to float.
        float total = (long) permanent + sticky + temporary;
        // Example: a total of 200 gives a scale of 0.5, so each segment is drawn at half its
        // width.
        float scale = total > 100f ? 100f / total : 1f;
        // The gap is the empty part of the bar and drops to zero at 100 or more. Permanent warp
        // has no segment of its own; it only shrinks the gap.
        return new SanityGauge((int)(((100f - Math.min(total,100f)) / 100f) * 48f), (int)((temporary / 100f) * 48f * scale), (int)((sticky / 100f) * 48f * scale), total >= 100f);
    }
}
