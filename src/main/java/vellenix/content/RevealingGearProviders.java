/*
 * Keeps one process-wide registry of extra visibility checks keyed by resource location, filled
 * and emptied through the static helpers on RevealingGear. Being a concurrent map, it can be
 * registered to and read from different threads.
 */
package vellenix.content;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BiPredicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

class RevealingGearProviders {
    private static final ConcurrentMap<ResourceLocation, BiPredicate<LivingEntity, Boolean>> providers =
            new ConcurrentHashMap<>();

    static void register(ResourceLocation id, BiPredicate<LivingEntity, Boolean> provider) {
        // Registering an id again replaces its earlier check, and a null id or check throws
        // NullPointerException.
        providers.put(Objects.requireNonNull(id), Objects.requireNonNull(provider));
    }

    static void unregister(ResourceLocation id) { providers.remove(id); }

    static boolean visible(LivingEntity wearer, boolean nodes) {
        // Iteration order is not specified, and the loop stops at the first check that returns
        // true.
        for (var provider : providers.values()) {
            if (provider.test(wearer, nodes)) return true;
        }
        return false;
    }
}
