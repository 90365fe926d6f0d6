/*
 * Builds an immutable table, once at class load, from biome id to a profile that merges one or
 * more biome families. Each family supplies an aura value, an aspect and a greatwood chance, and
 * put folds them into the node profile plus magical and sandy flags. Both lookups fall back to a
 * fixed profile with aura 100, no aspects, no taint and no greatwood.
 */
package vellenix.content;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/** Thaumcraft biome families mapped to vanilla and Thaumcraft biome IDs. */
public class LegacyBiomeProfiles {
    private LegacyBiomeProfiles() {}
    /**
     * Per family, the aura value averaged into a biome, the aspect name added to its list, and a
     * greatwood chance, zero unless given.
     */
    private enum Kind {
        HOT(100, "ignis"), COLD(80, "ordo"), SPARSE(80, "perditio"), DENSE(100, "ordo"),
        WET(80, "aqua"), DRY(80, "perditio"), SAVANNA(80, "aer", .2f),
        CONIFEROUS(100, "terra", .2f), JUNGLE(100, "herba"), SPOOKY(80, "spiritus"),
        DEAD(50, "mortuus"), LUSH(100, "herba", .5f), NETHER(120, "ignis"),
        /**
         * MAGICAL has no aspect, so a biome that includes it gets a null entry in its aspect list.
         */
        END(80, "vacuos"), MUSHROOM(140, "ordo"), MAGICAL(100, null, 1),
        OCEAN(120, "aqua"), RIVER(100, "aqua"), MESA(80, "ignis"), FOREST(120, "terra", 1),
        PLAINS(80, "aer", .2f), MOUNTAIN(100, "aer"), HILLS(120, "aer"),
        SWAMP(120, "perditio", .2f), SANDY(80, "terra"), SNOWY(80, "ordo"),
        WASTELAND(80, "perditio"), BEACH(80, "terra");
        final int aura; final String aspect; final float greatwood;
        Kind(int aura, String aspect) { this(aura, aspect, 0); }
        Kind(int aura, String aspect, float greatwood) { this.aura = aura; this.aspect = aspect; this.greatwood = greatwood; }
    }
    public record Profile(AuraNodeGeneration.BiomeProfile node, float greatwoodChance, boolean magical, boolean sandySurface) {}
    private static final Profile UNKNOWN = new Profile(new AuraNodeGeneration.BiomeProfile(100, List.of(), false), 0, false, false);
    private static final Map<ResourceLocation, Profile> PROFILES = create();

    /**
     * A holder with no registry key gets UNKNOWN, as does an id missing from the table.
     */
    public static Profile get(Holder<Biome> biome) {
        return biome.m_203543_().map(key -> get(key.m_135782_())).orElse(UNKNOWN);
    }

    public static Profile get(ResourceLocation id) { return PROFILES.getOrDefault(id, UNKNOWN); }

