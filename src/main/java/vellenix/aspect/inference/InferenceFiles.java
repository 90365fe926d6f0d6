package vellenix.aspect.inference;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The files under config/thaumcraft/advanced-inference: item-fallback.json and
 * keyword-fallback.json (user guesses), jei-recipes.json (the JEI export), aspect-cache.json,
 * verify.json and verification-results.json.
 */
public class InferenceFiles {
    private InferenceFiles() {}

    /**
     * Resolved on every call from the current Forge config directory, so nothing here caches the
     * path.
     */
    public static Path directory() {
        return FMLPaths.CONFIGDIR.get().resolve("thaumcraft/advanced-inference");
    }

    /**
     * Writes the editable files with their bundled contents where they do not exist yet.
     */
    public static void defaults() throws IOException {
        Path directory = directory();
        // Each default is written only while its file is absent, so edits survive restarts.
        // jei-recipes.json, aspect-cache.json and verification-results.json get no default here.
        if (!Files.exists(directory.resolve("item-fallback.json"))) write(directory, "item-fallback.json", new JsonObject());
        if (!Files.exists(directory.resolve("keyword-fallback.json"))) write(directory, "keyword-fallback.json", defaultKeywords());
        if (!Files.exists(directory.resolve("verify.json"))) write(directory, "verify.json", new JsonObject());
    }

    /**
     * No keyword rules are bundled; the file is there for the server owner to fill. A fresh object
     * on every call, equal each time, so callers may compare against it or change it.
     */
    public static JsonObject defaultKeywords() {
        JsonObject root = new JsonObject();
        root.add("rules", new JsonArray());
        return root;
    }

    /**
     * A missing file reads as an empty object; a file that is not a JSON object fails.
     */
    public static JsonObject read(String name) throws IOException {
        Path file = directory().resolve(name);
        if (!Files.exists(file)) return new JsonObject();
        // Only a JSON object is accepted. A top-level array or primitive makes Gson throw an
        // unchecked IllegalStateException, not an IOException.
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void write(String name, JsonObject json) throws IOException {
        write(directory(), name, json);
    }

    /**
     * The text is built before returning, so later changes to json do not reach the file.
     */
    public static CompletableFuture<Void> writeAsync(Path directory, String name, JsonObject json) {
        String text = text(json);
        // Runs on the default async executor. An I/O failure completes the future exceptionally
        // with UncheckedIOException, so callers must check the future to see it.
        return CompletableFuture.runAsync(() -> {
            try {
                replace(directory, name, text);
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        });
    }

    private static void write(Path directory, String name, JsonObject json) throws IOException {
        replace(directory, name, text(json));
    }

    /**
     * Written to a temporary file next to the target and moved over it, so readers never see a
     * half-written file.
     */
    private static void replace(Path directory, String name, String text) throws IOException {
        // The directory is created first, so the first write also creates the config folder. The
        // temporary file sits in the same directory, which keeps the move on one file system, as
        // ATOMIC_MOVE needs.
        Files.createDirectories(directory);
        Path temporary = Files.createTempFile(directory, name, ".tmp");
        try {
            Files.writeString(temporary, text, StandardCharsets.UTF_8);
            Files.move(temporary, directory.resolve(name), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            // After a successful move the temporary path is gone, so this only removes what a
            // failed write or move left behind.
            Files.deleteIfExists(temporary);
        }
    }

    private static String text(JsonObject json) {
        // Pretty printing keeps the files readable for hand edits.
        return new GsonBuilder().setPrettyPrinting().create().toJson(json);
    }
}
