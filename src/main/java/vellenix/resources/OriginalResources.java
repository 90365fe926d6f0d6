/*
 * Collects asset files from either a JAR archive or a processed directory and checks that they
 * belong to the expected mod and game version. candidates lists possible sources, mappings loads
 * the classpath table whose values are the archive paths to pull, and every public read overload
 * funnels into the private read. That method hands directories to ProcessedOriginalResources. For
 * archives it checks required entries against the ZIP index, then streams the whole archive from
 * memory while enforcing count and size limits, and finally verifies identity from mcmod.info or a
 * class annotation. The returned Snapshot pairs the normalized path with the archive's hex SHA-256
 * and an unmodifiable path-to-bytes map.
 */
package vellenix.resources;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public class OriginalResources {
    /**
     * Snapshot.reference compares against this; for directory sources the compared hash is the
     * manifest's source_sha256, not a hash of the directory.
     */
    public static final String REFERENCE_SHA256 =
            "3dba9786966974701578a658d1bb369bf35bdf5f363079f5ac9c4910a39113be";
    /**
     * 128 MiB is 134,217,728 bytes; store also uses it as the size bound before re-hashing a
     * source JAR.
     */
    public static final long MAX_JAR_BYTES = 128L * 1024L * 1024L;
    /**
     * Per-entry cap applied only when metadata is required; readMappedAssets paths use 16 MiB
     * instead.
     */
    private static final int MAX_ENTRY_BYTES = 32 * 1024 * 1024;
    /**
     * Cumulative cap on decompressed bytes, counting discarded entries as well as kept ones.
     */
    private static final long MAX_RESOURCE_BYTES = 256L * 1024L * 1024L;

    private OriginalResources() {}

    public record Snapshot(Path file, String sha256, Map<String, byte[]> resources) {
        public boolean reference() { return REFERENCE_SHA256.equals(sha256); }
    }

    /**
     * Because && binds tighter than ||, a path passes as either a regular file ending in .jar
     * (case-insensitive) or a non-dot directory containing a regular manifest file. NOFOLLOW_LINKS
     * excludes symbolic links of both kinds, and the result is sorted by file name.
     */
    public static List<Path> candidates(Path directory) throws IOException {
        Files.createDirectories(directory);
        try (Stream<Path> files = Files.list(directory)) {
            return files.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)
                            && path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".jar")
                            || Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)
                            && !path.getFileName().toString().startsWith(".")
                            && Files.isRegularFile(path.resolve(ProcessedOriginalResources.MANIFEST), LinkOption.NOFOLLOW_LINKS))
                    .sorted(Comparator.comparing(path -> path.getFileName().toString()))
                    .toList();
        }
    }

    public static Map<String, String> mappings() throws IOException {
        Map<String, String> result = new LinkedHashMap<>();
        try (InputStream input = OriginalResources.class.getResourceAsStream(
                "/vellenix/external-resources.tsv")) {
            if (input == null) throw new IOException("Missing external resource mapping");
            // Lines are split on any line break; blank lines and lines starting with # are
            // skipped.
            for (String line : new String(input.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                if (line.isBlank() || line.startsWith("#")) continue;
                // The -1 limit keeps trailing empty fields, so "assets/a\t" yields two fields with
                // an empty second one that safePath rejects instead of being a one-field line.
                String[] pair = line.split("\\t", -1);
                // Both columns must pass safePath, and a repeated first column throws rather than
                // overwriting, so the map keeps file order with unique keys.
                if (pair.length != 2 || !safePath(pair[0]) || !safePath(pair[1])
                        || result.putIfAbsent(pair[0], pair[1]) != null) {
                    throw new IOException("Invalid external resource mapping: " + line);
                }
            }
        }
        return Collections.unmodifiableMap(result);
    }

    static boolean safePath(String path) {
        // Requires the assets/ prefix and rejects backslashes, colons and any empty, "." or ".."
        // segment; with split limit -1, "assets/x/" and "assets//x" both produce an empty segment
        // and fail.
        return path.startsWith("assets/") && !path.contains("\\") && !path.contains(":")
                && Arrays.stream(path.split("/", -1)).noneMatch(
                        segment -> segment.isEmpty() || segment.equals(".") || segment.equals(".."));
    }

    public static Snapshot read(Path file, Map<String, String> mapping) throws IOException {
        // Defaults to the literal mod id and requires the base language files.
        return read(file, mapping, "Thaumcraft", true);
    }

    public static Snapshot read(Path file, Map<String, String> mapping, String expectedModId,
                                boolean requireBaseTranslations) throws IOException {
        return read(file, mapping, expectedModId, "1.7.10", requireBaseTranslations);
    }

    public static Snapshot read(Path file, Map<String, String> mapping, String expectedModId,
                                String expectedMinecraftVersion, boolean requireBaseTranslations)
            throws IOException {
        // Public overloads always require metadata, which also selects the larger entry and count
        // limits.
        return read(file, mapping, expectedModId, expectedMinecraftVersion, requireBaseTranslations, true);
    }

    static Snapshot readMappedAssets(Path file, Map<String, String> mapping) throws IOException {
        // Skips mod id, translation and metadata checks and uses the smaller 16 MiB and
        // 10000-entry limits.
        return read(file, mapping, null, "1.7.10", false, false);
    }

    private static Snapshot read(Path file, Map<String, String> mapping, String expectedModId,
                                 String expectedMinecraftVersion, boolean requireBaseTranslations,
                                 boolean requireMetadata) throws IOException {
        // Directory sources ignore requireMetadata; identity is checked against the manifest
        // instead.
        if (Files.isDirectory(file, LinkOption.NOFOLLOW_LINKS)) {
            return ProcessedOriginalResources.read(file, mapping, expectedModId,
                    expectedMinecraftVersion, requireBaseTranslations);
        }
        // The mapping's values are the archive paths that must exist; keys are not looked up here.
        Set<String> wanted = new HashSet<>(mapping.values());
        if (requireMetadata) wanted.add("mcmod.info");
        if (requireBaseTranslations) {
            wanted.add("assets/thaumcraft/lang/en_US.lang");
            wanted.add("assets/thaumcraft/lang/zh_CN.lang");
        }
        // Rejects oversized files before ZipFile opens them.
        if (Files.size(file) > MAX_JAR_BYTES) throw new IOException("JAR exceeds 128 MiB");
        try (ZipFile index = new ZipFile(file.toFile())) {
            // Only for the thaumicbases id: with no mcmod.info, a class file is required instead,
            // and the later identity branch is chosen by whether mcmod.info was found.
            if (requireMetadata && index.getEntry("mcmod.info") == null
                    && "thaumicbases".equals(expectedModId)) {
                wanted.remove("mcmod.info");
                wanted.add("tb/core/TBCore.class");
            }
            // This fast check uses the central directory, so missing files fail before the whole
            // archive is read.
            List<String> missing = wanted.stream().filter(path -> index.getEntry(path) == null)
                    .sorted().toList();
            if (!missing.isEmpty()) {
                throw new IOException("Missing " + missing.size() + " required resources, e.g. " + missing.get(0));
            }
        }
        byte[] archive;
        try (InputStream input = Files.newInputStream(file)) {
            // Reading at most limit+1 bytes detects a file that grew after the size check:
            // 134,217,729 bytes read means too large. The hash and the parsed stream come from the
            // same bytes.
            archive = input.readNBytes((int) MAX_JAR_BYTES + 1);
        }
        if (archive.length > MAX_JAR_BYTES) throw new IOException("JAR exceeds 128 MiB");
        Map<String, byte[]> found = new HashMap<>();
        Set<String> optional = new HashSet<>();
        // Each mapped PNG's .mcmeta sidecar is kept when present but never required.
        mapping.values().stream().filter(path -> path.endsWith(".png"))
                .forEach(path -> optional.add(path + ".mcmeta"));
        long total = 0L;
        int entries = 0;
        int entryLimit = requireMetadata ? MAX_ENTRY_BYTES : 16 * 1024 * 1024;
        byte[] discard = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // Counts every entry, including unwanted ones: up to 30000 with metadata, 10000
                // without.
                if (++entries > (requireMetadata ? 30000 : 10000)) {
                    throw new IOException("Too many JAR entries");
                }
                // getSize is -1 when a streamed entry declares no size, so this catches only
                // declared sizes; the reads below enforce the real limit.
                if (entry.getSize() > entryLimit) {
                    throw new IOException("Invalid resource: " + entry.getName());
                }
                if (wanted.contains(entry.getName()) || optional.contains(entry.getName())) {
                    // Reading limit+1 bytes makes an oversized entry show up as bytes.length >
                    // entryLimit.
                    byte[] bytes = zip.readNBytes(entryLimit + 1);
                    total += bytes.length;
                    if (bytes.length > entryLimit || total > MAX_RESOURCE_BYTES) {
                        throw new IOException("External resource size limit exceeded");
                    }
                    if (entry.isDirectory()) {
                        throw new IOException("Resource is a directory: " + entry.getName());
                    }
                    // Names repeated in the local headers would otherwise silently replace earlier
                    // bytes.
                    if (found.putIfAbsent(entry.getName(), bytes) != null) {
                        throw new IOException("Duplicate resource: " + entry.getName());
                    }
                } else {
                    // Unwanted entries are drained in 8 KiB chunks and still count toward the
                    // limits, so a huge unwanted entry also fails.
                    int size = 0;
                    for (int count; (count = zip.read(discard)) != -1;) {
                        size += count;
                        total += count;
                        if (size > entryLimit || total > MAX_RESOURCE_BYTES) {
                            throw new IOException("External resource size limit exceeded");
                        }
                    }
                }
            }
        }
        // Checked again against what the stream actually yielded, since local headers and the
        // central directory can disagree.
        List<String> missing = wanted.stream().filter(path -> !found.containsKey(path))
                .sorted().toList();
        if (!missing.isEmpty()) {
            throw new IOException("Missing " + missing.size() + " required resources, e.g. " + missing.get(0));
        }
        // A missing mcmod.info here means the class fallback above was taken.
        if (requireMetadata && !found.containsKey("mcmod.info")) {
            verifyBasesIdentity(found.get("tb/core/TBCore.class"), expectedModId,
                    expectedMinecraftVersion);
        } else if (requireMetadata) try {
            JsonElement metadata = JsonParser.parseString(new String(found.get("mcmod.info"), StandardCharsets.UTF_8));
            // Accepts a bare array or an object with modList; a missing modList gives null rows,
            // so match stays false and the identity IOException is thrown.
            JsonArray rows = metadata.isJsonArray()
                    ? metadata.getAsJsonArray() : metadata.getAsJsonObject().getAsJsonArray("modList");
            boolean match = false;
            if (rows != null) for (JsonElement row : rows) {
                JsonObject mod = row.getAsJsonObject();
                // Passes if any row matches both modid and mcversion exactly; wrong member types
                // raise runtime exceptions that are wrapped below.
                if (mod.has("modid") && mod.get("modid").getAsString().equals(expectedModId)
                        && mod.has("mcversion") && mod.get("mcversion").getAsString().equals(expectedMinecraftVersion)) {
                    match = true;
                }
            }
            if (!match) throw new IOException("Expected legacy modid " + expectedModId
                    + " for Minecraft " + expectedMinecraftVersion);
        } catch (RuntimeException failure) {
            throw new IOException("Invalid mcmod.info", failure);
        }
        return new Snapshot(file.toAbsolutePath().normalize(), sha256(archive),
                Collections.unmodifiableMap(found));
    }

    private static void verifyBasesIdentity(byte[] tbcore, String expectedModId,
                                            String expectedMinecraftVersion) throws IOException {
        // Only the thaumicbases id with version 1.7.10 can be verified this way; any other
        // combination, or missing class bytes, fails.
        if (tbcore == null || !"thaumicbases".equals(expectedModId)
                || !"1.7.10".equals(expectedMinecraftVersion)) {
            throw new IOException("Unidentified legacy resource version");
        }
        Map<String, String> values = new HashMap<>();
        try {
            // The skip flags limit parsing to the class header and annotations.
            new ClassReader(tbcore).accept(
                    new ClassVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitAnnotation(
                                String descriptor, boolean visible) {
                            // Only class-level annotations with this exact descriptor are
                            // inspected, and only their String-valued members are recorded.
                            return descriptor.equals("Lcpw/mods/fml/common/Mod;")
                                    ? new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String key, Object value) {
                                    if (value instanceof String text) values.put(key, text);
                                }
                            } : null;
                        }
                    }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG
                            | ClassReader.SKIP_FRAMES);
        } catch (RuntimeException failure) {
            throw new IOException("Invalid legacy identity metadata", failure);
        }
        // The version member must contain ".1710.", so "x.1710.y" passes while "1.7.10" or a
        // missing version fails.
        if (!expectedModId.equals(values.get("modid"))
                || !values.getOrDefault("version", "").contains(".1710.")) {
            throw new IOException("Expected Thaumic Bases for Minecraft 1.7.10");
        }
    }

    public static String sha256(byte[] bytes) {
        try {
            // Produces 64 lowercase hex characters, which is the form the processed manifest check
            // expects.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException impossible) {
            // Every Java platform must provide SHA-256, so this path is not expected to run.
            throw new AssertionError(impossible);
        }
    }
}
