/*
 * Finds addon declarations of legacy resource archives inside the loaded mods and validates each
 * one into a Requirement. It then matches those requirements against archives in the game's
 * thaumcraft folder and writes the chosen archive's remapped files into a cache directory shaped
 * as a resource pack. Data flows from installed() through decode() into scan(), which yields
 * Resolved entries plus missing and warning texts. Each Resolved is then passed to prepare(). The
 * only shared state is the logger; every method builds its own collections and returns immutable
 * copies.
 */
package vellenix.resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.util.GsonHelper;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

import org.slf4j.Logger;

import vellenix.research.ResearchText;

public class AddonResourceRequirements {
   private static final Logger LOGGER = LogUtils.getLogger();

   /**
    * Static-only helper; the private constructor keeps it from being instantiated.
    */
   private AddonResourceRequirements() {
   }

   /**
    * Reads data/<modid>/thaumcraft/original_resources.json from each loaded mod's own file and
    * decodes it under that mod id. Mods without the file add nothing. Sorting by owner is stable,
    * so the sources of one mod keep their declared order.
    */
   public static List<Requirement> installed() throws IOException {
      ArrayList<Requirement> result = new ArrayList<>();

      for (IModInfo mod : ModList.get().getMods()) {
         Path path = mod.getOwningFile()
            .getFile()
            .findResource(new String[]{"data", mod.getModId(), "thaumcraft", "original_resources.json"});
         if (Files.isRegularFile(path)) {
            try (BufferedReader reader = Files.newBufferedReader(path)) {
               JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
               result.addAll(decode(mod.getModId(), json));
            } catch (RuntimeException error) {
               throw new IOException("Invalid addon original resource declaration: " + path, error);
            }
         }
      }

      result.sort(Comparator.comparing(Requirement::owner));
      return List.copyOf(result);
   }

   /**
    * Yields one Requirement for the root object and one for each additional_sources entry, all
    * under the same owner. targets and languageKeys span every source, so a target path may appear
    * in only one source. The exception is a language file, which several sources may share as long
    * as their translation keys do not overlap.
    */
   public static List<Requirement> decode(String owner, JsonObject root) throws IOException {
      ArrayList<JsonObject> sources = new ArrayList<>();
      sources.add(root);
      if (root.has("additional_sources")) {
         for (JsonElement element : root.getAsJsonArray("additional_sources")) {
            sources.add(element.getAsJsonObject());
         }
      }

      ArrayList<Requirement> result = new ArrayList<>();
      HashSet<String> targets = new HashSet<>();
      HashMap<String, Set<String>> languageKeys = new HashMap<>();

      for (JsonObject json : sources) {
         // Sorted so that the checks below visit target paths in a fixed order.
         TreeMap<String, String> mapping = new TreeMap<>();
         json.getAsJsonObject("mapping")
            .entrySet()
            .forEach(entry -> mapping.put(entry.getKey(), entry.getValue().getAsString()));
         TreeMap<String, Map<String, String>> languages = new TreeMap<>();
         if (json.has("languages")) {
            json.getAsJsonObject("languages").entrySet().forEach(entry -> {
               TreeMap<String, String> translations = new TreeMap<>();
               entry.getValue().getAsJsonObject().entrySet().forEach(translation -> translations.put(translation.getKey(), translation.getValue().getAsString()));
               languages.put(entry.getKey(), Map.copyOf(translations));
            });
         }

         for (Map.Entry<String, String> e : mapping.entrySet()) {
            if (!OriginalResources.safePath(e.getKey())
               || !OriginalResources.safePath(e.getValue())
               || !e.getKey().startsWith("assets/" + owner + "/")) {
               throw new IOException("Invalid addon resource ownership: " + e);
            }

            boolean language = languages.containsKey(e.getKey()) && e.getKey().matches("assets/[^/]+/lang/[a-z_]+\\.json");
            // Duplicates can only arise across sources, since mapping keys are unique. A repeat is
            // allowed only when both this source and an earlier one declared the path as a
            // language file. For example, if source A maps assets/x/lang/en_us.json without
            // languages and source B maps it with languages, languageKeys lacks it and this
            // throws.
            if (!targets.add(e.getKey()) && (!language || !languageKeys.containsKey(e.getKey()))) {
               throw new IOException("Ambiguous resource in multiple original archives: " + e.getKey());
            }

            if (language) {
               Set<String> keys = languageKeys.computeIfAbsent(e.getKey(), unused -> new HashSet<>());

               for (String key : languages.get(e.getKey()).keySet()) {
                  // If two sources both supply the key "item.foo.name" for the same language file,
                  // this throws.
                  if (!keys.add(key)) {
                     throw new IOException("Ambiguous translation in multiple original archives: " + key);
                  }
               }
            }
         }

         for (String target : languages.keySet()) {
            // Every language entry must also be a mapped target and a .json path, otherwise
            // prepare would have no legacy bytes to convert.
            if (!mapping.containsKey(target) || !target.endsWith(".json")) {
               throw new IOException("Language mapping missing: " + target);
            }
         }

         String hash = json.get("sha256").getAsString();
         // Requires exactly 64 lowercase hex digits.
         if (!hash.matches("[0-9a-f]{64}")) {
            throw new IOException("Expected SHA-256 for " + owner);
         }

         // downloads falls back to the single download value. If neither field is present, the
         // empty fallback is rejected just below; a present but empty array is rejected inside
         // strings.
         List<String> downloads = strings(json, "downloads", json.has("download") ? List.of(json.get("download").getAsString()) : List.of());
         if (downloads.isEmpty()) {
            throw new IOException("Missing original resource download links");
         }

         // The explicit download page wins; otherwise the first download link is used.
         String page = json.has("download") ? json.get("download").getAsString() : downloads.get(0);
         result.add(
            new Requirement(
               owner,
               json.get("name").getAsString(),
               json.get("legacy_modid").getAsString(),
               hash,
               page,
               Map.copyOf(mapping),
               Map.copyOf(languages),
               json.has("legacy_minecraft_version") ? json.get("legacy_minecraft_version").getAsString() : "1.7.10",
               downloads,
               strings(json, "required_resources", List.copyOf(mapping.values()))
            )
         );
      }

      return List.copyOf(result);
   }

