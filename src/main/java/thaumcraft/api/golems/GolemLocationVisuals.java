/*
 * Maps provider ids to functions that turn saved golem location data into a render frame of
 * centre, normal and up vectors.
 */
package thaumcraft.api.golems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Pluggable render lookup for persisted golem work locations. */
public class GolemLocationVisuals {

    public record Frame(Vec3 center, Vec3 normal, Vec3 up) {
    }

    @FunctionalInterface
    public interface Provider {
        Frame resolve(Level level, CompoundTag data, float partialTick);
    }

    private static final Map<ResourceLocation, Provider> PROVIDERS = new HashMap<>();

    public static void register(ResourceLocation id, Provider provider) {
        // A later registration under the same id replaces the earlier one.
        PROVIDERS.put(id, provider);
    }

    public static Frame resolve(Level level, CompoundTag data, float partialTick) {
        // The data's "Provider" string picks the provider, and an unregistered id makes resolve
        // return null.
        var provider = PROVIDERS.get(ResourceLocation.m_135820_(data.m_128461_("Provider")));
        return provider == null ? null : provider.resolve(level, data, partialTick);
    }
}
