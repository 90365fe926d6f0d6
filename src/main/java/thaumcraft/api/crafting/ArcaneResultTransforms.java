/*
 * Keeps a registry of id-keyed transforms that compute an arcane crafting result, and runs the one
 * a recipe's JSON config names. apply reads the config's "type" id and looks up the transform. It
 * passes the transform a m_41777_ of every grid slot in order, the grid's two dimensions, a
 * m_41777_ of the base result and a deep copy of the config. It then checks the returned stack
 * before handing back a further m_41777_ of it.
 */
package thaumcraft.api.crafting;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;

public class ArcaneResultTransforms {

    @FunctionalInterface
    public interface Transform {
        ItemStack assemble(List<ItemStack> inputs, int width, int height,
                RegistryAccess registries, ItemStack result, JsonObject options);
    }

    /**
     * A concurrent map, so apply can look up transforms while registration is still running.
     */
    private static final Map<ResourceLocation, Transform> REGISTRY = new ConcurrentHashMap<>();

    public static void register(ResourceLocation id, Transform transform) {
        // Ids are unique: a second transform under an existing id throws and the first one stays,
        // and a null id or transform throws NullPointerException.
        if (REGISTRY.putIfAbsent(Objects.requireNonNull(id), Objects.requireNonNull(transform)) != null)
            throw new IllegalArgumentException("Duplicate arcane result transform " + id);
    }

    public static ItemStack apply(JsonObject config, CraftingContainer grid,
            RegistryAccess registries, ItemStack base) {
        // The config must hold a "type" string; if the key is absent, get returns null and the
        // call fails.
        ResourceLocation id = ResourceLocation.parse(config.get("type").getAsString());
        Transform transform = REGISTRY.get(id);
        // An unregistered type gives ItemStack.f_41583_ rather than an error.
        if (transform == null)
            return ItemStack.f_41583_;
        List<ItemStack> inputs = IntStream.range(0, grid.m_6643_())
                .mapToObj(i -> grid.m_8020_(i).m_41777_())
                .toList();
        // A transform may not return null; requireNonNull turns that into an exception.
        ItemStack result = Objects.requireNonNull(transform.assemble(inputs, grid.m_39347_(),
                grid.m_39346_(), registries, base.m_41777_(), config.deepCopy()));
        if (result.m_41619_())
            return ItemStack.f_41583_;
        // A result whose m_41613_ is above its own m_41741_ is rejected with an exception instead
        // of being clamped.
        if (result.m_41613_() > result.m_41741_())
            throw new IllegalArgumentException("Oversized arcane result " + id);
        return result.m_41777_();
    }
}
