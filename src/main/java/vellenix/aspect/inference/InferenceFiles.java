package vellenix.aspect.inference;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
    /**
     * Name patterns and the aspects they suggest, tried in order: tools, weapons and armour before
     * the materials they are made of. "(?<![a-z])x(?![a-z])" matches x as a whole word, also
     * between underscores.
     */
    private static final String[][] KEYWORDS = {
            {"sword|blade|dagger|spear|(?<![a-z])bow(?![a-z])|crossbow", "telum=2"},
            {"helmet|chestplate|leggings|boots|armou?r|shield", "tutamen=2"},
            {"pickaxe|shovel|(?<![a-z])hoe(?![a-z])|hammer|wrench|_axe|tool", "instrumentum=2"},
            {"machine|engine|motor|circuit|generator", "machina=2"},
            {"ingot|nugget|plate|gear|sheet", "metallum=2"},
            {"(?<![a-z])ore(?![a-z])|raw_", "metallum=1 terra=1"},
            {"gem|diamond|emerald|ruby|sapphire|crystal", "lucrum=2 vitreus=1"},
            {"glass|pane", "vitreus=1"},
            {"(?<![a-z])log(?![a-z])|wood|plank", "arbor=2"},
            {"leaves|sapling|flower|seed|grass|vine", "herba=1"},
            {"wool|cloth|fabric|carpet", "pannus=1"},
            {"meat|beef|pork|mutton|fish|leather|hide", "bestia=1 corpus=1"},
            {"bread|apple|berry|fruit|cake|(?<![a-z])pie(?![a-z])|soup|food", "fames=1"},
            {"slime|(?<![a-z])goo(?![a-z])|(?<![a-z])gel(?![a-z])", "limus=1"},
            {"(?<![a-z])ice(?![a-z])|snow|frost", "gelum=1"},
            {"lava|fire|flame|blaze|ember", "ignis=1"},
            {"lamp|light|glow|torch|lantern", "lux=1"},
            {"battery|energy|power|redstone", "potentia=1"},
            {"magic|arcane|mana|rune|essence", "praecantatio=1"},
            {"stone|cobble|brick|rock|dirt|sand|gravel", "terra=1"}
    };

    private InferenceFiles() {}

    public static Path directory() {
        return FMLPaths.CONFIGDIR.get().resolve("thaumcraft/advanced-inference");
    }

    /**
     * Writes the editable files with their bundled contents where they do not exist yet.
     */
    public static void defaults() throws IOException {
        Path directory = directory();
        if (!Files.exists(directory.resolve("item-fallback.json"))) write(directory, "item-fallback.json", new JsonObject());
        if (!Files.exists(directory.resolve("keyword-fallback.json"))) write(directory, "keyword-fallback.json", defaultKeywords());
        if (!Files.exists(directory.resolve("verify.json"))) write(directory, "verify.json", new JsonObject());
    }

    /**
     * A fresh object on every call, equal each time, so callers may compare against it or change
     * it.
     */
    public static JsonObject defaultKeywords() {
        JsonArray rules = new JsonArray();
        for (String[] keyword : KEYWORDS) {
            JsonObject rule = new JsonObject();
            rule.addProperty("pattern", keyword[0]);
            JsonObject aspects = new JsonObject();
            for (String pair : keyword[1].split(" ")) {
                String[] parts = pair.split("=");
                aspects.addProperty(parts[0], Integer.parseInt(parts[1]));
            }
            rule.add("aspects", aspects);
            rules.add(rule);
        }
        JsonObject root = new JsonObject();
        root.add("rules", rules);
        return root;
    }

    /**
     * A missing file reads as an empty object; a file that is not a JSON object fails.
     */
    public static JsonObject read(String name) throws IOException {
        Path file = directory().resolve(name);
        if (!Files.exists(file)) return new JsonObject();
        JsonElement json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
        if (!json.isJsonObject()) throw new IOException("Expected a JSON object in " + file);
        return json.getAsJsonObject();
    }

    public static void write(String name, JsonObject json) throws IOException {
        write(directory(), name, json);
    }

    /**
     * The text is built before returning, so later changes to json do not reach the file.
     */
    public static CompletableFuture<Void> writeAsync(Path directory, String name, JsonObject json) {
        String text = text(json);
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
        Files.createDirectories(directory);
        Path temporary = Files.createTempFile(directory, name, ".tmp");
        try {
            Files.writeString(temporary, text, StandardCharsets.UTF_8);
            Files.move(temporary, directory.resolve(name), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            Files.deleteIfExists(temporary);
        }
    }

    private static String text(JsonObject json) {
        return new GsonBuilder().setPrettyPrinting().create().toJson(json);
    }
}
