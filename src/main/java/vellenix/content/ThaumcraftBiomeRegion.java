package vellenix.content;

import java.util.Set;
import java.util.function.Consumer;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.OverworldBiomeBuilder;

import terrablender.api.Region;
import terrablender.api.RegionType;

/**
 * Overworld TerraBlender region for one TC biome: it replays the whole vanilla climate partition
 * and claims only the forest-family climates, deferring every other point to the real source.
 */
public class ThaumcraftBiomeRegion extends Region {
    /**
     * Exact vanilla path names; they only match in the minecraft namespace.
     */
    private static final Set<String> FOREST = Set.of("forest", "flower_forest", "birch_forest",
            "old_growth_birch_forest", "dark_forest", "windswept_forest");
    private final ResourceKey<Biome> biome;
    /**
     * Not final, so configureWeight can change it after registration; getWeight reads the current
     * value.
     */
    private int weight;

    public ThaumcraftBiomeRegion(ResourceKey<Biome> biome, int weight) {
        super(biome.m_135782_(), RegionType.OVERWORLD, weight);
        this.biome = biome;
        configureWeight(weight);
    }

    /** Clamped to 0..10000; zero leaves every climate point deferred. */
    public void configureWeight(int weight) {
        this.weight = Mth.m_14045_(weight, 0, 10_000);
    }

    @Override public int getWeight() {
        return weight;
    }

    @Override
    public void addBiomes(Registry<Biome> registry, Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper) {
        // Every vanilla climate point is emitted so the region covers the whole space. Forest
        // points become this biome and all others defer.
        vanillaBiomes(point -> mapper.accept(Pair.of(point.getFirst(),
                weight > 0 && usesForestClimate(point.getSecond()) ? biome : DEFERRED_PLACEHOLDER)));
    }

    /** The vanilla overworld partition, in vanilla order. */
    public static void vanillaBiomes(Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> consumer) {
        new OverworldBiomeBuilder().m_187175_(consumer);
    }

    public static boolean usesForestClimate(ResourceKey<Biome> biome) {
        // minecraft:dark_forest matches; a forest in any other namespace does not.
        return biome.m_135782_().m_135827_().equals("minecraft") && FOREST.contains(biome.m_135782_().m_135815_());
    }
}
