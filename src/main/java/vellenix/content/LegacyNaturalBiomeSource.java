/*
 * Wraps another biome source and swaps some of its vanilla temperate land biomes for two
 * configured biomes, forest and taint, in large seeded regions. A query first asks the delegate,
 * and only continues when both that biome and the biome at surface height in the same column are
 * eligible land. The position then maps to its nearest jittered region point. That region's choice
 * is rolled from its hash, the local climate and the weights, then confirmed against eight nearby
 * surface points. Choices are cached per thread and reset when the climate sampler changes.
 */
package vellenix.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public class LegacyNaturalBiomeSource extends BiomeSource {
    /**
     * The serialized form holds the delegate source, the two replacement biomes, the region seed
     * and two weights, each of which the codec limits to zero or more.
     */
    public static final Codec<LegacyNaturalBiomeSource> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BiomeSource.f_47888_.fieldOf("delegate").forGetter(source -> source.delegate),
            Biome.f_47431_.fieldOf("forest").forGetter(source -> source.forest),
            Biome.f_47431_.fieldOf("taint").forGetter(source -> source.taint),
            Codec.LONG.fieldOf("seed").forGetter(source -> source.seed),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("forest_weight").forGetter(source -> source.forestWeight),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("taint_weight").forGetter(source -> source.taintWeight)
    ).apply(instance, LegacyNaturalBiomeSource::new));

    final BiomeSource delegate;
    final Holder<Biome> forest, taint;
    final long seed;
    final int forestWeight, taintWeight;
    /**
     * Only biomes in the minecraft namespace with one of these paths can be replaced, whether at
     * the query point or in any surface check.
     */
    private static final Set<String> LAND = Set.of("plains", "sunflower_plains", "forest", "flower_forest", "birch_forest", "old_growth_birch_forest", "dark_forest", "swamp", "taiga", "old_growth_pine_taiga", "old_growth_spruce_taiga", "windswept_hills", "windswept_forest", "windswept_gravelly_hills");
    public LegacyNaturalBiomeSource(BiomeSource delegate, Holder<Biome> forest, Holder<Biome> taint, long seed, int forestWeight, int taintWeight) {
        this.delegate = delegate;
        this.forest = forest;
        this.taint = taint;
        this.seed = seed;
        this.forestWeight = forestWeight;
        this.taintWeight = taintWeight;
    }

    @Override protected Codec<? extends BiomeSource> m_5820_() { return CODEC; }

    /**
     * Adds forest and taint to the delegate's possible biomes, and distinct drops a repeat if
     * either is already listed there.
     */
    @Override protected Stream<Holder<Biome>> m_274359_() { return Stream.concat(delegate.m_207840_().stream(), Stream.of(forest, taint)).distinct(); }

    /**
     * A holder without a resource key is never eligible.
     */
    static boolean eligible(Holder<Biome> biome) {
        return biome.m_203543_().map(key -> key.m_135782_().m_135827_().equals("minecraft") && LAND.contains(key.m_135782_().m_135815_())).orElse(false);
    }
    @Override
    public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
        Holder<Biome> base = delegate.m_203407_(x, y, z, sampler);
        // With both weights zero nothing can be replaced, so the delegate answer returns before
        // any region work.
        if ((forestWeight == 0 && taintWeight == 0) || !eligible(base)) return base;
        // The column is also checked at the quart height of block Y 64, so an eligible biome below
        // a non-eligible surface keeps its delegate biome.
        int surfaceY = QuartPos.m_175400_(64);
        if (!eligible(delegate.m_203407_(x, surfaceY, z, sampler))) return base;
        Region region = region(seed, x, z);
        RegionCache cache = regionCache.get();
        // The cache is tied to one sampler by identity, and since climate feeds each choice,
        // switching samplers discards every stored entry.
        if (cache.sampler != sampler) { cache.sampler = sampler; cache.values.clear(); }
        int selected = cache.values.computeIfAbsent(region, key -> regionSelection(key, sampler));
        // A cached 1 means forest, 2 means taint, and 0 keeps the delegate biome.
        return selected == 1 ? forest : selected == 2 ? taint : base;
    }

    private record Region(long hash, int x, int z) {}

    /**
     * Holds up to 256 region choices in access order, and adding a 257th evicts the least recently
     * used one.
     */
    private static class RegionCache {
        Climate.Sampler sampler;
        final Map<Region, Integer> values = new LinkedHashMap<>(256, 0.75f, true) {
            @Override protected boolean removeEldestEntry(Map.Entry<Region, Integer> entry) { return size() > 256; }
        };
    }
    private final ThreadLocal<RegionCache> regionCache = ThreadLocal.withInitial(RegionCache::new);

    private int regionSelection(Region region, Climate.Sampler sampler) {
        int surfaceY = QuartPos.m_175400_(64);
        // Climate at the region point sets the delegate's share of the roll: 40 where the sampled
        // value is zero or below, otherwise 60.
        int vanillaWeight = sampler.m_183445_(region.x(), surfaceY, region.z()).f_187003_() <= 0 ? 40 : 60;
        int selected = roll(region.hash(), vanillaWeight, forestWeight, taintWeight);
        if (selected == 0) return 0;
        // A rolled replacement is dropped unless the region point and the eight points 16 away on
        // each axis are eligible at surface height, which keeps replacements off the edges of
        // eligible land.
        for (int dx = -16; dx <= 16; dx += 16) for (int dz = -16; dz <= 16; dz += 16)
            if (!eligible(delegate.m_203407_(region.x() + dx, surfaceY, region.z() + dz, sampler))) return 0;
        return selected;
    }

    private static Region region(long seed, int x, int z) {
        // floorDiv keeps negative coordinates in the right cell, so x = -1 lands in cell -1 rather
        // than 0.
        int cellX = Math.floorDiv(x, 64), cellZ = Math.floorDiv(z, 64);
        double nearest = Double.POSITIVE_INFINITY; Region chosen = null;
        // Each of the 3x3 cells around the position gets one point 16 to just under 48 into the
        // cell, since 65535 times 0.00048828125 is about 32. The nearest point wins, and ties go
        // to the first cell checked.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            long hash = mix(seed ^ ((cellX + dx) * 7146057691288625177L) ^ ((cellZ + dz) * -7046029254386353131L));
            double px = (cellX + dx) * 64.0 + 16.0 + ((hash >>> 16) & 0xFFFFL) * 0.00048828125;
            double pz = (cellZ + dz) * 64.0 + 16.0 + ((hash >>> 32) & 0xFFFFL) * 0.00048828125;
            double distance = (px - x) * (px - x) + (pz - z) * (pz - z);
            if (distance < nearest) { nearest = distance; chosen = new Region(hash, (int)Math.floor(px), (int)Math.floor(pz)); }
        }
        return chosen;
    }

    /** Region roll for a position with explicit weights, without a climate sampler or biome checks. */
    static int selection(long seed, int x, int z, int vanillaWeight, int forestWeight, int taintWeight) {
        // Same roll as the world path but without climate or surface checks. The three weights
        // must not all be zero, since remainderUnsigned by zero throws.
        return roll(region(seed, x, z).hash(), vanillaWeight, forestWeight, taintWeight);
    }

    private static int roll(long chosen, int vanillaWeight, int forestWeight, int taintWeight) {
        long total = (long)vanillaWeight + forestWeight + taintWeight;
        long roll = Long.remainderUnsigned(mix(chosen + 1374496517L), total);
        // With weights 60, 20 and 20 the total is 100: remainders 0 to 19 give forest (1), 20 to
        // 39 give taint (2), and 40 to 99 keep the delegate (0).
        return roll < forestWeight ? 1 : roll < (long)forestWeight + taintWeight ? 2 : 0;
    }
    /**
     * SplitMix64 finalizer, used both to derive each cell's hash and to turn a region hash into
     * its roll.
     */
    private static long mix(long value) { value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L; value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL; return value ^ (value >>> 31); }

}
