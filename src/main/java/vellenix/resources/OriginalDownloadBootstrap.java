/*
 * Runs the original-resource download once on a worker thread while the startup thread keeps
 * pumping window events. retry() clears ResourceLoadingState, obtains the installed targets for
 * the normalized game directory, and sends each progress message to both the log and a
 * caller-supplied consumer. It copies every failure and warning into that shared state, which
 * failures() reads back. beforeResourceFinders() calls retry() with the loading window's progress
 * display.
 */
package vellenix.resources;

import com.mojang.logging.LogUtils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.ImmediateWindowHandler;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

/** Prepares missing original resources during startup while keeping the loading window responsive. */
public class OriginalDownloadBootstrap {
    /**
     * Set on the first call to beforeResourceFinders; later calls return at once, even when that
     * attempt failed, so only retry() runs the work again.
     */
    private static boolean attempted;
    private static final Logger LOGGER = LogUtils.getLogger();

    public static String failures() { return ResourceLoadingState.details(); }

    public static void retry(Consumer<String> progress) {
        ResourceLoadingState.clear();
        try {
            var results = OriginalResourceDownloads.obtainMissing(
                FMLPaths.GAMEDIR.get().toAbsolutePath().normalize(), OriginalDownloadTargets.installed(), message -> {
                    LOGGER.info("{}", message);
                    progress.accept(message);
                });
            for (var result : results) {
                // An empty string means the result has no failure; the same convention applies to
                // warning.
                if (!result.failure().isEmpty()) {
                    LOGGER.warn("Original resource download failed: {}", result.failure());
                    ResourceLoadingState.failure(result.failure());
                }
                if (!result.warning().isEmpty()) {
                    LOGGER.warn("{}: {}", result.owner(), result.warning());
                    ResourceLoadingState.warning(result.owner() + ": " + result.warning());
                }
                if (result.downloaded() != null) LOGGER.info("Prepared original {} resources in {}", result.owner(), result.downloaded());
            }
        } catch (Exception failure) {
            LOGGER.warn("Original resource preparation failed", failure);
            ResourceLoadingState.failure(String.valueOf(failure.getMessage()));
        }
    }

    public static void beforeResourceFinders() {
        if (attempted) return;
        attempted = true;
        var task = CompletableFuture.runAsync(() -> retry(ImmediateWindowHandler::updateProgress));
        while (true) {
            try {
                // Waits in 50 ms slices so that window events are polled between slices while the
                // worker runs.
                task.get(50, TimeUnit.MILLISECONDS);
                return;
            } catch (TimeoutException waiting) {
                GLFW.glfwPollEvents();
            } catch (InterruptedException interrupted) {
                // Restores the interrupt flag, then records the interruption as a failure so that
                // it is reported like any other.
                Thread.currentThread().interrupt();
                task.cancel(true);
                ResourceLoadingState.failure("Resource download interrupted");
                return;
            } catch (ExecutionException failure) {
                // retry() catches Exception itself, so this is reached only when an Error escapes
                // the worker; its cause is recorded.
                ResourceLoadingState.failure(String.valueOf(failure.getCause()));
                return;
            }
        }
    }
}
