/*
 * Structure form of the Eldritch Ring. It checks a 7 by 7 footprint of near-level soil around the
 * chunk centre and emits one Piece, which calls EldritchRing.generateStructure once a chunk's box
 * covers its ground position. Size, seed and boss are drawn when the piece is made and are saved
 * with it, so a reloaded piece builds with the same parameters. register must be given an event
 * bus so that TYPE and PIECE can resolve.
 */
package vellenix.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;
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

/// Structure that places a single Eldritch Ring obelisk on level soil.
public class EldritchRingStructure extends Structure {

    /**
     * -1 picks a boss for each structure start; 0 to 3 fixes it.
     */
    private final int boss;

    /**
     * boss is optional in data: a missing value reads as -1, and values outside -1..3 are
     * rejected.
     */
    public static final Codec<EldritchRingStructure> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    m_226567_(instance),
                    Codec.intRange(-1, 3)
                            .optionalFieldOf("boss", -1).forGetter(structure -> structure.boss)
            ).apply(instance, EldritchRingStructure::new));
    private static final DeferredRegister<StructureType<?>> TYPES =
            DeferredRegister.create(Registries.f_256938_, "thaumcraft");
    private static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.f_256786_, "thaumcraft");
    public static final RegistryObject<StructureType<EldritchRingStructure>> TYPE =
            TYPES.register("eldritch_obelisk", () -> () -> CODEC);
    public static final RegistryObject<StructurePieceType> PIECE =
            PIECES.register("eldritch_obelisk", () -> Piece::new);

    public static void register(IEventBus eventBus) {
        TYPES.register(eventBus);
        PIECES.register(eventBus);
    }

    public EldritchRingStructure(StructureSettings settings) {
        this(settings, -1);
    }

    public EldritchRingStructure(StructureSettings settings, int boss) {
        super(settings);
        this.boss = boss;
    }

    @Override
    public StructureType<?> m_213658_() {
        return TYPE.get();
    }

    /**
     * Centres the ring at the chunk minimum + 8, with ground one below the WORLD_SURFACE_WG
     * height. It rejects sites too near the bottom or within eight of the top. Unlike the build,
     * it checks all 49 columns, corners included: each surface must lie within 1 of ground and
     * pass the fluid test and soil.
     */
    @Override
    public Optional<GenerationStub> m_214086_(GenerationContext context) {
        if (context.f_226622_() instanceof FlatLevelSource
                || !TCConfig.SERVER.generates(TCConfig.WorldFeature.STRUCTURES)) return Optional.empty();
        int x = context.f_226628_().m_45604_() + 8;
        int z = context.f_226628_().m_45605_() + 8;
        int ground = context.f_226622_().m_223221_(x, z,
                Heightmap.Types.WORLD_SURFACE_WG, context.f_226629_(), context.f_226624_()) - 1;
        if (ground < context.f_226622_().m_6337_() || ground + 8 >= context.f_226629_().m_151558_()) {
            return Optional.empty();
        }
        for (int xx = -3; xx <= 3; xx++) for (int zz = -3; zz <= 3; zz++) {
            int surface = context.f_226622_().m_223221_(x + xx, z + zz,
                    Heightmap.Types.WORLD_SURFACE_WG, context.f_226629_(), context.f_226624_()) - 1;
            if (Math.abs(surface - ground) > 1) return Optional.empty();
            BlockState block = context.f_226622_()
                    .m_214184_(x + xx, z + zz, context.f_226629_(), context.f_226624_())
                    .m_183556_(surface);
            if (!block.m_60819_().m_76178_() || !EldritchRing.soil(block.m_60734_())) return Optional.empty();
        }
        BlockPos position = new BlockPos(x, ground, z);
        WorldgenRandom random = context.f_226626_();
        // Java evaluates the arguments left to right, so the draws go width, height, seed, then
        // boss only when the field is negative; all of them happen when the builder runs the
        // lambda.
        return Optional.of(new GenerationStub(position,
                builder -> builder.m_142679_(new Piece(position, 11 + random.m_188503_(6) * 2,
                        11 + random.m_188503_(6) * 2, random.m_188505_(),
                        boss < 0 ? random.m_188503_(4) : boss))));
    }

    /**
     * One saved piece per ring; placed stops a second build once a call has succeeded.
     */
    public static class Piece extends StructurePiece {
        private final BlockPos ground;
        private final int width;
        private final int height;
        private final int boss;
        private final long seed;
        private boolean placed;

        Piece(BlockPos ground, int width, int height, long seed, int boss) {
            // The box spans ±3 horizontally and -4 to +7 vertically, the same range that
            // generateStructure touches.
            super(PIECE.get(), 0, new BoundingBox(
                    ground.m_123341_() - 3, ground.m_123342_() - 4, ground.m_123343_() - 3,
                    ground.m_123341_() + 3, ground.m_123342_() + 7, ground.m_123343_() + 3));
            this.ground = ground;
            this.width = width;
            this.height = height;
            this.seed = seed;
            this.boss = boss;
        }

        /**
         * Stored boss values wrap into 0..3, so -1 reads back as 3; with no boss saved, a seed of
         * 10 gives 2.
         */
        Piece(StructurePieceSerializationContext context, CompoundTag tag) {
            super(PIECE.get(), tag);
            this.ground = BlockPos.m_122022_(tag.m_128454_("Ground"));
            this.width = tag.m_128451_("Width");
            this.height = tag.m_128451_("Height");
            this.seed = tag.m_128454_("Seed");
            // Pieces saved without a boss derive one from the seed.
            this.boss = tag.m_128441_("Boss")
                    ? Math.floorMod(tag.m_128451_("Boss"), 4)
                    : Math.floorMod((int) seed, 4);
            this.placed = tag.m_128471_("Placed");
        }

        @Override
        protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
            // Boss is always written, so a reloaded piece takes the stored branch; Ground is saved
            // as a packed long that m_122022_ reads back.
            tag.m_128405_("Boss", boss);
            tag.m_128356_("Ground", ground.m_121878_());
            tag.m_128405_("Width", width);
            tag.m_128405_("Height", height);
            tag.m_128356_("Seed", seed);
            tag.m_128379_("Placed", placed);
        }

        @Override
        public void m_213694_(
                WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
            // Runs for each chunk box, and only a box containing ground builds. placed takes the
            // build's result, so a false return lets a later call whose box contains ground try
            // again.
            if (!placed && box.m_71051_(ground)) {
                // A fresh RandomSource is built from the stored seed rather than taken from the
                // chunk's random, so a retry repeats the same draws.
                placed = EldritchRing.generateStructure(
                        level, ground, width, height, RandomSource.m_216335_(seed), boss);
            }
        }
    }
}
