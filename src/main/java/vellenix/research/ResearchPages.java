/*
 * Maps each research key to its immutable list of decoded pages and decides which of those pages a
 * player may see. decode rejects repeated keys, and validate ties the pages to a research catalog.
 * visible hides concealed pages whose research is not completed. For the ASPECTS entry it instead
 * appends generated pages that list the discovered aspects.
 */
package vellenix.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public class ResearchPages {
    private final Map<String, List<ResearchPage>> entries;
    private ResearchPages(Map<String, List<ResearchPage>> entries) { this.entries = Collections.unmodifiableMap(entries); }
    public Map<String, List<ResearchPage>> entries() { return entries; }
    public List<ResearchPage> require(String key) {
        var pages = entries.get(key);
        if (pages == null) throw new IllegalArgumentException("Missing research pages " + key);
        return pages;
    }
    public static ResearchPages decode(JsonArray source) {
        var entries = new LinkedHashMap<String, List<ResearchPage>>();
        for (var element : source) {
            var value = element.getAsJsonObject();
            var pages = new ArrayList<ResearchPage>();
            value.getAsJsonArray("pages").forEach(page -> pages.add(ResearchPage.decode(page.getAsJsonObject())));
            // Each list is stored as an immutable copy. A second row with the same key is
            // rejected.
            if (entries.putIfAbsent(value.get("key").getAsString(), List.copyOf(pages)) != null) throw new IllegalArgumentException("Duplicate research pages");
        }
        return new ResearchPages(entries);
    }
    public void validate(ResearchCatalog catalog) {
        // Every page key must name a catalog entry, checked through catalog.require.
        for (var key : entries.keySet()) catalog.require(key);
        for (var entry : catalog.all()) {
            if (entry.mirror()) {
                // A mirror may have no list or an empty one, but never pages of its own. Any other
                // entry must have pages, and their count must equal its display pageCount.
                if (!entries.getOrDefault(entry.key(), List.of()).isEmpty()) throw new IllegalArgumentException("Research mirror cannot own pages " + entry.key());
            } else if (require(entry.key()).size() != entry.display().pageCount()) throw new IllegalArgumentException("Research page count mismatch " + entry.key());
        }
    }
    public List<ResearchPage> visible(String key, Predicate<String> completed, Map<String, Integer> discovered) {
        var result = new ArrayList<ResearchPage>();
        for (var page : require(key)) {
            // The ASPECTS entry skips concealment. orElseThrow cannot fail here, because the page
            // constructor requires research on concealed pages.
            if (!key.equals("ASPECTS") && page.type() == ResearchPage.Type.TEXT_CONCEALED && !completed.test(page.research().orElseThrow())) continue;
            result.add(page);
        }
        if (key.equals("ASPECTS")) {
            // Discovered aspects are sorted by name and split into pages of at most four. Six
            // aspects give one page of four and one of two, and none adds no pages.
            var sorted = discovered.entrySet().stream().sorted(Map.Entry.comparingByKey()).toList();
            for (int start = 0; start < sorted.size(); start += 4) {
                var amounts = new LinkedHashMap<String, Integer>();
                for (int i = start; i < Math.min(start + 4, sorted.size()); i++) amounts.put(sorted.get(i).getKey(), sorted.get(i).getValue());
                result.add(new ResearchPage(ResearchPage.Type.ASPECTS, Optional.empty(), Optional.empty(), Optional.empty(), amounts, Optional.empty(), new ResearchPage.Empty()));
            }
        }
        // The caller receives an unmodifiable copy.
        return List.copyOf(result);
    }
    public static ResearchPages bundled() {
        var snapshot = ResearchDefinitions.display();
        return snapshot == null ? Bundled.VALUE : snapshot.pages();
    }
    private static class Bundled {
        /**
         * Read once on first access. Validation against the bundled catalog makes a mismatched
         * resource fail while loading.
         */
        static final ResearchPages VALUE = read();
        private static ResearchPages read() {
            try (var reader = new InputStreamReader(Objects.requireNonNull(ResearchPages.class.getResourceAsStream("/data/thaumcraft/research_pages/legacy.json")), StandardCharsets.UTF_8)) {
                var root = JsonParser.parseReader(reader).getAsJsonObject();
                if (root.get("format").getAsInt() != 1) throw new IllegalArgumentException("Unsupported research pages format");
                var result = ResearchPages.decode(root.getAsJsonArray("entries"));
                result.validate(ResearchCatalogs.bundled());
                return result;
            } catch (IOException failure) { throw new IllegalStateException("Missing research pages", failure); }
        }
    }
}
