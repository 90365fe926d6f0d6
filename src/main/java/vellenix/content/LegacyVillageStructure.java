/*
 * Wraps a vanilla jigsaw village in a structure that also places at most one legacy building per
 * role. Decoding builds both the village and the wrapper's own settings from the same delegate
 * object. During generation the village's finder is called by reflection, its pieces are copied,
 * and the biome at the village centre decides the desert look. For each role, up to eight random
 * spots are tried, and the first whose box overlaps no piece so far is kept. The returned stub
 * adds the village pieces, the accepted buildings and then the addon pieces.
 */
package vellenix.content;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.QuartPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import thaumcraft.api.worldgen.VillageAdditions;

/**
 * Wraps a vanilla jigsaw village (data: {@code {"type": "thaumcraft:legacy_village", "delegate":
 * <the village without its type>}}) and adds at most one wizard tower and one banker house on
 * free ground around it.
 */
public class LegacyVillageStructure extends Structure {
    /** The delegate is stored without its type; it is always a jigsaw structure. */
    private static final Codec<Structure> DELEGATE = Codec.PASSTHROUGH.comapFlatMap(
            dynamic -> Structure.f_226553_.parse(dynamic.set("type", dynamic.createString("minecraft:jigsaw"))),
            structure -> new Dynamic<>(JsonOps.INSTANCE, Structure.f_226553_.encodeStart(JsonOps.INSTANCE, structure)
                    .result().orElseThrow()).remove("type"));
    /** Reads only the shared structure settings (biomes, step, terrain adaptation, spawns). */
    private static final Codec<LegacyVillageStructure> SETTINGS = RecordCodecBuilder.create(instance -> instance.group(
            Structure.m_226567_(instance)).apply(instance, settings -> new LegacyVillageStructure(settings, null)));
    /**
     * Only the delegate field is read, so the wrapper always takes the village's biomes, step,
     * terrain adaptation and spawns. Encoding writes just the delegate, and orElseThrow throws if
     * the village cannot be encoded.
     */
    public static final Codec<LegacyVillageStructure> CODEC = Codec.PASSTHROUGH.fieldOf("delegate").codec().comapFlatMap(
            LegacyVillageStructure::decode, structure -> DELEGATE.encodeStart(JsonOps.INSTANCE, structure.delegate)
                    .<Dynamic<?>>map(json -> new Dynamic<>(JsonOps.INSTANCE, json)).result().orElseThrow());
    // The delegate's own finder is protected in another package, so it is reached by name.
    private static final Method FIND = ObfuscationReflectionHelper.findMethod(Structure.class, "m_214086_",
            GenerationContext.class);

    private final Structure delegate;

    /**
     * delegate is null only in the settings-only shell that SETTINGS builds.
     */
    private LegacyVillageStructure(StructureSettings settings, Structure delegate) {
        super(settings);
        this.delegate = delegate;
    }

    /**
     * The shell is discarded once its settings are copied. A parse error in either step yields an
     * error result instead of a structure.
     */
    private static DataResult<LegacyVillageStructure> decode(Dynamic<?> dynamic) {
        return DELEGATE.parse(dynamic).flatMap(delegate -> SETTINGS.parse(dynamic)
                .map(shell -> new LegacyVillageStructure(shell.f_226555_, delegate)));
    }

    @Override
    public StructureType<?> m_213658_() {
        return LegacyVillageStructures.TYPE.get();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Optional<GenerationStub> m_214086_(GenerationContext context) {
        Optional<GenerationStub> village;
        try {
            // InvocationTargetException is a ReflectiveOperationException, so a failure thrown
            // inside the village's finder also ends up wrapped here.
            village = (Optional<GenerationStub>) FIND.invoke(delegate, context);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
        // No village here means no legacy buildings either.
        if (village.isEmpty()) return village;
        BlockPos center = village.get().f_226675_();
        // Copied into a mutable list so the buildings can be tested against the village pieces and
        // then added to it.
        List<StructurePiece> pieces = new ArrayList<>(village.get().m_226677_().m_192780_().f_192741_());
        // The centre is converted to 4-block biome coordinates before the lookup. Any biome whose
        // key path contains "desert" counts, and a biome with no key counts as not desert.
        boolean desert = context.f_226623_().m_203407_(QuartPos.m_175400_(center.m_123341_()),
                QuartPos.m_175400_(center.m_123342_()), QuartPos.m_175400_(center.m_123343_()),
                context.f_226624_().m_224579_()).m_203543_()
                .map(key -> key.m_135782_().m_135815_().contains("desert")).orElse(false);
        RandomSource random = context.f_226626_();
        for (LegacyVillagerTrades.Role role : LegacyVillagerTrades.Role.values()) {
            // Each building turns up in about two villages out of three.
            if (random.m_188503_(3) == 0) continue;
            // Up to eight placement tries per role; if every try overlaps something, that role
            // gets no building.
            for (int attempt = 0; attempt < 8; attempt++) {
                double angle = random.m_188500_() * Math.PI * 2.0;
                // Distances run from 16 to 39. Example: angle 0 with distance 20 puts the entrance
                // 20 blocks east of the centre.
                int distance = 16 + random.m_188503_(24);
                int x = center.m_123341_() + (int) (Math.cos(angle) * distance);
                int z = center.m_123343_() + (int) (Math.sin(angle) * distance);
                // Height is one below what the generator reports for the WORLD_SURFACE_WG
                // heightmap at that column, and atEntrance puts the floor at that height.
                int y = context.f_226622_().m_223221_(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                        context.f_226629_(), context.f_226624_()) - 1;
                LegacyVillagePiece piece = LegacyVillagePiece.atEntrance(role, new BlockPos(x, y, z),
                        Direction.m_122407_(random.m_188503_(4)), random);
                // The check covers every piece so far, including a building added for an earlier
                // role, so the two buildings cannot overlap each other either.
                if (pieces.stream().anyMatch(other -> piece.collisionBounds().m_71049_(
                        other instanceof LegacyVillagePiece legacy ? legacy.collisionBounds() : other.m_73547_())))
                    continue;
                piece.setDesert(desert);
                pieces.add(piece);
                // The first free spot wins, and the remaining tries are skipped.
                break;
            }
        }
        // Addons' village pieces go in after the village's own and the legacy buildings.
        return Optional.of(new GenerationStub(center, builder -> {
            pieces.forEach(builder::m_142679_);
            VillageAdditions.generate(context, builder);
        }));
    }
}
