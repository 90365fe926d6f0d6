/*
 * Holds the limits for inferred aspect amounts and maps raw values into and out of a bounded
 * range. Without scaling, compress rounds a value and clips it at amount. With scaling, values up
 * to softLimit pass through unchanged. Larger values grow logarithmically until
 * hardLimitBeforeScaling maps to hardLimit, and expand inverts that curve. server() builds limits
 * from the loaded server config, and apply() uses them to trim a tag-keyed map.
 */
package vellenix.aspect.recipe;

import java.util.Map;
import java.util.TreeMap;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.config.TCConfig;

/** Original single inference limit or optional compatible scaling mode. */
public record InferenceLimits(
        int amount,
        int types,
        boolean scaling,
        int softLimit,
        int hardLimit,
        int hardLimitBeforeScaling)
{
    public static final InferenceLimits DEFAULT =
            new InferenceLimits(64, 10, true, 32, 256, 1048576);

    public InferenceLimits(int amount, int types)
    {
        // The two-argument form turns scaling off and takes its other limits from the same numbers
        // as DEFAULT.
        this(amount, types, false, 32, 256, 1048576);
    }

    public InferenceLimits
    {
        // The check bounds amount and types, and it orders softLimit below both hardLimit and
        // hardLimitBeforeScaling. It does not compare amount with hardLimit.
        if(amount < 1 || amount > 10000 || types < 1 || types > 1024
                || softLimit < 1 || hardLimit <= softLimit || hardLimit > 10000
                || hardLimitBeforeScaling <= softLimit)
            throw new IllegalArgumentException("Inference limits require 1 <= soft_limit < hard_limit <= 10000 and hard_limit_before_scaling > soft_limit");
    }

    public int maximum()
    {
        return scaling ? hardLimit : amount;
    }

    public int compress(double value)
    {
        if(value <= 0)
            return 0;
        if(!scaling)
            return (int) Math.min(amount, Math.round(value));
        if(value <= softLimit)
            return (int) Math.round(value);
        if(value >= hardLimitBeforeScaling)
            return hardLimit;
        // With DEFAULT, the ratio 1048576/32 is 2^15. A value of 1024 gives log(32)/log(32768) =
        // 1/3, and 32 + 224/3 rounds to 107.
        double compressed = softLimit + (hardLimit - softLimit)
                * Math.log(value / softLimit)
                / Math.log((double) hardLimitBeforeScaling / softLimit);
        return (int) Math.min(hardLimit, Math.round(compressed));
    }

    public long expand(double value)
    {
        if(value <= 0)
            return 0;
        if(!scaling)
            return Math.round(value);
        if(value <= softLimit)
            return Math.round(value);
        if(value >= hardLimit)
            return hardLimitBeforeScaling;
        // Inverting 107 with DEFAULT gives 32*32768^(75/224), which is about 1040 rather than
        // 1024, because compress rounded its result.
        double expanded = softLimit * Math.pow(
                (double) hardLimitBeforeScaling / softLimit,
                (value - softLimit) / (hardLimit - softLimit));
        return Math.min(hardLimitBeforeScaling, Math.round(expanded));
    }

    public static InferenceLimits server()
    {
        // Before the config loads, DEFAULT applies, and DEFAULT has scaling on.
        if(!TCConfig.SERVER_SPEC.isLoaded())
            return DEFAULT;
        TCConfig.Server config = TCConfig.SERVER;
        return new InferenceLimits(
                config.inferredAspectAmountLimit.get(),
                config.inferredAspectTypeLimit.get(),
                config.inferredAspectScaling.get(),
                config.inferredAspectSoftLimit.get(),
                config.inferredAspectHardLimit.get(),
                config.inferredAspectBeforeScaling.get());
    }

    public Map<String, Integer> apply(Map<String, Integer> values, AspectCatalog catalog)
    {
        AspectAmounts source = new AspectAmounts();
        // Tags that catalog.find does not resolve are dropped silently.
        values.forEach((tag, amount) -> catalog.find(tag)
                .ifPresent(aspect -> source.add(aspect, amount)));
        // The TreeMap returns the trimmed amounts sorted by tag.
        TreeMap<String, Integer> result = new TreeMap<>();
        GeneratedAspectLimit.apply(source, catalog, this).view()
                .forEach((aspect, amount) -> result.put(aspect.tag(), amount));
        return result;
    }
}
