/*
 * Writes a snapshot's assets into a processed directory with a JSON manifest and reads such
 * directories back as snapshots. store stages files and a manifest holding identity, source hash,
 * requirements and per-file SHA-256 values, validates the staged copy through the target, then
 * swaps it into place, keeping the old copy until the move succeeds. read rejects linked paths,
 * checks the manifest identity, size limits and every file hash, then requires the mapped paths.
 * The returned Snapshot carries the source hash, so Snapshot.reference behaves the same for both
 * source kinds.
 */
package vellenix.resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Stream;

public final class ProcessedOriginalResources {
    /**
     * The leading dot hides the manifest itself, while candidates looks for this exact file name
     * to recognize processed directories.
     */
    public static final String MANIFEST = ".original-resources.json";
    private static final int MAX_FILE = 32 * 1024 * 1024;
    private static final long MAX_TOTAL = 256L * 1024L * 1024L;

    /** Validates the identity before it becomes a directory name. */
    public static String directoryName(String modId, String minecraftVersion) {
        // For example, ("ModA", "1.7.10") becomes "moda_1_7_10", while separators or dots in the
        // id, or a version like "1.7a", throw, so the name stays a single safe segment.
        if (!modId.matches("[A-Za-z0-9_-]+") || !minecraftVersion.matches("[0-9]+(?:\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid original resource identity");
        }
        return modId.toLowerCase(Locale.ROOT) + "_" + minecraftVersion.replace('.', '_');
    }

