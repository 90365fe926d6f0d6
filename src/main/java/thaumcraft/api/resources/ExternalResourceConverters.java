package thaumcraft.api.resources;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry for converters that run over a map of an external mod's resources, keyed by path.
 */
public final class ExternalResourceConverters {
    /**
     * A sorted map, so converters for one owner run in id order, and it stays safe to register
     * while another thread iterates.
     */
    private static final Map<ResourceLocation, Consumer<Map<String, byte[]>>> CONVERTERS =
            new ConcurrentSkipListMap<>();

    /** Register a converter; duplicate ids are rejected. */
    public static void register(ResourceLocation id, Consumer<Map<String, byte[]>> converter) {
        if (CONVERTERS.putIfAbsent(Objects.requireNonNull(id), Objects.requireNonNull(converter)) != null)
            throw new IllegalArgumentException("Duplicate external resource converter: " + id);
    }

    /** Run all conversions registered under the {@code owner} namespace. */
    public static void prepare(String owner, Map<String, byte[]> resources) {
        // Only converters whose id namespace equals owner run; all of them receive the same map,
        // so a later converter sees an earlier one's edits.
        CONVERTERS.forEach((id, converter) -> { if (id.m_135827_().equals(owner)) converter.accept(resources); });
    }

    private ExternalResourceConverters() { }
}
