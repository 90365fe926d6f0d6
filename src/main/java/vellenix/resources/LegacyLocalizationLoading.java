/*
 * Registers up to two client resource packs of legacy Chinese translations: one from
 * LegacyOfficialTranslations supplements and one from I18nUpdateMod downloads. discover() receives
 * the pack consumer and first registers whatever is already available locally. On the first call
 * where either source exists, it also starts one daemon worker that rebuilds both packs. When the
 * worker produces a pack in a new directory it sets reloadPending, and clientTick runs the
 * resource reload on the client thread once m_91265_() returns null. State passes between
 * discover(), the worker and the tick handler through static fields.
 */
package vellenix.resources;

import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/** Loads the original-maintainer supplement and optional CFPA fallback into the real resource-pack repositories. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class LegacyLocalizationLoading {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Guards the worker so it starts at most once per run, however often discover() is called.
     */
    private static final AtomicBoolean STARTED = new AtomicBoolean();
    private static volatile boolean reloadPending;
    /**
     * The worker writes these and discover() reads them; volatile lets later calls see the
     * worker's newest result.
     */
    private static volatile LegacyLocalization.Prepared prepared, official;
    /**
     * discovered and bridge are set inside synchronized discover() before the worker starts, so
     * the worker sees the final bridge value.
     */
    private static boolean discovered;
    private static Optional<I18nUpdateBridge> bridge = Optional.empty();

    private LegacyLocalizationLoading() {}

    /**
     * Every failure, including linkage errors from the optional mod, is logged and swallowed, so
     * discovery goes on without these packs.
     */
    public static synchronized void discover(Path game, Consumer<Pack> consumer) {
        try {
            if (!discovered) { discovered = true; bridge = I18nUpdateBridge.find(); }
            var mappings = LegacyLocalization.installed();
            var supplements = LegacyOfficialTranslations.installed();
            // official is built here only once, from already installed data; after that only the
            // worker replaces it.
            if (official == null && !supplements.isEmpty()) official = LegacyLocalization.prepare(game, LegacyOfficialTranslations.load(game, supplements, false));
            // A damaged or unreadable cache is logged and left null; the worker's update() then
            // fetches again and fills prepared.
            if (bridge.isPresent() && prepared == null) try {
                var cached = I18nUpdateBridge.cached(game);
                if (!cached.isEmpty()) prepared = LegacyLocalization.prepare(game, cached, mappings);
            } catch (Exception damaged) { LOGGER.warn("Cannot use cached legacy translations; attempting repair", damaged); }
            // The worker starts only when there is a source to rebuild from, and compareAndSet
            // ensures it starts once.
            if ((!supplements.isEmpty() || bridge.isPresent()) && STARTED.compareAndSet(false, true)) {
                Thread worker = new Thread(() -> {
                    if (!supplements.isEmpty()) try {
                        var next = LegacyLocalization.prepare(game, LegacyOfficialTranslations.load(game, supplements, true));
                        var previous = official; official = next;
                        // A reload is requested only for a non-empty pack in a different
                        // directory; since directory names hash content, identical output causes
                        // no reload.
                        if (next.entries() > 0 && (previous == null || !previous.directory().equals(next.directory()))) reloadPending = true;
                        LOGGER.info("Legacy maintainer Chinese supplements ready: {} entries", next.entries());
                    } catch (Exception supplementFailure) { LOGGER.warn("Legacy maintainer Chinese supplements unavailable", supplementFailure); }
                    // A supplement failure is caught on its own, so the download branch still
                    // runs.
                    if (bridge.isEmpty()) return;
                    try {
                        var next = LegacyLocalization.prepare(game, bridge.get().update(game), mappings);
                        var previous = prepared; prepared = next;
                        if (next.entries() > 0 && (previous == null || !previous.directory().equals(next.directory()))) reloadPending = true;
                        LOGGER.info("I18nUpdateMod 1.7.10 fallback ready: {} mapped Chinese entries; raw downloads remain unselected in {}", next.entries(), I18nUpdateBridge.cache(game));
                    } catch (Exception | LinkageError fallbackFailure) {
                        LOGGER.warn("Optional I18nUpdateMod 1.7.10 download unavailable; keeping existing translations", fallbackFailure);
                    }
                }, "Thaumcraft legacy translations");
                // Daemon, so this thread does not keep the JVM alive at exit.
                worker.setDaemon(true); worker.start();
            }
            // Registers only what is ready now; a pack the worker produces later is registered by
            // a later discover() call.
            add(consumer, "thaumcraft_original_translations", "Legacy maintainer Chinese supplements", official);
            if (bridge.isPresent()) add(consumer, LegacyLocalization.PACK_ID, "Thaumcraft 1.7.10 Chinese fallback (CFPA)", prepared);
        } catch (Exception | LinkageError failure) { LOGGER.warn("Optional legacy localization unavailable", failure); }
    }

    private static void add(Consumer<Pack> consumer, String packId, String name,
                            LegacyLocalization.Prepared current) {
        // A null or zero-entry result registers nothing, so an empty pack never appears.
        if (current == null || current.entries() == 0) return;
        add(consumer, packId, name, id -> new ExternalResourcePack(id, current.directory(), current.allowed()));
    }

    public static void add(Consumer<Pack> consumer, String packId, String name, Pack.ResourcesSupplier supplier) {
        // When m_246334_ returns null, no pack is registered.
        var info = Pack.m_246334_(packId, supplier);
        if (info != null) consumer.accept(Pack.m_245512_(
                packId, Component.m_237113_(name), true, supplier, info, PackType.CLIENT_RESOURCES,
                Pack.Position.BOTTOM, true, PackSource.f_10528_));
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Acts only in the END phase and only after the worker has flagged new content.
        if (event.phase != TickEvent.Phase.END || !reloadPending) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // While m_91265_() is non-null the flag stays set and the check repeats next tick;
        // clearing it before the reload lets a worker result arriving meanwhile request another
        // reload.
        if (minecraft.m_91265_() != null) return; reloadPending = false;
        minecraft.m_91099_().m_10506_(); minecraft.m_91391_();
    }
}