   /**
    * Returns the fallback only when the field is absent. A present field must be a non-empty
    * array, and each element must be readable as a string, or Gson throws.
    */
   private static List<String> strings(JsonObject json, String field, List<String> fallback) throws IOException {
      if (!json.has(field)) {
         return fallback;
      } else {
         ArrayList<String> values = new ArrayList<>();

         for (JsonElement value : json.getAsJsonArray(field)) {
            values.add(value.getAsString());
         }

         if (values.isEmpty()) {
            throw new IOException("Empty " + field);
         } else {
            return List.copyOf(values);
         }
      }
   }

   /**
    * Lists the candidate archives once, then tries every archive against each requirement's
    * mapping. A read failure only means that archive does not fit this requirement. Requirements
    * with no fitting archive go to missing as the name, the legacy id and, on a new line, the
    * download page.
    */
   public static AddonResourceRequirements.Scan scan(Path game, List<Requirement> requirements) throws IOException {
      ArrayList<AddonResourceRequirements.Resolved> resolved = new ArrayList<>();
      ArrayList<String> missing = new ArrayList<>();
      ArrayList<String> warnings = new ArrayList<>();
      List<Path> files = OriginalResources.candidates(game.resolve("thaumcraft"));

      for (Requirement requirement : requirements) {
         ArrayList<OriginalResources.Snapshot> candidates = new ArrayList<>();

         for (Path file : files) {
            try {
               candidates.add(
                  OriginalResources.read(
                     file, requirement.mapping(), requirement.legacyModId(), requirement.minecraftVersion(), false
                  )
               );
            } catch (IOException ignored) {
            }
         }

         if (candidates.isEmpty()) {
            missing.add(requirement.name() + " (" + requirement.legacyModId() + ")\n" + requirement.download());
         } else {
            // Prefers the first candidate whose hash matches the reference, else takes the first
            // candidate. If two archives fit and only the second has the reference hash, the
            // second is used with one warning. If neither matches, the first is used with two
            // warnings.
            OriginalResources.Snapshot selected = candidates.stream().filter(s -> s.sha256().equals(requirement.sha256())).findFirst().orElse(candidates.get(0));
            if (!selected.sha256().equals(requirement.sha256())) {
               warnings.add(requirement.name() + ": SHA-256 differs from reference; using " + selected.file().getFileName());
            }

            if (candidates.size() > 1) {
               warnings.add(requirement.name() + ": multiple matching archives; using " + selected.file().getFileName());
            }

            resolved.add(new AddonResourceRequirements.Resolved(requirement, selected));
         }
      }

      return new AddonResourceRequirements.Scan(List.copyOf(resolved), List.copyOf(missing), List.copyOf(warnings));
   }

   /**
    * Same as the converter overload, with a converter that changes nothing.
    */
   public static AddonResourceRequirements.Prepared prepare(Path game, AddonResourceRequirements.Resolved resolved) throws IOException {
      return prepare(game, resolved, resources -> {
      });
   }

