/*
 * Turns 1.7.10 Chinese .lang files into modern per-mod JSON language files and writes them out as
 * a resource-pack directory. installed() gathers declarations from every loaded mod that is
 * thaumcraft or depends on it, and decode() validates each into Mapping records. convert() reads
 * the mapped .lang files out of downloaded archives and moves values from legacy keys to modern
 * ones. prepare() writes the result into a directory named by the SHA-256 of the content. The
 * Prepared record it returns is what the loader wraps as a pack, and unchanged content maps to the
 * same directory, which the loader uses to decide whether a reload is needed.
 */
package vellenix.resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

import vellenix.data.LegacyLanguageTranslations;
import vellenix.research.ResearchText;

/** Optional legacy-translation compatibility layer; never required for mod startup. */
public class LegacyLocalization {
    public static final String PACK_ID = "thaumcraft_legacy_translations";
    /**
     * An 8 MiB limit per extracted language file, enforced against both the zip header size and
     * the bytes actually read.
     */
    private static final int MAX_LANGUAGE_BYTES = 8 * 1024 * 1024;
    /** Immutable data consumed from {@code data/<mod>/thaumcraft/legacy_localization.json}. */
    public record Mapping(String owner, String source, Map<String, String> keys, Map<String, String> pictures) {
        /**
         * Map.copyOf makes both maps immutable but drops the sorted order of decode()'s TreeMaps,
         * so iteration order in convert() is unspecified.
         */
        public Mapping { keys = Map.copyOf(keys); pictures = Map.copyOf(pictures); }
    }
    /** Generated pack directory, the files it may serve, and the number of translated entries. */
    public record Prepared(Path directory, Set<String> allowed, int entries) {}

    private LegacyLocalization() {}

    public static List<Mapping> installed() throws IOException {
        var result = new ArrayList<Mapping>();
        for (IModInfo mod : ModList.get().getMods()) {
            // A mod counts if it is thaumcraft itself or declares a dependency on it; any other
            // mod is skipped without reading files.
            if (!mod.getModId().equals("thaumcraft")
                    && mod.getDependencies().stream().noneMatch(dep -> dep.getModId().equals("thaumcraft"))) continue;
            Path path = mod.getOwningFile().getFile().findResource("data", mod.getModId(),
                    "thaumcraft", "legacy_localization.json");
            // A qualifying mod without a declaration file contributes nothing.
            if (!Files.isRegularFile(path)) continue;
            try (BufferedReader reader = Files.newBufferedReader(path)) { result.addAll(decode(mod.getModId(), JsonParser.parseReader(reader).getAsJsonObject())); }
            catch (RuntimeException error) { throw new IOException("Invalid legacy localization declaration: " + path, error); }
        }
        // Sorting by owner, then source, makes the mapping order independent of mod load order,
        // and with it which mapping reaches a shared key last in convert().
        result.sort(Comparator.comparing(Mapping::owner).thenComparing(Mapping::source));
        return List.copyOf(result);
    }

    public static List<Mapping> decode(String owner, JsonObject json) throws IOException {
        // owner later becomes a path segment under assets/, hence the strict lowercase pattern;
        // format must be 1 and the version 1.7.10.
        if (!owner.matches("[a-z0-9_]+") || json.get("format").getAsInt() != 1
                || !json.get("minecraft_version").getAsString().equals("1.7.10")) throw new IOException("Unsupported legacy localization declaration for " + owner);
        var result = new ArrayList<Mapping>();
        for (var element : json.getAsJsonArray("sources")) {
            JsonObject source = element.getAsJsonObject();
            String path = source.get("path").getAsString();
            // Accepts paths such as assets/foo/lang/zh_CN.lang or zh_cn.lang, and mixed casing
            // like zh_Cn passes too.
            if (!path.matches("assets/[a-z0-9_]+/lang/zh_[cC][nN]\\.lang"))
                throw new IOException("Only an explicit 1.7.10 Chinese language file is allowed: " + path);
            var keys = new TreeMap<String, String>();
            source.getAsJsonObject("keys").entrySet().forEach(e -> keys.put(e.getKey(), e.getValue().getAsString()));
            // The map runs from modern key to legacy key, and a blank on either side rejects the
            // whole declaration.
            if (keys.keySet().stream().anyMatch(String::isBlank) || keys.values().stream().anyMatch(String::isBlank))
                throw new IOException("Empty legacy translation key");
            var pictures = new TreeMap<String, String>();
            // pictures is optional; convert() passes it to ResearchText.remapPictures for every
            // mapped value.
            if (source.has("pictures")) source.getAsJsonObject("pictures").entrySet().forEach(e -> pictures.put(e.getKey(), e.getValue().getAsString()));
            result.add(new Mapping(owner, path, keys, pictures));
        }
        return List.copyOf(result);
    }