    public static OriginalResources.Snapshot read(Path directory, Map<String, String> mapping,
                                                  String modId, String version,
                                                  boolean baseLanguage) throws IOException {
        // Gson failures such as a missing member (NullPointerException) or a wrong JSON type
        // become an IOException naming the directory.
        try {
            checked(directory, directory.resolve(MANIFEST));
            // Caps the manifest at 4 MiB before it is parsed.
            if (Files.size(directory.resolve(MANIFEST)) > 4L * 1024L * 1024L) {
                throw new IOException("Oversized resource manifest");
            }
            JsonObject manifest = JsonParser.parseString(
                    Files.readString(directory.resolve(MANIFEST))).getAsJsonObject();
            // Format must be 1, and identity must match exactly, case included, unlike the
            // lowercased directory name.
            if (manifest.get("format").getAsInt() != 1
                    || !manifest.get("modid").getAsString().equals(modId)
                    || !manifest.get("minecraft_version").getAsString().equals(version)) {
                throw new IOException("Different original resource identity");
            }
            String sourceHash = manifest.get("source_sha256").getAsString();
            // Must look like sha256 output, so a later reference comparison is meaningful.
            if (!sourceHash.matches("[0-9a-f]{64}")) {
                throw new IOException("Invalid original source hash");
            }
            JsonObject entries = manifest.getAsJsonObject("files");
            if (entries.size() > 30000) throw new IOException("Too many processed resources");
            TreeMap<String, byte[]> found = new TreeMap<>();
            long total = 0;
            for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
                String path = entry.getKey();
                // Class files are rejected because store never writes them.
                if (!OriginalResources.safePath(path) || path.endsWith(".class")) {
                    throw new IOException("Invalid processed path: " + path);
                }
                Path file = directory.resolve(path);
                checked(directory, file);
                // The size is checked from file metadata first; readNBytes(MAX_FILE + 1) then
                // catches a file that grew in between.
                long size = Files.size(file);
                total += size;
                if (size > MAX_FILE || total > MAX_TOTAL) {
                    throw new IOException("Processed resource size limit exceeded");
                }
                byte[] bytes;
                try (InputStream input = Files.newInputStream(file)) {
                    bytes = input.readNBytes(MAX_FILE + 1);
                }
                // Each file's bytes must hash to the manifest value, so edited or truncated files
                // fail.
                if (bytes.length > MAX_FILE
                        || !OriginalResources.sha256(bytes).equals(entry.getValue().getAsString())) {
                    throw new IOException("Damaged resource: " + path);
                }
                found.put(path, bytes);
            }
            // Only the mapped paths and optional base language files are required; extra files
            // such as .mcmeta sidecars are allowed.
            Set<String> wanted = new HashSet<>(mapping.values());
            if (baseLanguage) {
                wanted.add("assets/thaumcraft/lang/en_US.lang");
                wanted.add("assets/thaumcraft/lang/zh_CN.lang");
            }
            for (String path : wanted) {
                if (!found.containsKey(path)) {
                    throw new IOException("Missing required resource: " + path);
                }
            }
            return new OriginalResources.Snapshot(directory.toAbsolutePath().normalize(),
                    sourceHash, Collections.unmodifiableMap(found));
        } catch (IllegalStateException | IllegalArgumentException | NullPointerException
                | JsonParseException | UnsupportedOperationException | ClassCastException failure) {
            throw new IOException("Invalid processed resource manifest: " + directory, failure);
        }
    }

    private static void checked(Path root, Path file) throws IOException {
        // The root must be a real directory, not a link.
        if (!Files.isDirectory(root, LinkOption.NOFOLLOW_LINKS) || Files.isSymbolicLink(root)) {
            throw new IOException("Invalid processed directory");
        }
        // Walks from the file up to the root by Path equality, failing on any symbolic link.
        // Reaching null means the file is not under the root, so callers must build paths by
        // resolving against the same root.
        for (Path cursor = file; !cursor.equals(root); cursor = cursor.getParent()) {
            if (cursor == null || Files.isSymbolicLink(cursor)) {
                throw new IOException("Linked processed resource");
            }
        }
        if (!Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("Missing processed resource: " + file);
        }
    }

    public static Path store(Path game, OriginalResourceDownloads.Target target,
                             OriginalResources.Snapshot source) throws IOException {
        // All stores and staging directories live in one root, so moves stay on one file system.
        Path root = game.resolve("thaumcraft").toAbsolutePath().normalize();
        Files.createDirectories(root);
        Path destination = root.resolve(directoryName(target.legacyModId(), target.minecraftVersion()));
        // The dot prefix keeps half-written staging directories out of candidates.
        Path staging = Files.createTempDirectory(root, ".extract-");
        Path previous = null;
        try {
            JsonObject manifest = new JsonObject();
            manifest.addProperty("format", 1);
            manifest.addProperty("modid", target.legacyModId());
            manifest.addProperty("minecraft_version", target.minecraftVersion());
            manifest.addProperty("source_sha256", source.sha256());
            JsonObject hashes = new JsonObject();
            // A sorted copy makes both the written files and the hash list deterministic.
            for (Map.Entry<String, byte[]> entry :
                    new TreeMap<>(source.resources()).entrySet()) {
                // Metadata and class files used only for identification are not kept.
                if (!OriginalResources.safePath(entry.getKey())
                        || entry.getKey().endsWith(".class")) {
                    continue;
                }
                Path file = staging.resolve(entry.getKey());
                Files.createDirectories(file.getParent());
                Files.write(file, entry.getValue());
                hashes.addProperty(entry.getKey(), OriginalResources.sha256(entry.getValue()));
            }
            // The requirements list combines the target's required resources with its mapped
            // paths, sorted.
            TreeSet<String> selectors = new TreeSet<>(target.requiredResources());
            selectors.addAll(target.mapping().values());
            manifest.add("requirements", new Gson().toJsonTree(selectors));
            manifest.add("files", hashes);
            Files.writeString(staging.resolve(MANIFEST), new GsonBuilder().setPrettyPrinting().create()
                    .toJson(manifest), StandardCharsets.UTF_8);
            // The staged copy is validated through the target's own read before the destination is
            // touched; a failure leaves it unchanged and the finally block removes staging.
            target.read(staging);
            if (Files.exists(destination, LinkOption.NOFOLLOW_LINKS)) {
                if (Files.isSymbolicLink(destination) || !Files.isDirectory(destination, LinkOption.NOFOLLOW_LINKS)) {
                    throw new IOException("Invalid destination: " + destination);
                }
                // The old copy is moved to a dot-named sibling rather than deleted, so it can be
                // restored.
                previous = root.resolve(".previous-" + UUID.randomUUID());
                Files.move(destination, previous);
            }
            try {
                try {
                    Files.move(staging, destination, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException unsupported) {
                    Files.move(staging, destination);
                }
            } catch (IOException failure) {
                // Restores the old copy only if nothing reached the destination, then rethrows the
                // move failure.
                if (previous != null && !Files.exists(destination)) Files.move(previous, destination);
                throw failure;
            }
            // The old copy is deleted only after the new directory is in place.
            if (previous != null) deleteTree(previous);
            Path original = source.file().toAbsolutePath().normalize();
            // The source JAR is deleted only when it sits directly in the root, is a regular .jar
            // within the size cap, and its current bytes still hash to the snapshot hash; a file
            // replaced since reading is kept.
            if (original.getParent().equals(root) && Files.isRegularFile(original, LinkOption.NOFOLLOW_LINKS)
                    && original.toString().toLowerCase(Locale.ROOT).endsWith(".jar")
                    && Files.size(original) <= OriginalResources.MAX_JAR_BYTES
                    && OriginalResources.sha256(Files.readAllBytes(original)).equals(source.sha256())) {
                Files.delete(original);
            }
            return destination;
        } finally {
            // After success staging has been moved away, so this only cleans up failed runs.
            if (Files.exists(staging, LinkOption.NOFOLLOW_LINKS)) deleteTree(staging);
        }
    }

    private static void deleteTree(Path directory) throws IOException {
        try (Stream<Path> paths = Files.walk(directory)) {
            // Reverse order puts children before their parents, so every directory is already
            // empty when it is deleted.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(path);
            }
        }
    }

    private ProcessedOriginalResources() {}
}
