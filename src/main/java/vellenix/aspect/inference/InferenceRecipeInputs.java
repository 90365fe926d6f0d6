package vellenix.aspect.inference;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import vellenix.VelleNix;

/**
 * Reads the {"recipes":[{id, output:{key,count}, inputs:[[{key,count}]]}]} shape written by
 * AdvancedAspectInference.recipeJson (the JEI export).
 */
public class InferenceRecipeInputs {
    /**
     * Budget for the compacted recipe inputs sent to clients, well inside the 32 MiB transfer
     * limit of AspectDataSet.
     */
    private static final int MAX_BYTES = 8 * 1024 * 1024;

    private InferenceRecipeInputs() {}

    /**
     * A missing "recipes" array gives no recipes; malformed rows are skipped with a warning.
     */
    public static List<InferenceEngine.Recipe> recipes(JsonObject root) {
        ArrayList<InferenceEngine.Recipe> result = new ArrayList<>();
        // A "recipes" value that is not an array also gives an empty list rather than failing.
        if (!root.has("recipes") || !root.get("recipes").isJsonArray()) return result;
        for (JsonElement element : root.getAsJsonArray("recipes")) {
            try {
                result.add(recipe(element));
            } catch (RuntimeException failure) {
                VelleNix.LOGGER.warn("Skipping invalid inference recipe row: {}", failure.toString());
            }
        }
        return result;
    }

    private static InferenceEngine.Recipe recipe(JsonElement element) {
        JsonObject row = element.getAsJsonObject();
        ArrayList<List<InferenceEngine.Amount>> inputs = new ArrayList<>();
        // A row without "inputs" or "id" throws here, and the caller skips it. Each slot is a list
        // of alternative amounts.
        for (JsonElement slot : row.getAsJsonArray("inputs")) {
            ArrayList<InferenceEngine.Amount> alternatives = new ArrayList<>();
            for (JsonElement alternative : slot.getAsJsonArray()) alternatives.add(AdvancedAspectInference.amount(alternative));
            inputs.add(List.copyOf(alternatives));
        }
        return new InferenceEngine.Recipe(row.get("id").getAsString(), AdvancedAspectInference.amount(row.get("output")), List.copyOf(inputs));
    }

    /**
     * Re-encodes the readable rows in their normal form, drops exact duplicates and stops adding
     * rows once MAX_BYTES of JSON text is reached.
     */
    public static JsonObject compact(JsonObject root) {
        HashSet<String> seen = new HashSet<>();
        JsonArray rows = new JsonArray();
        long bytes = 0;
        for (InferenceEngine.Recipe recipe : recipes(root)) {
            JsonObject row = AdvancedAspectInference.recipeJson(recipe);
            String text = row.toString();
            // Duplicates are compared on the re-encoded text, not the source row.
            if (!seen.add(text)) continue;
            // Counts UTF-8 bytes of the row texts only, without commas or the wrapping object. A
            // non-ASCII id therefore counts more than its character length.
            bytes += text.getBytes(StandardCharsets.UTF_8).length;
            // The first row that would pass the budget ends the loop. Later rows are dropped even
            // if they are smaller, and the log reports the kept count.
            if (bytes > MAX_BYTES) {
                VelleNix.LOGGER.warn("Inference recipe inputs truncated to {} recipes", rows.size());
                break;
            }
            rows.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("recipes", rows);
        return result;
    }
}
