/*
 * World-gen feature that may add trees or flowers to one chunk per call. `decorate` first checks
 * the config, the chunk generator and the dimension. It then makes three separate rolls, each at a
 * random surface column of the chunk: a silverwood attempt, a greatwood attempt weighted by the
 * biome profile, and a flower scatter. The result is true if any placement reports success.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import vellenix.config.TCConfig;

public class LegacyVegetationFeature
	extends Feature<NoneFeatureConfiguration> {
	public LegacyVegetationFeature() {
		super(NoneFeatureConfiguration.f_67815_);
	}

	/**
	 * Normal generation always passes true, so only the generation setting applies here.
	 */
	@Override
	public boolean m_142674_(
		FeaturePlaceContext<NoneFeatureConfiguration> context) {
		return decorate(
			context.m_159774_(),
			new ChunkPos(context.m_159777_()),
			context.m_225041_(),
			true);
	}

	public static boolean decorate(
		WorldGenLevel level,
		ChunkPos chunk,
		RandomSource random,
		boolean newGeneration) {
		// Fails when TREES generation is off, when an existing chunk is revisited without TREES
		// regeneration, on flat generators, or outside the one dimension key checked.
		if (!TCConfig.SERVER.generates(TCConfig.WorldFeature.TREES)
			|| !(newGeneration
				|| TCConfig.SERVER.regenerates(TCConfig.WorldFeature.TREES))
			|| level.m_6018_()
				.m_7726_()
				.m_8481_() instanceof FlatLevelSource
			|| !level.m_6018_()
				.m_46472_()
				.equals(Level.f_46428_))
			return false;
		boolean placed = false;
		// A 1-in-60 chance; any single value out of 60 gives the same odds.
		if (random.m_188503_(60) == 3) {
			// Offsets 0..15 from the chunk's minimum corner keep the column inside this chunk.
			BlockPos pos =
				surface(
					level,
					chunk.m_45604_()
						+ random.m_188503_(16),
					chunk.m_45605_()
						+ random.m_188503_(16));
			if (silverwoodBiome(level.m_204166_(pos)))
				placed |= SilverwoodGrowth.natural(
					level,
					pos,
					random,
					7,
					4);
		}
		if (random.m_188503_(25) == 7) {
			BlockPos pos =
				surface(
					level,
					chunk.m_45604_()
						+ random.m_188503_(16),
					chunk.m_45605_()
						+ random.m_188503_(16));
			// The profile's chance must exceed the random value, so a chance of 0 never places.
			if (LegacyBiomeProfiles.get(level.m_204166_(pos)).greatwoodChance()
				> random.m_188501_())
				placed |= GreatwoodGrowth.natural(level, pos, random);
		}
		// This third column is always rolled, so it uses random values even when no flower is
		// placed.
		BlockPos pos =
			surface(
				level,
				chunk.m_45604_()
					+ random.m_188503_(16),
				chunk.m_45605_()
					+ random.m_188503_(16));
		// A column whose surface lies above the level's height limit ends the call with the
		// earlier result.
		if (pos.m_123342_() > level.m_151558_()) return placed;
		Holder<Biome> biome = level.m_204166_(pos);
		// Short-circuiting means the 1-in-30 roll is drawn only for sandy biomes whose biome value
		// exceeds 1.0.
		if (LegacyBiomeProfiles.get(biome).sandySurface()
			&& biome.m_203334_()
				.m_47554_()
				> 1.0f
			&& random.m_188503_(30) == 0)
			placed |=
				MagicalFlowerGrowth.scatter(
					level,
					pos,
					random,
					MagicalPlantBlock.Kind.CINDERPEARL)
					> 0;
		return placed;
	}

	private static BlockPos surface(
		WorldGenLevel level,
		int x,
		int z) {
		return new BlockPos(
			x,
			LegacySurfaceHeight.at(level, x, z),
			z);
	}

	/**
	 * The two excluded biomes fail even if their profile is marked magical; otherwise two specific
	 * biomes or any magical profile qualify.
	 */
	public static boolean silverwoodBiome(Holder<Biome> biome) {
		return !biome.m_203565_(TCBiomes.TAINTED_LAND)
			&& !biome.m_203565_(TCBiomes.MAGICAL_FOREST)
			&& (biome.m_203565_(Biomes.f_48205_)
				|| biome.m_203565_(Biomes.f_48149_)
				|| LegacyBiomeProfiles.get(biome).magical());
	}
}
