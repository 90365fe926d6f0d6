/*
 * Chooses a local original archive without asking the user, and remembers a manual choice for
 * later. scan() reads every candidate under <game>/thaumcraft with the given mapping and collects
 * unreadable ones as error strings. It then picks the first reference snapshot, else the only
 * usable one, else the one whose path and hash match the stored selection. remember() writes that
 * selection to .thaumcraft-cache/selection.properties so a later scan() can find it.
 */
package vellenix.resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class OriginalResourceSelection {
    private OriginalResourceSelection() {}

    public record Scan(List<OriginalResources.Snapshot> usable, List<String> errors,
                       OriginalResources.Snapshot automatic) {}

    public static Scan scan(Path gameDirectory, Map<String, String> mapping) throws IOException {
        var usable = new ArrayList<OriginalResources.Snapshot>();
        var errors = new ArrayList<String>();
        for (var file : OriginalResources.candidates(gameDirectory.resolve("thaumcraft"))) {
            try {
                usable.add(OriginalResources.read(file, mapping));
            }
            catch (IOException failure) {
                errors.add(file.getFileName() + ": " + failure.getMessage());
            }
        }
        var known = usable.stream().filter(OriginalResources.Snapshot::reference).toList();
        var automatic = known.isEmpty() ? null : known.get(0);
        // With several reference snapshots, a notice is added and the first in candidates() order
        // is still used.
        if (known.size() > 1) {
            errors.add("发现多个相同的原版 JAR，按文件名顺序使用第一份。");
        }
        // Exactly one usable snapshot is taken even when it is not a reference.
        if (automatic == null && usable.size() == 1) {
            automatic = usable.get(0);
        }
        if (automatic == null && !usable.isEmpty()) {
            var remembered = new Properties();
            var settings = settings(gameDirectory);
            if (Files.isRegularFile(settings)) {
                try (var input = Files.newInputStream(settings)) {
                    remembered.load(input);
                }
                catch (IOException ignored) {}
                // Both path and hash must match, so a different file placed at the remembered path
                // is not chosen. An unreadable settings file leaves the properties empty, and
                // automatic stays null for the caller to resolve.
                automatic = usable.stream().filter(candidate -> candidate.file().toString().equals(remembered.getProperty("file"))
                    && candidate.sha256().equals(remembered.getProperty("sha256"))).findFirst().orElse(null);
            }
        }
        return new Scan(List.copyOf(usable), List.copyOf(errors), automatic);
    }

    public static void remember(Path gameDirectory, OriginalResources.Snapshot selected) throws IOException {
        var properties = new Properties();
        properties.setProperty("file", selected.file().toString());
        properties.setProperty("sha256", selected.sha256());
        var file = settings(gameDirectory);
        Files.createDirectories(file.getParent());
        // The file is overwritten, so only the latest selection is kept.
        try (var output = Files.newOutputStream(file)) {
            properties.store(output, "Local original resource selection");
        }
    }

    private static Path settings(Path gameDirectory) {
        return gameDirectory.resolve(".thaumcraft-cache").resolve("selection.properties");
    }
}
