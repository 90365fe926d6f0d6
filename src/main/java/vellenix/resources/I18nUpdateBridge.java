/*
 * Reflectively locates I18nUpdateMod's config class, through the normal class loader or by walking
 * module layers, and uses its asset lookup and download methods to fetch 1.7.10 Forge translation
 * archives into a cache directory under the game directory. update() downloads or reuses each
 * archive and checks it against an upstream MD5 and for a pack.mcmeta entry. It then records name,
 * URL, version, MD5 and SHA-256 in downloaded.json. cached() later reads that index without any
 * download and re-checks each archive against its stored SHA-256, so a damaged cache surfaces as
 * an IOException. The constructor resolves every needed method up front, so a bridge exists only
 * when all of them are present.
 */
package vellenix.resources;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.zip.ZipFile;

import org.slf4j.Logger;

/** Optional reflective bridge so I18nUpdateMod classes are only touched when that mod is present. */
public class I18nUpdateBridge {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The I18nConfig class found by find(); update() invokes its static getAssetDetail afresh on
     * each call.
     */
    private final Class<?> config;
    private final Method download, getString;

    private I18nUpdateBridge(Class<?> config) throws ReflectiveOperationException {
        this.config = config;
        // Loads AssetUtil through the config class's own loader without initializing it, so both
        // classes come from the same copy of the mod; a missing class or method throws and no
        // bridge is built.
        Class<?> assets = Class.forName("i18nupdatemod.util.AssetUtil", false, config.getClassLoader());
        download = assets.getMethod("download", String.class, Path.class);
        getString = assets.getMethod("getString", String.class);
        // Called only to prove getAssetDetail exists; update() looks it up again when it invokes
        // it.
        config.getMethod("getAssetDetail", String.class, String.class);
    }

    /**
     * Plain Class.forName is tried first; only a ClassNotFoundException starts the layer search,
     * and other reflective failures propagate to the caller.
     */
    public static Optional<I18nUpdateBridge> find() throws ReflectiveOperationException {
        try { return Optional.of(new I18nUpdateBridge(Class.forName("i18nupdatemod.core.I18nConfig"))); }
        catch (ClassNotFoundException launcher) {
            // Runtime containers may isolate optional mods in JPMS layers instead of the transforming loader.
            var pending = new ArrayDeque<ModuleLayer>();
            var visited = new HashSet<ModuleLayer>();
            // The layer is null when this class sits in an unnamed module, and then only the boot
            // layer and its parents are searched.
            var callerLayer = I18nUpdateBridge.class.getModule().getLayer();
            if (callerLayer != null) pending.add(callerLayer);
            pending.add(ModuleLayer.boot());
            while (!pending.isEmpty()) {
                var layer = pending.removeFirst();
                // Layers can share parents, so visited stops a common ancestor from being scanned
                // twice.
                if (!visited.add(layer)) continue;
                for (var module : layer.modules()) {
                    if (!module.getPackages().contains("i18nupdatemod.core")) continue;
                    // This Class.forName overload returns null instead of throwing when the module
                    // lacks the class, so the search simply continues.
                    Class<?> discovered = Class.forName(module, "i18nupdatemod.core.I18nConfig");
                    if (discovered != null) return Optional.of(new I18nUpdateBridge(discovered));
                }
                pending.addAll(layer.parents());
            }
            // Empty means the mod was not found anywhere; the loader then offers no fallback pack.
            return Optional.empty();
        }
    }

    /**
     * For a game directory /g this gives /g/resources/thaumcraft-i18n/1.7.10, the root shared by
     * cached() and update().
     */
    public static Path cache(Path game) { return game.resolve("resources/thaumcraft-i18n/1.7.10"); }

    private static final String INDEX = "downloaded.json";
    /**
     * A 128 MiB ceiling applied before any archive is read fully into memory for hashing.
     */
    private static final long MAX_ARCHIVE = 128L * 1024 * 1024;

    public static List<Path> cached(Path game) throws IOException {
        Path root = cache(game), index = root.resolve(INDEX);
        // With no index yet the result is an empty list, not an error, which the loader reads as
        // nothing cached.
        if (!Files.isRegularFile(index)) return List.of();
        // Gson reports missing fields or wrong JSON types as RuntimeExceptions, which the catch
        // below rewraps as IOException.
        try {
            var json = JsonParser.parseString(Files.readString(index)).getAsJsonObject();
            // An index written for another version is ignored rather than rejected.
            if (!json.get("minecraft_version").getAsString().equals("1.7.10")) return List.of();
            var result = new ArrayList<Path>();
            for (var e : json.getAsJsonArray("downloads")) {
                var entry = e.getAsJsonObject();
                // child() refuses names containing separators or other characters, so an edited
                // index cannot point outside the cache root.
                Path file = child(root, entry.get("file").getAsString());
                validateZip(file);
                // One mismatch fails the whole read instead of dropping that archive, so callers
                // get either every listed archive or an exception.
                if (!OriginalResources.sha256(Files.readAllBytes(file)).equals(entry.get("sha256").getAsString()))
                    throw new IOException("Damaged cached legacy translation archive");
                result.add(file);
            }
            return List.copyOf(result);
        } catch (RuntimeException error) { throw new IOException("Invalid legacy localization cache index", error); }
    }

