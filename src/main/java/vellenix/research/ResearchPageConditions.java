/*
 * Produces a filtered copy of a research document. Pages that carry conditions are kept only when
 * the predicate accepts them, and each kept page loses its conditions field. The surviving page
 * count for each key is then written as pageCount onto the matching research entries under
 * categories.
 */
package vellenix.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public final class ResearchPageConditions {
    private ResearchPageConditions() {}

    public static JsonObject materialize(JsonObject source, Predicate<JsonObject> enabled) {
        // Works on a deep copy, so the caller's source object is left unchanged.
        var result = source.deepCopy();
        Map<String, Integer> counts = new HashMap<>();
        for (JsonElement element : result.getAsJsonArray("pages")) {
            var entry = element.getAsJsonObject();
            JsonArray pages = new JsonArray();
            for (JsonElement pageElement : entry.getAsJsonArray("pages")) {
                var page = pageElement.getAsJsonObject();
                // A page without conditions is always kept and never passed to the predicate. The
                // predicate sees a page with its conditions still present, since removal happens
                // afterwards.
                if (page.has("conditions") && !enabled.test(page)) continue;
                page.remove("conditions");
                pages.add(page);
            }
            entry.add("pages", pages);
            // If a key repeats, the later entry's count replaces the earlier one.
            counts.put(entry.get("key").getAsString(), pages.size());
        }
        for (JsonElement categoryElement : result.getAsJsonArray("categories"))
            for (JsonElement entryElement : categoryElement.getAsJsonObject().getAsJsonArray("research")) {
                var entry = entryElement.getAsJsonObject();
                var count = counts.get(entry.get("key").getAsString());
                // Research entries with no matching key keep whatever pageCount they had.
                if (count != null) entry.addProperty("pageCount", count);
            }
        return result;
    }
}
