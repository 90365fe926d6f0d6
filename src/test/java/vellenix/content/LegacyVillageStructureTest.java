/*
 * A hand-made inner structure whose stub adds one wizard piece is wrapped in a
 * LegacyVillageStructure through its declared constructor. A registered addon hook adds a banker
 * piece, and the wrapper's stub is run against a context with a minimal generator and biome
 * source. In the collected piece list, the inner structure's own piece must come first and the
 * addon's piece must come last.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import org.junit.jupiter.api.Test;
import thaumcraft.api.worldgen.VillageAdditions;
import vellenix.TestMod;

/** An addon's village pieces join the legacy village's generation, after the village's own pieces (placing them needs a live world). */
class LegacyVillageStructureTest {
    @Test
    void addonPiecesFollowTheVillagesOwn() throws Exception {
        TestMod.load();
        StructurePiece own = LegacyVillagePiece.atEntrance(LegacyVillagerTrades.Role.WIZARD, BlockPos.f_121853_, Direction.NORTH, RandomSource.m_216335_(1));
        StructurePiece addon = LegacyVillagePiece.atEntrance(LegacyVillagerTrades.Role.BANKER, new BlockPos(0, 0, 100), Direction.NORTH, RandomSource.m_216335_(1));
        // The inner structure's stub sits at the origin, and its builder adds only the own piece.
        Structure jigsaw = new Structure(null) {
            @Override protected Optional<GenerationStub> m_214086_(GenerationContext context) {
                return Optional.of(new GenerationStub(BlockPos.f_121853_, builder -> builder.m_142679_(own)));
            }
            @Override public StructureType<?> m_213658_() { return null; }
        };
        // The constructor is reached by reflection with setAccessible. It takes the structure
        // settings and the inner structure that the village wraps.
        Constructor<LegacyVillageStructure> shell = LegacyVillageStructure.class.getDeclaredConstructor(Structure.StructureSettings.class, Structure.class);
        shell.setAccessible(true);
        // The biome source lists no biomes and answers every lookup with an unbound holder. The
        // context's biome predicate accepts anything, so no biome check can stop generation.
        BiomeSource plains = new BiomeSource() {
            @Override protected com.mojang.serialization.Codec<? extends BiomeSource> m_5820_() { return null; }
            @Override protected Stream<Holder<Biome>> m_274359_() { return Stream.empty(); }
            @Override public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) { return new Holder.Reference<>(null, null); }
        };
        Structure.GenerationContext context = new Structure.GenerationContext(null, new ChunkGenerator(plains) {}, plains,
                RandomState.m_255302_(null, null, 0L), null, 7L, null, null, biome -> true);
        // The hook compares contexts by identity, so it adds the banker piece only when handed
        // this exact context.
        VillageAdditions.register((given, builder) -> { if (given == context) builder.m_142679_(addon); });

        // Runs the wrapper's stub, builds its pieces, and reads the piece list out of the
        // resulting container.
        List<StructurePiece> pieces = shell.newInstance(new Structure.StructureSettings(), jigsaw).m_214086_(context)
                .orElseThrow().m_226677_().m_192780_().f_192741_();
        // assertSame checks that the same piece objects were kept, not equal copies.
        assertSame(own, pieces.get(0));
        assertSame(addon, pieces.get(pieces.size() - 1));
    }
}