    /**
     * Reads the key=value .lang format. Every U+FEFF is removed, not only a leading one. Lines
     * without '=', lines starting with '=', and lines whose first non-space character is '#' are
     * skipped. Key and value are trimmed, so 'a = b = c' gives key a and value 'b = c', and a
     * later duplicate key overwrites an earlier one.
     */
    public static Map<String, String> parse(byte[] bytes) {
        var result = new LinkedHashMap<String, String>();
        new String(bytes, StandardCharsets.UTF_8).replace("\ufeff", "").lines().forEach(line -> {
            int equals = line.indexOf('=');
            if (equals > 0 && !line.stripLeading().startsWith("#")) result.put(line.substring(0, equals).strip(), line.substring(equals + 1).strip());
        });
        return result;
    }

    public static Map<String, Map<String, String>> convert(List<Path> archives, List<Mapping> mappings) throws IOException {
        // result is keyed by owner, and seen holds owner/source pairs already read, so the first
        // archive in the list containing a source supplies it and later archives are ignored for
        // that source.
        var result = new TreeMap<String, Map<String, String>>(); var seen = new HashSet<String>();
        for (Path archive : archives) try (var zip = new ZipFile(archive.toFile())) {
            for (var mapping : mappings) {
                // Lowercasing the source makes zh_CN and zh_cn for the same owner one identity.
                String identity = mapping.owner() + "/" + mapping.source().toLowerCase(Locale.ROOT);
                if (seen.contains(identity)) continue;
                ZipEntry entry = zip.getEntry(mapping.source());
                // Accept an occasional casing mismatch only after the exact documented path misses.
                if (entry == null) entry = zip.getEntry(mapping.source().replace("zh_CN.lang", "zh_cn.lang"));
                if (entry == null) entry = zip.getEntry(mapping.source().replace("zh_cn.lang", "zh_CN.lang"));
                // A source absent from this archive is not an error, since a later archive may
                // supply it.
                if (entry == null || entry.isDirectory()) continue;
                // The header size can be -1 when unknown, so the bounded read below repeats the
                // check.
                seen.add(identity); if (entry.getSize() > MAX_LANGUAGE_BYTES) throw new IOException("Oversized legacy language");
                // Reading one byte past the limit tells a file of exactly 8 MiB apart from an
                // oversized one.
                byte[] bytes; try (var input = zip.getInputStream(entry)) { bytes = input.readNBytes(MAX_LANGUAGE_BYTES + 1); }
                if (bytes.length > MAX_LANGUAGE_BYTES) throw new IOException("Oversized legacy language");
                // Mappings with the same owner share one target map, so a later mapping overwrites
                // keys set by an earlier one.
                var old = parse(bytes); var target = result.computeIfAbsent(mapping.owner(), key -> new TreeMap<>());
                // Thaumcraft's own legacy language file is passed in full through the legacy key table.
                if (mapping.owner().equals("thaumcraft")) LegacyLanguageTranslations.append(
                        old.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).toList(), true, target::put);
                // Each modern key takes the value of its legacy key, with picture references
                // rewritten; missing or blank legacy values are skipped. These puts follow the
                // full thaumcraft pass, so an explicit mapping overrides what append produced for
                // the same key.
                mapping.keys().forEach((modern, legacy) -> { String value = old.get(legacy);
                    if (value != null && !value.isBlank()) target.put(modern, ResearchText.remapPictures(value, mapping.pictures())); });
            }
        }
        return result;
    }

    public static Prepared prepare(Path game, List<Path> archives, List<Mapping> mappings) throws IOException {
        // Converts, then writes the result with the overload below.
        return prepare(game, convert(archives, mappings));
    }

    public static Prepared prepare(Path game, Map<String, Map<String, String>> converted) throws IOException {
        // With HTML escaping off, characters such as < and = stay literal in the JSON, and the
        // hash below covers exactly this serialization.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String content = gson.toJson(converted);
        // The directory name is the SHA-256 of the whole converted map, so identical content
        // reuses one directory and any change yields a new one; nothing here removes older
        // directories.
        Path root = game.resolve(".thaumcraft-cache/legacy-localization-" + OriginalResources.sha256(content.getBytes(StandardCharsets.UTF_8)));
        var output = new TreeMap<String, String>(); int entries = 0;
        // Owners with no entries get no file; entries sums strings across owners, so owners with
        // 40 and 3 keys give 43.
        for (var owner : converted.entrySet()) if (!owner.getValue().isEmpty()) { output.put("assets/" + owner.getKey() + "/lang/zh_cn.json", gson.toJson(owner.getValue())); entries += owner.getValue().size(); }
        output.put("pack.mcmeta", "{\"pack\":{\"pack_format\":15,\"description\":\"Thaumcraft 1.7.10 Chinese fallback (CFPA)\"}}");
        for (var entry : output.entrySet()) {
            Path file = root.resolve(entry.getKey());
            // A file whose content already matches is left untouched, so repeating prepare with
            // the same content writes nothing.
            if (Files.isRegularFile(file) && Files.readString(file).equals(entry.getValue())) continue;
            // Writing a temp file beside the target and then moving it means the target never
            // holds half-written content.
            Files.createDirectories(file.getParent()); Path temp = Files.createTempFile(file.getParent(), ".translation-", ".tmp");
            try { Files.writeString(temp, entry.getValue()); Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING); } finally { Files.deleteIfExists(temp); }
        }
        // allowed lists exactly the paths written here, including pack.mcmeta.
        return new Prepared(root, Set.copyOf(output.keySet()), entries);
    }
}
