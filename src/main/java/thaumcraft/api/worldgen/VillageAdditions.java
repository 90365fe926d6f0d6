/*
 * Holds a static list of callbacks that add pieces to a generating structure; generate runs each
 * one, in registration order, on the same context and piece builder.
 */
package thaumcraft.api.worldgen;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public class VillageAdditions {
    /**
     * Copy-on-write iteration uses a snapshot, so callbacks registered during generate are not
     * seen until the next call.
     */
    private static final CopyOnWriteArrayList<BiConsumer<Structure.GenerationContext, StructurePiecesBuilder>> CALLBACKS = new CopyOnWriteArrayList<>();

    public static void register(BiConsumer<Structure.GenerationContext, StructurePiecesBuilder> callback) {
        // Null is rejected here with a NullPointerException. Duplicates are kept and run once per
        // registration.
        CALLBACKS.add(Objects.requireNonNull(callback));
    }

    public static void generate(Structure.GenerationContext context, StructurePiecesBuilder builder) {
        for(var callback : CALLBACKS) {
            callback.accept(context, builder);
        }
    }
}
