// Host stand-in: does for this mod what Forge's data run does (load, GatherDataEvent, every registered provider), no more.
package vellenix.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DataGenerationRun {
    static { // the run's log: info and up, on standard output (also under `mvn -q`)
        // Set before the first getLogger call below, because the simple logger reads these
        // properties once, when it starts.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
    }
    private static final Logger LOGGER = LoggerFactory.getLogger("DataGenerationRun");

    private DataGenerationRun() {}

    /** Writes what every provider of the mod gives into the folder named as the argument (default `target/generated`). */
    public static void main(String[] args) throws Exception {
        // The default folder is relative to the working directory. The count of skipped providers
        // is only logged and never changes the exit status.
        int failed = run(Path.of(args.length > 0 ? args[0] : "target/generated"));
        LOGGER.info("Data run done; {} providers skipped", failed);
    }

    /**
     * Loads the mod as the start does, posts GatherDataEvent (server and client) with a generator on the output folder and
     * runs every registered provider in turn; a provider that fails is reported and skipped. Returns how many were skipped.
     */
    public static int run(Path output) throws Exception {
        FMLJavaModLoadingContext context = DedicatedServerStart.load();
        DataGenerator generator = new DataGenerator(output);
        // Every registry key gets an empty result, so a provider that needs registry contents
        // finds none.
        HolderLookup.Provider lookup = new HolderLookup.Provider() {
            @Override public <T> Optional<HolderLookup.RegistryLookup<T>> m_254861_(net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<? extends T>> key) { return Optional.empty(); }
        };
        context.getModEventBus().post(new GatherDataEvent(generator, new ExistingFileHelper(), CompletableFuture.completedFuture(lookup), true, true));
        // Every file is written whatever its hash, so nothing is skipped as unchanged. Parent
        // folders are created first.
        CachedOutput files = (path, data, hash) -> {
            Files.createDirectories(path.getParent());
            Files.write(path, data);
        };
        int failed = 0;
        for (Map.Entry<String, DataProvider> provider : generator.getProvidersView().entrySet()) {
            try {
                provider.getValue().m_213708_(files).join();
                LOGGER.info("{} written", provider.getKey());
            } catch (RuntimeException | Error failure) {
                failed++;
                // A failure inside join comes wrapped, so its cause is logged when there is one.
                LOGGER.warn("{} skipped: {}", provider.getKey(), String.valueOf(failure.getCause() != null ? failure.getCause() : failure));
            }
        }
        return failed;
    }
}
