/*
 * Collects the pinned Chinese-language supplements that thaumcraft and mods depending on it
 * declare in data/<modid>/thaumcraft/legacy_localization.json, and turns them into per-mod
 * translation maps. installed() scans the mod list and passes each declaration to decode(), which
 * checks each entry's URL with allowed() and its hash format and copies its key and picture maps.
 * load() then takes those sources and uses a cached .lang file named by its hash, or, when
 * download is true, fetches and verifies a fresh copy. It then copies the legacy values into
 * modern keys. A failure in load() drops only the source it happened in.
 */
package vellenix.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

import vellenix.research.ResearchText;

public final class LegacyOfficialTranslations {
    public static final String PACK_ID = "thaumcraft_original_translations";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * One declared supplement: the declaring mod id, the pinned file URL with its expected hash, a
     * map from modern key to legacy .lang key, and the picture map applied to every copied value.
     */
    public record Source(String owner, URI url, String sha256, Map<String, String> keys, Map<String, String> pictures) {}
    private LegacyOfficialTranslations() {}

    public static List<Source> installed() throws IOException {
        var result = new ArrayList<Source>();
        // A mod is read only if it is thaumcraft itself or lists thaumcraft as a dependency.
        for (var mod : ModList.get().getMods()) if (mod.getModId().equals("thaumcraft") || mod.getDependencies().stream().anyMatch(d -> d.getModId().equals("thaumcraft"))) {
            var path = mod.getOwningFile().getFile().findResource("data", mod.getModId(), "thaumcraft", "legacy_localization.json");
            if (!Files.isRegularFile(path)) continue;
            try (var reader = Files.newBufferedReader(path)) {
                // A malformed JSON file is not caught here, so its exception propagates out of
                // installed() and aborts the whole scan.
                result.addAll(decode(mod.getModId(), JsonParser.parseReader(reader).getAsJsonObject()));
            }
        }
        return List.copyOf(result);
    }

    public static List<Source> decode(String owner, JsonObject json) throws IOException {
        // The owner later becomes a key of the map that load() returns, so it is limited to
        // lowercase letters, digits and underscores.
        if (!owner.matches("[a-z0-9_]+")) throw new IOException("Invalid translation owner");
        // A declaration without the array contributes nothing rather than failing.
        if (!json.has("official_supplements")) return List.of();
        var result = new ArrayList<Source>();
        for (var element : json.getAsJsonArray("official_supplements")) {
            var object = element.getAsJsonObject();
            var url = URI.create(object.get("url").getAsString());
            var hash = object.get("sha256").getAsString();
            // The hash must be exactly 64 lowercase hex characters, and one bad entry rejects the
            // whole declaration, not just that entry.
            if (!allowed(url) || !hash.matches("[0-9a-f]{64}")) throw new IOException("Expected pinned legacy Chinese source and SHA-256");
            var keys = new TreeMap<String, String>();
            object.getAsJsonObject("keys").entrySet().forEach(entry -> keys.put(entry.getKey(), entry.getValue().getAsString()));
            var pictures = new TreeMap<String, String>();
            // The keys object is read unconditionally, while pictures is optional and stays an
            // empty map when absent.
            if (object.has("pictures")) object.getAsJsonObject("pictures").entrySet().forEach(entry -> pictures.put(entry.getKey(), entry.getValue().getAsString()));
            result.add(new Source(owner, url, hash, Map.copyOf(keys), Map.copyOf(pictures)));
        }
        return List.copyOf(result);
    }

    /**
     * Accepts only an https URL on raw.githubusercontent.com with the default port and no user
     * info, query or fragment. Its path must point at a zh_CN.lang under one fixed account, with a
     * 40-hex commit id as the ref, which pins the content to that commit.
     */
    private static boolean allowed(URI url) {
        return "https".equals(url.getScheme())
            && "raw.githubusercontent.com".equals(url.getHost())
            && url.getPort() == -1
            && url.getUserInfo() == null
            && url.getQuery() == null
            && url.getFragment() == null
            && url.getPath().matches("/GTNewHorizons/[A-Za-z0-9_-]+/[0-9a-f]{40}/src/main/resources/assets/[a-z0-9_]+/lang/zh_CN\\.lang");
    }

    /**
     * Returns owner mapped to (modern key mapped to text). Sources with the same owner fill one
     * shared map, and a later source overwrites an earlier one's key.
     */
    public static Map<String, Map<String, String>> load(Path game, List<Source> sources, boolean download) {
        var result = new TreeMap<String, Map<String, String>>();
        for (var source : sources) try {
            var root = game.resolve("resources/thaumcraft-localization/official");
            var file = root.resolve(source.sha256() + ".lang");
            // 8_388_608 bytes is 8 MiB; the size is checked before the whole file is read into
            // memory for hashing.
            var valid = Files.isRegularFile(file) && Files.size(file) <= 8_388_608 && OriginalResources.sha256(Files.readAllBytes(file)).equals(source.sha256());
            if (!valid && download) {
                Files.createDirectories(root);
                // The temporary file sits in the cache directory itself, so the later move stays
                // within one directory.
                var temp = Files.createTempFile(root, ".language-", ".part");
                try {
                    CurseForgeDownload.transfer(source.url(), temp, LegacyOfficialTranslations::allowed, 8_388_608L, 10_000, 30_000);
                    if (!OriginalResources.sha256(Files.readAllBytes(temp)).equals(source.sha256())) throw new IOException("Legacy language checksum mismatch");
                    // REPLACE_EXISTING overwrites a cached file that failed the size or hash
                    // check.
                    Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
                    valid = true;
                } finally {
                    // After a successful move the temporary file no longer exists, so this only
                    // removes leftovers from a failed transfer or a checksum mismatch.
                    Files.deleteIfExists(temp);
                }
            }
            // Without a valid cache and with download false, the source is skipped without a log
            // entry.
            if (!valid) continue;
            var old = LegacyLocalization.parse(Files.readAllBytes(file));
            var target = result.computeIfAbsent(source.owner(), id -> new TreeMap<>());
            source.keys().forEach((modern, legacy) -> {
                var value = old.get(legacy);
                // Missing or blank legacy values leave the modern key absent, so the caller's
                // default text stays in effect.
                if (value != null && !value.isBlank()) target.put(modern, ResearchText.remapPictures(value, source.pictures()));
            });
        } catch (IOException | RuntimeException failure) {
            LOGGER.warn("Legacy Chinese supplement unavailable for {}: {}", source.owner(), failure.toString());
        }
        return result;
    }
}