    private static Map<ResourceLocation, Profile> create() {
        Map<ResourceLocation, Profile> result = new HashMap<>();
        vanilla(result, "ocean", Kind.OCEAN); vanilla(result, "deep_ocean", Kind.OCEAN);
        vanilla(result, "plains", Kind.PLAINS); vanilla(result, "desert", Kind.HOT, Kind.DRY, Kind.SANDY);
        vanilla(result, "windswept_hills", Kind.MOUNTAIN, Kind.HILLS); vanilla(result, "forest", Kind.FOREST);
        vanilla(result, "taiga", Kind.COLD, Kind.CONIFEROUS, Kind.FOREST); vanilla(result, "swamp", Kind.WET, Kind.SWAMP);
        vanilla(result, "river", Kind.RIVER); vanilla(result, "nether_wastes", Kind.HOT, Kind.DRY, Kind.NETHER);
        vanilla(result, "the_end", Kind.COLD, Kind.DRY, Kind.END); vanilla(result, "frozen_ocean", Kind.COLD, Kind.OCEAN, Kind.SNOWY);
        vanilla(result, "frozen_river", Kind.COLD, Kind.RIVER, Kind.SNOWY); vanilla(result, "snowy_plains", Kind.COLD, Kind.SNOWY, Kind.WASTELAND);
        vanilla(result, "mushroom_fields", Kind.MUSHROOM); vanilla(result, "beach", Kind.BEACH); vanilla(result, "jungle", Kind.HOT, Kind.WET, Kind.DENSE, Kind.JUNGLE);
        vanilla(result, "sparse_jungle", Kind.HOT, Kind.WET, Kind.JUNGLE, Kind.FOREST); vanilla(result, "stony_shore", Kind.BEACH);
        vanilla(result, "snowy_beach", Kind.COLD, Kind.BEACH, Kind.SNOWY); vanilla(result, "birch_forest", Kind.FOREST);
        vanilla(result, "dark_forest", Kind.SPOOKY, Kind.DENSE, Kind.FOREST); vanilla(result, "snowy_taiga", Kind.COLD, Kind.CONIFEROUS, Kind.FOREST, Kind.SNOWY);
        vanilla(result, "old_growth_pine_taiga", Kind.COLD, Kind.CONIFEROUS, Kind.FOREST);
        vanilla(result, "windswept_forest", Kind.MOUNTAIN, Kind.FOREST, Kind.SPARSE); vanilla(result, "savanna", Kind.HOT, Kind.SAVANNA, Kind.PLAINS, Kind.SPARSE);
        vanilla(result, "savanna_plateau", Kind.HOT, Kind.SAVANNA, Kind.PLAINS, Kind.SPARSE); vanilla(result, "badlands", Kind.MESA, Kind.SANDY);
        vanilla(result, "wooded_badlands", Kind.MESA, Kind.SPARSE, Kind.SANDY);
        // Only this entry is flagged tainted; every call through vanilla passes false.
        put(result, "thaumcraft:tainted_land", true, Kind.MAGICAL, Kind.WASTELAND);
        put(result, "thaumcraft:eerie", false, Kind.MAGICAL, Kind.SPOOKY);
        put(result, "thaumcraft:eldritch_lands", false, Kind.MAGICAL, Kind.SPOOKY, Kind.END);
        put(result, "thaumcraft:magical_forest", false, Kind.MAGICAL, Kind.FOREST);
        return Map.copyOf(result);
    }

    private static void vanilla(Map<ResourceLocation, Profile> result, String path, Kind... kinds) {
        put(result, "minecraft:" + path, false, kinds);
    }

    private static void put(Map<ResourceLocation, Profile> result, String id, boolean tainted, Kind... kinds) {
        // EnumSet drops repeated families and iterates in declaration order, which fixes the
        // aspect order and which greatwood chance wins. Every call here passes at least one
        // family, so copyOf and the division below see a nonempty set.
        EnumSet<Kind> all = EnumSet.copyOf(Arrays.asList(kinds));
        // Integer average, rounded down: desert (HOT 100, DRY 80, SANDY 80) gets 260 / 3 = 86.
        int aura = all.stream().mapToInt(kind -> kind.aura).sum() / all.size();
        // Aspects keep duplicates and follow declaration order: savanna (HOT, SPARSE, SAVANNA,
        // PLAINS) gets ignis, perditio, aer, aer.
        List<String> aspects = all.stream().map(kind -> kind.aspect).toList();
        // The first family in declaration order with a positive chance wins, not the largest.
        // Taiga gets .2 from CONIFEROUS rather than 1 from FOREST, because CONIFEROUS is declared
        // first.
        float trees = all.stream().filter(kind -> kind.greatwood > 0).findFirst().map(kind -> kind.greatwood).orElse(0f);
        result.put(ResourceLocation.parse(id), new Profile(new AuraNodeGeneration.BiomeProfile(
                aura, aspects, tainted), trees, all.contains(Kind.MAGICAL), all.contains(Kind.SANDY)));
    }
}
