/*
 * Finds or downloads the archive behind each Target and hands a verified snapshot to
 * ProcessedOriginalResources.store. obtainMissing() first merges targets that share a processed
 * directory via grouped(). It then scans the game's thaumcraft folder for readable candidates,
 * preferring one whose hash matches, and downloads only when none can be read. A download goes
 * through a Transfer into a temporary file that is deleted in every case. Each group adds at most
 * one Result: a hash-mismatch warning, a failure that names the target's page, or a plain success
 * after a download. A local exact match adds no Result.
 */
package vellenix.resources;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Drives the source-pinned acquisition of original resources. */
public class OriginalResourceDownloads {
    /**
     * mapping goes from output path to path inside the archive. A requiredResources entry ending
     * in / is a directory prefix; any other entry is a single file read under its own name.
     */
    public record Target(String owner, String name, String legacyModId, String sha256, String page,
                         Map<String, String> mapping, boolean baseLanguages, boolean mappedOnly,
                         String minecraftVersion, List<String> downloads, List<String> requiredResources) {
        public Target(String owner, String name, String legacyModId, String sha256, String page,
                      Map<String, String> mapping, boolean baseLanguages, boolean mappedOnly) {
            this(owner, name, legacyModId, sha256, page, mapping, baseLanguages, mappedOnly, "1.7.10");
        }

        public Target(String owner, String name, String legacyModId, String sha256, String page,
                      Map<String, String> mapping, boolean baseLanguages, boolean mappedOnly, String version) {
            // With no explicit lists, the page is the only download URL and the mapping's source
            // paths are the required resources.
            this(owner, name, legacyModId, sha256, page, mapping, baseLanguages, mappedOnly, version, List.of(page),
                List.copyOf(mapping.values()));
        }

        public Target {
            // The copies make the record immutable and reject null elements.
            mapping = Map.copyOf(mapping);
            downloads = List.copyOf(downloads);
            requiredResources = List.copyOf(requiredResources);
            if (!owner.matches("[a-z0-9_-]+")) throw new IllegalArgumentException("Invalid owner");
            ProcessedOriginalResources.directoryName(legacyModId, minecraftVersion);
            for (var path : requiredResources) {
                // A trailing / marks a prefix and is stripped before the path check, and .class
                // files are refused as resources.
                if (!OriginalResources.safePath(path.endsWith("/") ? path.substring(0, path.length() - 1) : path) || path.endsWith(".class")) {
                    throw new IllegalArgumentException("Invalid required resource: " + path);
                }
            }
        }

        /**
         * Builds the full path map for one candidate: the mapping, each plain required path mapped
         * to itself, and every safe non-class file under each prefix. Any IOException here makes
         * obtainMissing pass over this candidate.
         */
        OriginalResources.Snapshot read(Path file) throws IOException {
            var expanded = new TreeMap<String, String>(mapping);
            var prefixes = requiredResources.stream().filter(path -> path.endsWith("/")).toList();
            for (var path : requiredResources) if (!path.endsWith("/")) expanded.put(path, path);
            if (!prefixes.isEmpty()) {
                Set<String> paths;
                // A directory is an earlier processed output that holds only what was extracted
                // for earlier requirements. Its manifest must therefore list every current prefix,
                // or it cannot satisfy them.
                if (Files.isDirectory(file, LinkOption.NOFOLLOW_LINKS)) {
                    paths = ProcessedOriginalResources.read(file, mapping, legacyModId, minecraftVersion, baseLanguages).resources().keySet();
                    var manifest = JsonParser.parseString(Files.readString(file.resolve(".original-resources.json"))).getAsJsonObject();
                    var covered = new HashSet<String>();
                    if (manifest.has("requirements")) manifest.getAsJsonArray("requirements").forEach(item -> covered.add(item.getAsString()));
                    if (!covered.containsAll(prefixes)) throw new IOException("New required resource directory; re-extraction required");
                } else try (var zip = new ZipFile(file.toFile())) {
                    // Anything that is not a directory is opened as a zip, and its directory
                    // entries are dropped so that only files can match a prefix.
                    paths = zip.stream().filter(entry -> !entry.isDirectory()).map(ZipEntry::getName).collect(Collectors.toSet());
                }
                for (var prefix : prefixes) {
                    var selected = paths.stream().filter(path -> path.startsWith(prefix) && OriginalResources.safePath(path) && !path.endsWith(".class")).toList();
                    // For example, the prefix assets/x/sounds/ with no file under it fails the
                    // whole candidate, even though the mapped files are present.
                    if (selected.isEmpty()) throw new IOException("Missing required directory: " + prefix);
                    selected.forEach(path -> expanded.put(path, path));
                }
            }
            return OriginalResources.read(file, expanded, legacyModId, minecraftVersion, baseLanguages);
        }
    }

    public record Result(String owner, Path downloaded, String warning, String failure) {}