   public static AddonResourceRequirements.Prepared prepare(Path game, AddonResourceRequirements.Resolved resolved, Consumer<Map<String, byte[]>> converter) throws IOException {
      Requirement requirement = resolved.requirement();
      TreeMap<String, byte[]> output = new TreeMap<>();
      // Each target starts out as the bytes of its mapped source.
      requirement.mapping().forEach((target, source) -> output.put(target, resolved.source().resources().get(source)));
      requirement.mapping()
         .forEach(
            (target, source) -> {
               byte[] metadata = resolved.source().resources().get(source + ".mcmeta");
               // A .png target also carries its source's .mcmeta file when one exists.
               if (target.endsWith(".png") && metadata != null) {
                  output.put(target + ".mcmeta", metadata);
               }
            }
         );

      for (Map.Entry<String, byte[]> entry : output.entrySet()) {
         String path = entry.getKey();
         if (path.endsWith(".png.mcmeta")) {
            String text = new String(entry.getValue(), StandardCharsets.UTF_8);

            // Metadata the strict parser rejects is re-serialized as standard JSON
            try {
               // The parsed value is discarded; only whether parsing succeeds matters.
               GsonHelper.m_13864_(text);
            } catch (JsonParseException legacySyntax) {
               entry.setValue(
                  new Gson().toJson(JsonParser.parseString(text)).getBytes(StandardCharsets.UTF_8)
               );
               continue;
            }
         }

         // Unqualified sound names get the pack's namespace
         if (path.endsWith("/sounds.json")) {
            JsonObject sounds = JsonParser.parseString(new String(entry.getValue(), StandardCharsets.UTF_8)).getAsJsonObject();
            // The second path segment is the namespace; in assets/foo/sounds.json it is "foo", so
            // "dig/stone" becomes "foo:dig/stone". Names that already contain a colon stay as they
            // are.
            String namespace = path.split("/")[1];
            boolean changed = false;

            for (Map.Entry<String, JsonElement> event : sounds.entrySet()) {
               JsonArray list = event.getValue().getAsJsonObject().getAsJsonArray("sounds");
               if (list != null) {
                  for (int i = 0; i < list.size(); i++) {
                     JsonElement sound = list.get(i);
                     String name = sound.isJsonPrimitive() ? sound.getAsString() : sound.getAsJsonObject().get("name").getAsString();
                     if (!name.contains(":")) {
                        if (sound.isJsonPrimitive()) {
                           list.set(i, new JsonPrimitive(namespace + ":" + name));
                        } else {
                           sound.getAsJsonObject().addProperty("name", namespace + ":" + name);
                        }

                        changed = true;
                     }
                  }
               }
            }

            // Rewriting only on change keeps untouched files byte-identical to their source.
            if (changed) {
               entry.setValue(new Gson().toJson(sounds).getBytes(StandardCharsets.UTF_8));
            }
         }
      }

      TreeMap<String, String> imagePaths = new TreeMap<>();
      requirement.mapping()
         .forEach(
            (target, source) -> {
               if (target.startsWith("assets/") && source.startsWith("assets/") && target.endsWith(".png")) {
                  // Strips "assets/" (7 characters) and turns the first slash into a colon, so
                  // assets/old/textures/a.png becomes old:textures/a.png. putIfAbsent keeps the
                  // first target seen for a source.
                  imagePaths.putIfAbsent(source.substring(7).replaceFirst("/", ":"), target.substring(7).replaceFirst("/", ":"));
               }
            }
         );

      // Each language map pairs a new key with a legacy key. The legacy key=value file is rebuilt
      // here as JSON under the new keys. For zh_cn files, the matching en_us target's source is
      // also read from the archive.
      for (Map.Entry<String, Map<String, String>> language : requirement.languages().entrySet()) {
         Map<String, String> old = readLanguage(output.get(language.getKey()));
         String englishSource = requirement.mapping().get(language.getKey().replace("/zh_cn.json", "/en_us.json"));
         byte[] englishBytes = englishSource == null ? null : resolved.source().resources().get(englishSource);
         Map<String, String> english = language.getKey().endsWith("/zh_cn.json") && englishBytes != null ? readLanguage(englishBytes) : Map.of();
         JsonObject converted = new JsonObject();
         ArrayList<String> missing = new ArrayList<>();

         for (Map.Entry<String, String> key : language.getValue().entrySet()) {
            String value = old.get(key.getValue());
            // A Chinese value equal to its English counterpart and containing no Han characters
            // counts as untranslated. "Thaumometer" in both files is dropped, while "奥术" is kept.
            // Dropped keys fall back to other packs or to the game.
            if (value != null && value.equals(english.get(key.getValue())) && value.codePoints().noneMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN)) {
               value = null;
            }

            if (value == null) {
               missing.add(key.getValue());
            } else {
               // Image references inside the text are passed through remapPictures with the
               // source-to-target table built above.
               converted.addProperty(key.getKey(), ResearchText.remapPictures(value, imagePaths));
            }
         }

         if (!missing.isEmpty()) {
            LOGGER.debug(
               "{}: {} missing legacy translations in {}; leaving keys to resource-pack/game fallback: {}",
               new Object[]{requirement.owner(), missing.size(), language.getKey(), missing}
            );
         }

         output.put(language.getKey(),
            new GsonBuilder().disableHtmlEscaping().create()
               .toJson(converted).getBytes(StandardCharsets.UTF_8));
      }

