// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    public static final Codec<Structure> f_226553_ = new Codec<Structure>() {};
    protected final StructureSettings f_226555_;

    protected Structure(StructureSettings settings) { this.f_226555_ = settings; }

    /**
     * Returns null here, while Minecraft returns the codec field for the structure settings.
     */
    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> m_226567_(RecordCodecBuilder.Instance<S> instance) { return null; }
    protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);
    public abstract StructureType<?> m_213658_();

    public static class StructureSettings {
    }

    public record GenerationContext(RegistryAccess f_226621_, ChunkGenerator f_226622_, BiomeSource f_226623_, RandomState f_226624_, StructureTemplateManager f_226625_, WorldgenRandom f_226626_, long f_226627_, ChunkPos f_226628_, LevelHeightAccessor f_226629_, Predicate<Holder<Biome>> f_226630_) {
        public GenerationContext(RegistryAccess registryAccess, ChunkGenerator generator, BiomeSource biomeSource, RandomState randomState, StructureTemplateManager templates, long seed, ChunkPos chunkPos, LevelHeightAccessor height, Predicate<Holder<Biome>> validBiome) {
            // The random is seeded from the world seed alone here, while Minecraft also mixes in
            // the chunk's x and z, so each chunk gets its own sequence.
            this(registryAccess, generator, biomeSource, randomState, templates, new WorldgenRandom(seed), seed, chunkPos, height, validBiome);
        }
    }

    public record GenerationStub(BlockPos f_226675_, Consumer<StructurePiecesBuilder> generator) {
        public StructurePiecesBuilder m_226677_() { StructurePiecesBuilder builder = new StructurePiecesBuilder(); generator.accept(builder); return builder; }
    }
}
