package vellenix.content;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the village wrapper structure ("thaumcraft:legacy_village", which the village data wraps
 * around the vanilla plains/desert/savanna villages) and the piece type of its tower and bank.
 * LegacyVillageStructure reports TYPE as its type and LegacyVillagePiece is created with PIECE.
 */
public class LegacyVillageStructures {
    private static final DeferredRegister<StructureType<?>> TYPES = DeferredRegister.create(Registries.f_256938_, "thaumcraft");
    private static final DeferredRegister<StructurePieceType> PIECES = DeferredRegister.create(Registries.f_256786_, "thaumcraft");
    /**
     * StructureType only supplies the codec, hence a supplier returning a lambda.
     */
    public static final RegistryObject<StructureType<LegacyVillageStructure>> TYPE =
        TYPES.register("legacy_village", () -> () -> LegacyVillageStructure.CODEC);
    /**
     * The loader is the (context, tag) constructor, which reads what the piece saves.
     */
    public static final RegistryObject<StructurePieceType> PIECE =
        PIECES.register("legacy_village", () -> LegacyVillagePiece::new);

    private LegacyVillageStructures() {
    }

    /**
     * Both registers must be attached to the mod bus before registration runs.
     */
    public static void register(IEventBus bus) {
        TYPES.register(bus);
        PIECES.register(bus);
    }
}