    /**
     * The public obtainMissing passes CurseForgeDownload::fetch, while the package-private
     * overload accepts any implementation.
     */
    @FunctionalInterface interface Transfer { void fetch(URI url, Path destination) throws IOException; }

    public static List<Result> obtainMissing(Path game, List<Target> targets, Consumer<String> progress) {
        return obtainMissing(game, targets, progress, CurseForgeDownload::fetch);
    }

    /**
     * Merges targets by processed directory name, keeping first-seen order. For the same key with
     * the same hash and legacy id, the first target's owner, name, page and mapping are kept.
     * Required paths become the union of both required lists and mapping sources, URLs are unioned
     * and baseLanguages is ORed. For example, old required [a.png] with mapping source b.png, plus
     * new required [c/], gives [a.png, b.png, c/]. Any other clash throws, and because grouped()
     * is called outside the per-target try, that exception leaves obtainMissing.
     */
    static List<Target> grouped(List<Target> targets) {
        var grouped = new LinkedHashMap<String, Target>();
        for (var target : targets) {
            var key = ProcessedOriginalResources.directoryName(target.legacyModId(), target.minecraftVersion());
            var old = grouped.get(key);
            if (old == null) grouped.put(key, target);
            else if (old.sha256().equals(target.sha256()) && old.legacyModId().equals(target.legacyModId())) {
                var paths = new LinkedHashSet<String>(old.requiredResources());
                paths.addAll(old.mapping().values());
                paths.addAll(target.requiredResources());
                paths.addAll(target.mapping().values());
                var urls = new LinkedHashSet<String>(old.downloads());
                urls.addAll(target.downloads());
                grouped.put(key, new Target(old.owner(), old.name(), old.legacyModId(), old.sha256(), old.page(),
                    old.mapping(), old.baseLanguages() || target.baseLanguages(), false, old.minecraftVersion(),
                    List.copyOf(urls), List.copyOf(paths)));
            }
            else throw new IllegalArgumentException("Conflicting original versions: " + key);
        }
        return List.copyOf(grouped.values());
    }

    static List<Result> obtainMissing(Path game, List<Target> targets, Consumer<String> progress, Transfer transfer) {
        var results = new ArrayList<Result>();
        for (var target : grouped(targets)) {
            Path temporary = null;
            try {
                var directory = game.resolve("thaumcraft");
                OriginalResources.Snapshot selected = null;
                for (var candidate : OriginalResources.candidates(directory)) {
                    try {
                        var snapshot = target.read(candidate);
                        // The first readable candidate is kept as a fallback, and a candidate with
                        // the matching hash replaces it and ends the search. For example, A with
                        // another hash and then a matching B selects B.
                        if (selected == null || snapshot.sha256().equals(target.sha256())) selected = snapshot;
                        if (snapshot.sha256().equals(target.sha256())) break;
                    } catch (IOException ignored) {}
                }
                if (selected != null) {
                    var prepared = selected.file();
                    // A processed directory is used as it is; an archive is stored first.
                    if (!Files.isDirectory(prepared)) prepared = ProcessedOriginalResources.store(game, target, selected);
                    // A mismatched local archive is still used but reported as a warning, while an
                    // exact match produces no Result.
                    if (!selected.sha256().equals(target.sha256())) results.add(new Result(target.owner(), prepared,
                        "SHA-256 differs from reference: " + selected.sha256(), ""));
                    continue;
                }

                progress.accept("Downloading legacy resources: " + target.name());
                // createTempFile needs the thaumcraft folder to exist, and if it does not, the
                // IOException turns into this target's failure Result.
                temporary = Files.createTempFile(directory, ".tc4-download-", ".part");
                var failures = new ArrayList<String>();
                // URLs are tried in the order attempts() gives, reusing one temporary file, and
                // the first one whose content reads and matches the hash wins.
                for (var url : CurseForgeDownload.attempts(target.downloads())) try {
                    transfer.fetch(url, temporary);
                    var snapshot = target.read(temporary);
                    if (!snapshot.sha256().equals(target.sha256())) throw new IOException("Downloaded SHA-256 does not match declared source");
                    selected = snapshot;
                    break;
                } catch (IOException | RuntimeException failure) {
                    failures.add(url + ": " + failure.getMessage());
                    // Progress shows only the host, and the full message is kept for the failure
                    // text.
                    progress.accept("Original resource source failed: " + url.getHost());
                }
                if (selected == null) throw new IOException(String.join("\n", failures));

                var prepared = ProcessedOriginalResources.store(game, target, selected);
                results.add(new Result(target.owner(), prepared, "", ""));
            } catch (IOException | RuntimeException failure) {
                // The failure text ends with the target's page on its own line.
                results.add(new Result(target.owner(), null, "", target.name() + ": " + failure.getMessage() + "\n" + target.page()));
            } finally {
                // Errors while deleting are ignored so they cannot replace the Result already
                // recorded.
                if (temporary != null) try { Files.deleteIfExists(temporary); } catch (IOException ignored) {}
            }
        }
        return List.copyOf(results);
    }
}