      // The converter may add, replace or remove entries. The ownership check below runs
      // afterwards, so it also covers anything the converter adds.
      converter.accept(output);

      for (String path : output.keySet()) {
         if (!OriginalResources.safePath(path) || !path.startsWith("assets/" + requirement.owner() + "/")) {
            throw new IOException("Invalid converted resource ownership: " + path);
         }
      }

      // Added after the ownership check because it lives at the pack root, outside
      // assets/<owner>/.
      output.put("pack.mcmeta", "{\"pack\":{\"pack_format\":15,\"description\":\"Local addon resources\"}}".getBytes(StandardCharsets.UTF_8));
      // The directory name joins the owner, the archive's hash and 16 hex digits of a hash over
      // the mapping and languages text. A different archive or a changed declaration therefore
      // gets a fresh directory.
      String key = OriginalResources.sha256(
         (requirement.mapping().toString() + requirement.languages()).getBytes(StandardCharsets.UTF_8)
      );
      Path directory = game.resolve(".thaumcraft-cache")
         .resolve(requirement.owner() + "-" + resolved.source().sha256() + "-" + key.substring(0, 16));

      for (Map.Entry<String, byte[]> entry : output.entrySet()) {
         Path file = directory.resolve(entry.getKey());
         Files.createDirectories(file.getParent());
         // Only files that are absent or whose bytes differ are written. Each is written to a
         // temporary file in the same folder and then moved into place, so a reader never sees a
         // half-written file. After a successful move the deleteIfExists is a no-op; after a
         // failure it removes the leftover.
         if (!Files.isRegularFile(file) || !Arrays.equals(Files.readAllBytes(file), entry.getValue())) {
            Path temporary = Files.createTempFile(file.getParent(), ".writing-", ".tmp");

            try {
               Files.write(temporary, entry.getValue());
               Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            } finally {
               Files.deleteIfExists(temporary);
            }
         }
      }

      // The allowed set lists exactly the files written or confirmed for this call.
      return new AddonResourceRequirements.Prepared(requirement.owner(), directory, Set.copyOf(output.keySet()));
   }

   /**
    * Parses legacy .lang text after removing byte-order marks. The key is the text before the
    * first '=' (code 61) and the value is the text after it, both stripped. Lines starting with
    * '=' or with '#' after leading whitespace are skipped, and a later duplicate key overwrites an
    * earlier one.
    */
   private static Map<String, String> readLanguage(byte[] bytes) {
      HashMap<String, String> result = new HashMap<>();
      new String(bytes, StandardCharsets.UTF_8).replace("\ufeff", "").lines().forEach(line -> {
         int equals = line.indexOf(61);
         if (equals > 0 && !line.stripLeading().startsWith("#")) {
            result.put(line.substring(0, equals).strip(), line.substring(equals + 1).strip());
         }
      });
      return result;
   }

   public static record Prepared(String owner, Path directory, Set<String> allowed) {
      /**
       * The owner joined with the cache directory's name, e.g. "foo/foo-<hash>-<16 hex>".
       */
      public String packId() {
         return this.owner + "/" + this.directory.getFileName();
      }
   }

   public record Requirement(String owner, String name, String legacyModId, String sha256, String download, Map<String, String> mapping, Map<String, Map<String, String>> languages, String minecraftVersion, List<String> downloads, List<String> requiredResources) {
      /**
       * Defaults the download list to the single download page and the required resources to every
       * mapped source path.
       */
      public Requirement(String owner, String name, String legacyModId, String sha256, String download, Map<String, String> mapping, Map<String, Map<String, String>> languages, String minecraftVersion) {
         this(
            owner,
            name,
            legacyModId,
            sha256,
            download,
            mapping,
            languages,
            minecraftVersion,
            List.of(download),
            List.copyOf(mapping.values())
         );
      }

      /**
       * Further defaults the legacy Minecraft version to 1.7.10, matching decode.
       */
      public Requirement(String owner, String name, String legacyModId, String sha256, String download, Map<String, String> mapping, Map<String, Map<String, String>> languages) {
         this(owner, name, legacyModId, sha256, download, mapping, languages, "1.7.10");
      }
   }

   /**
    * Pairs a requirement with the archive snapshot that scan chose for it.
    */
   public static record Resolved(Requirement requirement, OriginalResources.Snapshot source) {
   }

   /**
    * resolved, missing and warnings are independent lists; a requirement lands in exactly one of
    * resolved or missing.
    */
   public static record Scan(List<AddonResourceRequirements.Resolved> resolved, List<String> missing, List<String> warnings) {
   }
}
