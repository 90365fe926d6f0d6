// Stand-in for Forge's net.minecraftforge.network.NetworkRegistry: only what this mod calls, with plain bodies.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    public static final String ABSENT = "ABSENT \uD83E\uDD14";
    /**
     * Unlike Forge, this registers no channel, so the version checks never run.
     */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        return new SimpleChannel(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions);
    }
}