    /**
     * Blocks on network transfers and retry sleeps, so the loader calls it from its worker thread.
     * downloaded.json is replaced only after every archive succeeds, so a failure partway leaves
     * the previous index in place.
     */
    public List<Path> update(Path game) throws Exception {
        Path root = cache(game); Files.createDirectories(root);
        Object detail = config.getMethod("getAssetDetail", String.class, String.class).invoke(null, "1.7.10", "Forge");
        // downloads is read as a public field of whatever object the mod returns, so its elements
        // are likewise accessed only by reflection.
        @SuppressWarnings("unchecked") List<Object> downloads = (List<Object>) detail.getClass().getField("downloads").get(detail);
        if (downloads.isEmpty()) throw new IOException("I18nUpdateMod returned no 1.7.10 downloads");
        var index = new JsonObject(); index.addProperty("minecraft_version", "1.7.10");
        var entries = new JsonArray(); var files = new ArrayList<Path>();
        for (Object d : downloads) {
            Class<?> c = d.getClass(); String name = (String) c.getField("fileName").get(d);
            String url = (String) c.getField("fileUrl").get(d), md5Url = (String) c.getField("md5Url").get(d);
            String version = (String) c.getField("targetVersion").get(d); Path file = child(root, name);
            // The checksum text is trimmed and lowercased and must then be exactly 32 hex digits,
            // or the whole update aborts.
            String md5 = ((String) invokeDownload(getString, md5Url)).strip().toLowerCase(Locale.ROOT);
            if (!md5.matches("[0-9a-f]{32}")) throw new IOException("Invalid I18nUpdateMod download checksum");
            // An existing archive is reused only when it is a regular file within the size cap
            // whose MD5 already matches; otherwise it is fetched again.
            if (!Files.isRegularFile(file) || Files.size(file) > MAX_ARCHIVE || !md5(file).equals(md5)) {
                // Downloading into a temp file in the same directory keeps a bad or partial
                // transfer from replacing a good archive and keeps the move on one filesystem.
                Path temp = Files.createTempFile(root, ".download-", ".part");
                try {
                    invokeDownload(download, url, temp);
                    validateZip(temp);
                    if (!md5(temp).equals(md5)) throw new IOException("Legacy translation download checksum mismatch");
                    // After a successful move the finally block finds nothing to delete; on any
                    // failure it removes the partial file.
                    Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
                } finally { Files.deleteIfExists(temp); }
            }
            // Also covers reused archives, whose skip branch checked size and MD5 but not the
            // pack.mcmeta entry.
            validateZip(file);
            var entry = new JsonObject(); entry.addProperty("file", name); entry.addProperty("url", url);
            entry.addProperty("upstream_version", version); entry.addProperty("md5", md5);
            // SHA-256 is stored alongside MD5 because cached() verifies only this field.
            entry.addProperty("sha256", OriginalResources.sha256(Files.readAllBytes(file))); entries.add(entry);
            files.add(file);
        }
        // The index goes to a temp file that is then moved over downloaded.json, so a reader finds
        // either the old or the new complete index.
        index.add("downloads", entries); Path tmp = Files.createTempFile(root, ".index-", ".tmp");
        try { Files.writeString(tmp, new GsonBuilder().setPrettyPrinting().create().toJson(index)); Files.move(tmp, root.resolve(INDEX), StandardCopyOption.REPLACE_EXISTING); }
        finally { Files.deleteIfExists(tmp); }
        return List.copyOf(files);
    }

    // Reflection wraps the real failure; calls whose cause is an I/O error are retried up to three attempts.
    static Object invokeDownload(Method method, Object... arguments) throws Exception {
        // Only an InvocationTargetException caused by an IOException is retried; the waits are 750
        // ms after attempt 1 and 1500 ms after attempt 2, and the third failure is rethrown still
        // wrapped.
        for (int attempt = 1; ; ++attempt) try { return method.invoke(null, arguments); } catch (InvocationTargetException failure) {
            if (!(failure.getCause() instanceof IOException) || attempt >= 3) throw failure;
            LOGGER.warn("I18nUpdateMod transport failed (attempt {}/3); retrying: {}", attempt, failure.getCause().toString());
            Thread.sleep(attempt * 750L);
        }
    }

    private static Path child(Path root, String name) throws IOException {
        // Only letters, digits, dot, underscore and hyphen before .zip are accepted, so no slash
        // or backslash can appear and the result stays a direct child of root.
        if (!name.matches("[A-Za-z0-9._-]+\\.zip")) throw new IOException("Invalid legacy archive filename");
        return root.resolve(name);
    }
    private static void validateZip(Path file) throws IOException {
        if (!Files.isRegularFile(file) || Files.size(file) > MAX_ARCHIVE) throw new IOException("Invalid legacy translation archive");
        // Opening with ZipFile also throws on a file that is not a zip, so this checks the format
        // as well as the required pack.mcmeta entry.
        try (var zip = new ZipFile(file.toFile())) {
            if (zip.getEntry("pack.mcmeta") == null) throw new IOException("Legacy translation pack metadata missing");
        }
    }
    /**
     * Reads the whole file into memory, and each caller applies the size cap first; HexFormat.of()
     * yields lowercase hex, matching the normalized upstream checksum.
     */
    private static String md5(Path file) throws Exception { return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file))); }
}
