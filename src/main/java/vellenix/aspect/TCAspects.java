/*
 * Registers every bundled aspect in a Forge aspect registry, sending each to a deferred register
 * for its namespace, and builds an AspectCatalog from the built-ins plus the live registry.
 * register must receive the event bus so all deferred registers take part; the catalog is cached
 * under the class lock and rebuilt after a remap or a change in key count.
 */
package vellenix.aspect;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.IdMappingEvent;
import net.minecraftforge.registries.RegistryBuilder;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class TCAspects {
    private static final DeferredRegister<Aspect> ENTRIES = DeferredRegister.create(
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "aspects"),
            "thaumcraft"
    );
    public static final java.util.function.Supplier<IForgeRegistry<Aspect>> REGISTRY = ENTRIES.makeRegistry(RegistryBuilder::new);
    /**
     * Bundled tags mapped to their registry handles, in bundled order.
     */
    private static final Map<String, RegistryObject<Aspect>> BUILT_INS = new LinkedHashMap<>();
    /**
     * One extra deferred register per non-thaumcraft namespace, all aimed at the same aspects
     * registry.
     */
    private static final Map<String, DeferredRegister<Aspect>> ADDONS = new LinkedHashMap<>();
    private static CatalogCache cached;

    private record CatalogCache(IForgeRegistry<Aspect> registry, int size, AspectCatalog catalog) {
    }

    static {
        for (var definition : AspectDefinitions.bundled().all()) {
            var id = ResourceLocation.parse(definition.tag().contains(":") ? definition.tag() : "thaumcraft:" + definition.tag());
            // Tags without a colon are parsed under thaumcraft and land in ENTRIES; other
            // namespaces share a register from ADDONS.
            var register = id.m_135827_().equals("thaumcraft") ? ENTRIES
                    : ADDONS.computeIfAbsent(id.m_135827_(), namespace ->
                    DeferredRegister.create(ResourceLocation.parse("thaumcraft:aspects"), namespace));
            BUILT_INS.put(definition.tag(), register.register(id.m_135815_(), () -> definition));
        }
    }

    @SubscribeEvent
    public static synchronized void remapped(IdMappingEvent event) {
        // Any id remap drops the cached catalog so the next catalog call rebuilds it.
        cached = null;
    }

    private TCAspects() {
    }

    public static void register(IEventBus bus) {
        ENTRIES.register(bus);
        ADDONS.values().forEach(entries -> entries.register(bus));
    }

    public static Aspect get(LegacyAspect definition) {
        return BUILT_INS.get(definition.tag()).get();
    }

    /** Returns a catalog of the built-ins plus the live registry, rebuilt when the registry changes. */
    public static synchronized AspectCatalog catalog() {
        var registry = REGISTRY.get();
        var size = registry.getKeys().size();
        // A hit needs the same registry instance and the same key count.
        if (cached != null && cached.registry() == registry && cached.size() == size)
            return cached.catalog();
        var ordered = new LinkedHashMap<String, Aspect>();
        // Built-ins go in first, so a registry value with the same tag does not replace them.
        BUILT_INS.forEach((tag, entry) -> ordered.put(tag, entry.get()));
        registry.getValues().forEach(value -> ordered.putIfAbsent(value.tag(), value));
        // Rebuilding revalidates everything, so a registry entry with unknown components or a
        // cycle makes this throw.
        var result = new AspectCatalog(ordered.values());
        cached = new CatalogCache(registry, size, result);
        return result;
    }
}
