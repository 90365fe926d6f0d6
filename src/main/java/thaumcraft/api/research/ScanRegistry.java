/*
 * Maps ids to handlers that turn a block position or an entity into a scan target. block and
 * entity walk the same handler map, so one handler may serve both kinds of target. Registration is
 * synchronized and throws on a duplicate id, keeping the earlier handler.
 */
package thaumcraft.api.research;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import vellenix.research.ScanTarget;

/**
 * External server-side scan target recognition.
 *
 * <p>Handlers are consulted in registration order; the first non-empty result is used.
 */
public class ScanRegistry {
    public interface Handler {
        /**
         * Both defaults return empty, so a handler needs to override only the kind it recognizes.
         */
        default Optional<ScanTarget> block(ServerLevel level, BlockPos position) { return Optional.empty(); }
        default Optional<ScanTarget> entity(Entity entity) { return Optional.empty(); }
    }

    /**
     * LinkedHashMap keeps insertion order, which sets the consultation order.
     */
    private static final Map<ResourceLocation, Handler> HANDLERS = new LinkedHashMap<>();

    public static synchronized void register(ResourceLocation id, Handler handler) {
        if (HANDLERS.putIfAbsent(id, Objects.requireNonNull(handler)) != null) throw new IllegalArgumentException("Duplicate scan handler " + id);
    }

    public static Optional<ScanTarget> block(ServerLevel level, BlockPos pos) {
        for (var handler : HANDLERS.values()) {
            // The first present result ends the loop, and later handlers are not called.
            var result = handler.block(level, pos); if (result.isPresent()) return result;
        }
        // Also reached when no handlers are registered.
        return Optional.empty();
    }

    public static Optional<ScanTarget> entity(Entity entity) {
        for (var handler : HANDLERS.values()) {
            var result = handler.entity(entity); if (result.isPresent()) return result;
        }
        return Optional.empty();
    }
}
