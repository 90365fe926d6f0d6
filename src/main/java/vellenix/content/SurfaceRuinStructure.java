/*
 * Decides where a ruin of one of three kinds may spawn and builds it as one structure piece.
 * m_214086_ rejects flat worlds, disabled structure generation, failed totem rolls and uneven or
 * unsuitable ground, then returns a stub holding a single Piece at the surface point. The Piece
 * stores its kind, ground position and a seed drawn from the context random, and it saves those
 * three fields so it can be rebuilt from saved data. Its generation hands off to LegacyMound,
 * HilltopStones, ObsidianTotemFeature and AuraNodeGeneration. register must be called with the mod
 * bus before TYPE or PIECE is read.
 */
package vellenix.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import vellenix.config.TCConfig;

public class SurfaceRuinStructure extends Structure {
    public enum Kind { DUNGEON, HILLTOP, TOTEM }

    /**
     * Kind is written as its lower-case name and read back by upper-casing it; a name that matches
     * no Kind makes Kind.valueOf throw IllegalArgumentException.
     */
    public static final Codec<SurfaceRuinStructure> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Structure.m_226567_(instance),
        Codec.STRING.fieldOf("kind").forGetter(value -> value.kind.name().toLowerCase(Locale.ROOT))
    ).apply(instance, (settings, kind) -> new SurfaceRuinStructure(settings, Kind.valueOf(kind.toUpperCase(Locale.ROOT)))));

    private static final DeferredRegister<StructureType<?>> TYPES = DeferredRegister.create(Registries.f_256938_, "thaumcraft");
    private static final DeferredRegister<StructurePieceType> PIECES = DeferredRegister.create(Registries.f_256786_, "thaumcraft");
    public static final RegistryObject<StructureType<SurfaceRuinStructure>> TYPE =
        TYPES.register("surface_ruin", () -> () -> CODEC);
    public static final RegistryObject<StructurePieceType> PIECE =
        PIECES.register("surface_ruin", () -> Piece::new);

    private final Kind kind;

    public SurfaceRuinStructure(StructureSettings settings, Kind kind) {
        super(settings);
        this.kind = kind;
    }

    public static void register(IEventBus bus) {
        TYPES.register(bus);
        PIECES.register(bus);
    }

    @Override
    public StructureType<?> m_213658_() {
        return TYPE.get();
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext context) {
        if (context.f_226622_() instanceof FlatLevelSource || !TCConfig.SERVER.generates(TCConfig.WorldFeature.STRUCTURES))
            return Optional.empty();
        // Totems get rarer as the configured node rarity increases
        if (kind == Kind.TOTEM && context.f_226626_().m_188500_() >=
            Math.min(1.0D, 9.0D / (TCConfig.SERVER.nodeRarity.get() * 10.0D))) {
            return Optional.empty();
        }
        // The sample column sits 8 blocks in from the chunk position's coordinates on both axes.
        int x = context.f_226628_().m_45604_() + 8;
        int z = context.f_226628_().m_45605_() + 8;
        int groundY = height(context, x, z);
        // Rejects ground below the generator's m_6337_ level. It also keeps a 10-block margin
        // inside the height accessor's m_151558_ and m_141937_ bounds, which covers the piece box
        // reaching 9 above and 10 below the ground.
        if (groundY < context.f_226622_().m_6337_() ||
            groundY + 10 >= context.f_226629_().m_151558_() ||
            groundY - 10 < context.f_226629_().m_141937_()) {
            return Optional.empty();
        }
        if (kind == Kind.HILLTOP && groundY < 85)
            return Optional.empty();
        // The radius sets the square that is checked: 9 gives 19 by 19 columns (361) for dungeons,
        // 3 gives 7 by 7 (49) for hilltops, and 0 checks only the centre column for totems.
        int radius = kind == Kind.DUNGEON ? 9 : kind == Kind.HILLTOP ? 3 : 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int h = height(context, x + dx, z + dz);
                // Any column more than one block above or below the centre fails the whole site,
                // so a groundY of 70 accepts heights 69 to 71.
                if (Math.abs(h - groundY) > 1)
                    return Optional.empty();
                BlockState state = context.f_226622_().m_214184_(x + dx, z + dz,
                    context.f_226629_(), context.f_226624_()).m_183556_(h);
                // The top block must have a fluid state that passes m_76178_ and must also be
                // accepted soil for this kind.
                if (!state.m_60819_().m_76178_() || !soil(state, kind))
                    return Optional.empty();
            }
        }
        BlockPos ground = new BlockPos(x, groundY, z);
        // The seed is drawn once here and kept in the piece, so every later generation call for it
        // replays the same random sequence.
        long seed = context.f_226626_().m_188505_();
        return Optional.of(new GenerationStub(ground, builder -> builder.m_142679_(
            new Piece(kind, ground, seed))));
    }

    /**
     * Takes the OCEAN_FLOOR_WG height minus one, giving the topmost counted block rather than the
     * free space above it.
     */
    private static int height(GenerationContext context, int x, int z) {
        return context.f_226622_().m_223221_(x, z, Heightmap.Types.OCEAN_FLOOR_WG,
            context.f_226629_(), context.f_226624_()) - 1;
    }

    /**
     * Three blocks are accepted for every kind, and a fourth only for totems; && binds tighter
     * than ||, so the kind test guards only that last block.
     */
    private static boolean soil(BlockState state, Kind kind) {
        return state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50493_) ||
            state.m_60713_(Blocks.f_50069_) || kind == Kind.TOTEM && state.m_60713_(Blocks.f_49992_);
    }

    public static class Piece extends StructurePiece {
        private final Kind kind;
        private final BlockPos ground;
        private final long seed;

        Piece(Kind kind, BlockPos ground, long seed) {
            // The box reaches 9 blocks each way on x and z for dungeons and 3 for the other kinds,
            // from 10 below to 9 above the ground. For a dungeon, ground (100, 70, 200) gives a
            // box from (91, 60, 191) to (109, 79, 209).
            super(PIECE.get(), 0, new BoundingBox(
                ground.m_123341_() - (kind == Kind.DUNGEON ? 9 : 3), ground.m_123342_() - 10,
                ground.m_123343_() - (kind == Kind.DUNGEON ? 9 : 3), ground.m_123341_() +
                (kind == Kind.DUNGEON ? 9 : 3), ground.m_123342_() + 9,
                ground.m_123343_() + (kind == Kind.DUNGEON ? 9 : 3)));
            this.kind = kind;
            this.ground = ground;
            this.seed = seed;
        }

        Piece(StructurePieceSerializationContext context, CompoundTag tag) {
            super(PIECE.get(), tag);
            // Reads back the three fields that m_183620_ writes; the ground is one long made by
            // m_121878_ and decoded by BlockPos.m_122022_.
            this.kind = Kind.valueOf(tag.m_128461_("Kind"));
            this.ground = BlockPos.m_122022_(tag.m_128454_("Ground"));
            this.seed = tag.m_128454_("Seed");
        }

        @Override
        protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
            tag.m_128359_("Kind", kind.name());
            tag.m_128356_("Ground", ground.m_121878_());
            tag.m_128356_("Seed", seed);
        }

        @Override
        public void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                RandomSource ignored, BoundingBox clip, ChunkPos chunk, BlockPos pivot) {
            // Ignores the passed random and reseeds from the stored seed on every call, so each
            // clipped call rebuilds the same layout.
            RandomSource random = RandomSource.m_216335_(seed);
            switch (kind) {
                case DUNGEON -> {
                    // The mound origin is offset by -9 on all three axes from the ground position.
                    BlockPos origin = ground.m_7918_(-9, -9, -9);
                    LegacyMound.generateStructure(level, origin, random, clip);
                    BlockPos node = ground.m_7495_();
                    // The node is created only in the call whose clip contains it. Its own seed,
                    // the stored seed XORed with a constant, keeps its draws apart from the
                    // mound's.
                    if (clip.m_71051_(node)) {
                        AuraNodeGeneration.createRandom(level, node,
                            RandomSource.m_216335_(seed ^ 0x517cc1b7L), false, true, false);
                    }
                }
                case HILLTOP -> {
                    // The node is added only when HilltopStones.generate returns true, and it
                    // continues the same random sequence after the stones.
                    if (clip.m_71051_(ground) && HilltopStones.generate(level, ground, random)) {
                        AuraNodeGeneration.createRandom(level, ground.m_6630_(5), random, false, true, false);
                    }
                }
                case TOTEM -> {
                    // The totem is generated only in the call whose clip contains the ground
                    // position.
                    if (clip.m_71051_(ground)) {
                        ObsidianTotemFeature.generate(level, ground, random);
                    }
                }
            }
        }
    }
}
