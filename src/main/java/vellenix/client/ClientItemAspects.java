/*
 * Holds the client's item aspect calculation for the current server connection and answers aspect
 * lookups from it. The server streams indexed frames to `receive`: frame 0 resets all state and
 * starts a new receiver, and the completed bundle is merged with the bundled defaults on a worker
 * thread. Once the preparation gate reports ready, `tick` calls `prepareLocally`. That method
 * snapshots recipes, registries and item tags on the client thread, then builds the calculation
 * and cache on a worker. Every async result carries the `generation` it started under and is
 * dropped if a reset, logout or failure has changed it since. `version` rises on each change so
 * readers can tell when the data moved.
 */
package vellenix.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.item.ItemAspectCache;
import vellenix.aspect.item.ItemTagLookup;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RuntimeCraftingAspects;
import vellenix.aspect.sync.AspectCalculationData;
import vellenix.aspect.sync.AspectDataTransfer;
import vellenix.aspect.sync.AspectInputDelta;
import vellenix.aspect.sync.AspectPreparationGate;
import vellenix.aspect.sync.BundledAspectData;
import vellenix.aspect.sync.InferenceSettings;
import vellenix.aspect.sync.LocalAspectPreparation;
import vellenix.network.AspectDataFrame;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientItemAspects {
    /**
     * Client-facing copy of a cache result, pairing the resolved identity with its aspect amounts.
     */
    public record Result(String identity, AspectAmounts amounts) {}

    private static Connection connection;
    /**
     * Revision of the transfer in progress; frames carrying any other revision are ignored.
     */
    private static int revision;
    /**
     * Bumped on every reset, logout, failure and finished preparation, so a reader holding an
     * older value knows to refresh.
     */
    private static int version;
    /**
     * Captured by each async task and compared when its result comes back on the client thread;
     * any mismatch means the state was reset meanwhile and the result is discarded.
     */
    private static int generation;
    private static AspectDataTransfer.Receiver receiver;
    /**
     * Server data merged with the bundled defaults; stays empty until the worker-thread merge
     * completes.
     */
    private static Map<String, String> local = Map.of();
    private static AspectCalculationData calculation;
    /**
     * True once every frame of the current revision has arrived, so repeated frames of that
     * revision are skipped.
     */
    private static boolean inputsComplete;
    private static InferenceSettings settings;
    private static ItemAspectCache cache;
    private static final AspectPreparationGate preparation = new AspectPreparationGate();

    public static int version() { return version; }
    public static boolean inputsReady() { return preparation.inputsReady(); }
    /**
     * Returns null rather than data left over from a different connection.
     */
    public static AspectCalculationData calculation() { return ready() ? calculation : null; }

    /**
     * Data counts as ready only if it belongs to the live connection, so a stale calculation is
     * never served after a reconnect. `calculation` and `cache` are always set and cleared
     * together, so a true result also means the cache exists.
     */
    public static boolean ready() {
        Minecraft minecraft = Minecraft.m_91087_();
        return calculation != null
                && minecraft.m_91403_() != null
                && minecraft.m_91403_().m_104910_() == connection;
    }

    public static Optional<Result> resolve(ItemStack stack) {
        // Empty stacks, and any lookup before data is ready, give an empty result.
        return ready() && !stack.m_41619_() ? resolve(stack, key(stack)) : Optional.empty();
    }

    public static CompoundTag key(ItemStack stack) {
        return ItemAspectCache.key(stack, ready() ? calculation : null);
    }

    public static Optional<Result> resolve(ItemStack stack, CompoundTag key) {
        // Keys whose reported size exceeds 262,144 are rejected before they reach the cache.
        if (!ready() || stack.m_41619_() || key.m_263179_() > 262_144) return Optional.empty();
        ItemAspectCache.Result result = cache.resolve(stack, key);
        return Optional.of(new Result(result.identity(), result.amounts()));
    }

    public static void discard(CompoundTag key) {
        // Does nothing before a cache exists or after it has been cleared.
        if (cache != null) cache.remove(key);
    }

    private static void invalidateCache() {
        cache = null;
    }

    public static void receive(AspectDataFrame payload, Connection source) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Frames from any connection other than the live one are ignored.
        if (minecraft.m_91403_() == null || minecraft.m_91403_().m_104910_() != source) return;
        try {
            // A non-manifest frame throws, and the catch below turns that into a failure and a
            // disconnect.
            if (!payload.manifest()) throw new IllegalArgumentException("Unexpected legacy aspect correction");
            if (source == connection && payload.revision() == revision && inputsComplete) return;
            // Index 0 opens a new transfer: it adopts the frame's revision, bumps `generation` to
            // orphan in-flight work, and clears all derived data before the receiver starts over.
            if (payload.index() == 0) {
                connection = source;
                revision = payload.revision();
                generation++;
                version++;
                calculation = null;
                invalidateCache();
                inputsComplete = false;
                settings = null;
                local = Map.of();
                preparation.reset();
                receiver = new AspectDataTransfer.Receiver();
            }
            // Drops frames from a superseded connection or revision, and any frame that arrives
            // before an index 0 has created a receiver. For example, frame 3 of revision 5 is
            // ignored while revision 6 is in progress.
            if (source != connection || payload.revision() != revision || receiver == null) return;
            Optional<Map<String, String>> bundled = receiver.accept(
                    payload.index(), payload.count(), payload.bytes());
            // The receiver yields a map only after all `count` frames have been accepted.
            if (bundled.isEmpty()) return;
            Map<String, String> authoritative = bundled.get();
            settings = InferenceSettings.decode(authoritative.get("inference_settings"));
            inputsComplete = true;
            int captured = generation;
            // The merge runs on the background executor and its result is applied back on the
            // client thread, so the static fields are only written from there.
            CompletableFuture.supplyAsync(() -> AspectInputDelta.apply(
                    BundledAspectData.all(), authoritative), Util.m_183991_())
                    .whenComplete((merged, error) -> minecraft.execute(() -> {
                        if (captured != generation || source != connection) return;
                        if (error != null) fail(error);
                        else {
                            local = merged;
                            // Marks the resource input as done on the gate; recipes and tags are
                            // reported to it separately.
                            preparation.resources();
                        }
                    }));
        } catch (RuntimeException error) {
            fail(error);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Runs only at the end of a tick, and only while both a player and a level exist.
        if (event.phase != TickEvent.Phase.END || minecraft.f_91074_ == null || minecraft.f_91073_ == null) return;
        if (preparation.ready()) prepareLocally();
    }

    /**
     * Everything that touches live client objects is gathered on the client thread first. The
     * worker thread then sees only its own recipe manager and immutable snapshots.
     */
    private static void prepareLocally() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91403_() == null || minecraft.f_91073_ == null) return;
        // A separate manager, filled from the connection's recipes, so the worker never reads the
        // live one.
        RecipeManager recipeManager = new RecipeManager();
        recipeManager.m_44024_(minecraft.m_91403_().m_105141_().m_44051_());
        RegistryAccess registries = minecraft.f_91073_.m_9598_();
        // Maps each tag id to the ids of its member items; an item carrying two tags is added to
        // both sets.
        Map<String, Set<String>> itemTags = new HashMap<>();
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            String id = ForgeRegistries.ITEMS.getKey(item).toString();
            item.m_204114_().m_203616_().forEach(tag ->
                    itemTags.computeIfAbsent(tag.f_203868_().toString(), ignored -> new HashSet<>()).add(id));
        }
        preparation.start();
        int captured = generation;
        Connection connection = ClientItemAspects.connection;
        // Takes an immutable snapshot of the merged data and the settings before the async task
        // starts.
        Map<String, String> authoritative = Map.copyOf(local);
        InferenceSettings captureSettings = settings;
        ItemTagLookup tagMembers = ItemTagLookup.snapshot(itemTags);
        CompletableFuture.supplyAsync(() -> {
            RecipeAspectData localData = RuntimeCraftingAspects.extract(recipeManager, registries);
            return LocalAspectPreparation.prepareAuthoritative(
                    authoritative, recipeManager, registries, localData, captureSettings, tagMembers);
        }, Util.m_183991_()).whenComplete((prepared, error) -> minecraft.execute(() -> {
            // Drops the result if a reset happened or the connection changed while the worker ran.
            if (captured != generation || connection != ClientItemAspects.connection) return;
            if (error != null) fail(error);
            else {
                calculation = prepared.calculation();
                cache = prepared.cache();
                // Publishing a new calculation bumps `version` so readers rebuild anything derived
                // from it.
                version++;
                VelleNix.LOGGER.info(
                        "Client aspect calculation ready: {} precomputed recipe outputs; no server result download",
                        prepared.prewarmed());
            }
        }));
    }

    @SubscribeEvent
    public static void recipes(RecipesUpdatedEvent event) {
        preparation.recipes();
    }

    @SubscribeEvent
    public static void tags(TagsUpdatedEvent event) {
        // Only tag updates that come from a server packet feed the gate.
        if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED) {
            preparation.tags();
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Bumping `generation` makes any merge or preparation still running discard its result.
        generation++;
        version++;
        connection = null;
        calculation = null;
        invalidateCache();
        local = Map.of();
        receiver = null;
        inputsComplete = false;
        settings = null;
        preparation.reset();
    }

    /**
     * Logs the error, drops the calculation and cache, orphans in-flight tasks via `generation`,
     * then disconnects with the error message if a connection is known.
     */
    private static void fail(Throwable error) {
        VelleNix.LOGGER.error("Unable to synchronize item aspect calculation data", error);
        calculation = null;
        invalidateCache();
        generation++;
        version++;
        if (connection != null) {
            connection.m_129507_(Component.m_237113_(
                    "Unable to synchronize Thaumcraft item aspect data: " + error.getMessage()));
        }
    }

}
