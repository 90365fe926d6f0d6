/*
 * Keeps the server's latest aspect resource files per directory and merges them into one data set
 * once every required directory has arrived. It sends each player the difference from the bundled
 * data, plus the inference settings, as compressed frames. capture() and stopped() bump a revision
 * counter that clears the merged snapshot and the cached encoding. manifest() therefore re-encodes
 * only after the data changes and reuses the same bytes for every player in between. The
 * synchronized static methods all share the class lock.
 */
package vellenix.aspect.sync;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import vellenix.VelleNix;
import vellenix.aspect.inference.AdvancedAspectInference;
import vellenix.network.AspectDataFrame;
import vellenix.network.AspectDataRequest;
import vellenix.network.TCNetwork;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class ServerAspectData {
    /**
     * Maps a directory name to an immutable map whose keys are prefixed with that directory, so
     * keys from different directories cannot collide when merged.
     */
    private static final Map<String, Map<String, String>> directories = new HashMap<>();
    private static AspectDataSet snapshot;
    private static int revision;
    private static int encodedRevision = -1;
    private static int encodedResourceCount;
    private static List<byte[]> encodedInputs = List.of();

    public static synchronized void capture(String directory, Map<ResourceLocation, JsonElement> files) {
        TreeMap<String, String> copy = new TreeMap<>();
        files.forEach((id, json) -> copy.put(directory + "/" + id, json.toString()));
        directories.put(directory, Map.copyOf(copy));
        snapshot = null;
        revision++;
    }

    public static synchronized AspectDataSet snapshot() {
        if (snapshot == null) {
            // Throws until every name in AspectDataSet.DIRECTORIES has been captured; any extra
            // directories are merged as well.
            if (!directories.keySet().containsAll(AspectDataSet.DIRECTORIES)) {
                throw new IllegalStateException("Aspect resources not ready");
            }
            TreeMap<String, String> all = new TreeMap<>();
            directories.values().forEach(all::putAll);
            snapshot = new AspectDataSet(all);
        }
        return snapshot;
    }

    @SubscribeEvent
    public static void sync(OnDatapackSyncEvent event) {
        if (event.getPlayer() != null) {
            manifest(event.getPlayer());
        } else {
            event.getPlayerList().m_11314_().forEach(ServerAspectData::manifest);
        }
    }

    private static synchronized void manifest(ServerPlayer player) {
        // Encoding happens at most once per revision, so a sync that reaches many players reuses
        // encodedInputs.
        if (encodedRevision != revision) {
            Map<String, String> data = inputs();
            encodedInputs = AspectDataTransfer.encode(data);
            // The inference settings entry is not counted as a resource.
            encodedResourceCount = data.size() - 1;
            encodedRevision = revision;
        }
        VelleNix.LOGGER.info(
                "Aspect inputs sent to {}: {} custom resources and authoritative inference inputs, {} compressed bytes; no generated tables",
                player.m_36316_().getName(),
                encodedResourceCount,
                encodedInputs.stream().mapToInt(bytes -> bytes.length).sum());
        // Each frame carries the revision, its index and the total frame count.
        for (int i = 0; i < encodedInputs.size(); i++) {
            TCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new AspectDataFrame(revision, true, i, encodedInputs.size(), encodedInputs.get(i)));
        }
    }

    public static Map<String, String> inputs() {
        // Only files that differ from the bundled set are sent. The call to snapshot() throws if
        // the resources are not ready yet.
        Map<String, String> delta = AspectInputDelta.between(BundledAspectData.all(), snapshot().files());
        delta.put("inference_settings", AdvancedAspectInference.inputs().encode().toString());
        return delta;
    }

    public static void refresh(MinecraftServer server) {
        server.m_129861_(server.m_129891_().m_10523_());
    }

    public static void reply(ServerPlayer player, AspectDataRequest request) {
    }

    @SubscribeEvent
    public static synchronized void stopped(ServerStoppedEvent event) {
        // Bumping revision as well as setting encodedRevision to -1 means a later session cannot
        // reuse the old encoding or its revision number.
        directories.clear();
        snapshot = null;
        revision++;
        encodedRevision = -1;
        encodedInputs = List.of();
    }
}
