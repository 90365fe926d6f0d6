/*
 * Checks, without writing any output, that every texture the research book and browser draw has an
 * entry in OriginalResources.mappings(). The run method gathers texture ids into one sorted set
 * with no repeats. It draws on three sources in turn: five fixed GUI and misc textures, the
 * category and entry icons in research-catalog.json under the vellenix.researchBaseline directory,
 * and the Picture parts that ResearchText.parse finds in research page lines of two legacy lang
 * files. Each id is then turned into an asset path and looked up, and the first id without a
 * mapping stops the run.
 */
package vellenix.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraftforge.common.data.ExistingFileHelper;

import vellenix.research.ResearchText;
import vellenix.resources.OriginalResources;

public class ResearchTextResources implements DataProvider {
    private final PackOutput output;
    private final ExistingFileHelper existingFiles;

    public ResearchTextResources(PackOutput output, ExistingFileHelper existingFiles) {
        this.output = output;
        this.existingFiles = existingFiles;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // Throws NullPointerException right away if the vellenix.legacyResources property is not
        // set, before the try block, so the returned future is never the one that reports it.
        Path legacyRoot = Path.of(Objects.requireNonNull(System.getProperty("vellenix.legacyResources")))
                .resolve("assets");
        // TreeSet keeps ids sorted and drops repeats, so a texture named by several sources is
        // checked once and failures come up in alphabetical order.
        TreeSet<String> pictures = new TreeSet<>();
        pictures.addAll(Set.of(
                "thaumcraft:textures/gui/gui_researchbook.png",
                "thaumcraft:textures/gui/gui_researchbook_overlay.png",
                "thaumcraft:textures/gui/gui_research.png",
                "thaumcraft:textures/misc/nodes.png",
                "thaumcraft:textures/misc/particles.png"
        ));
        try {
            // A missing vellenix.researchBaseline property throws NullPointerException here; only
            // IOException is caught below, so it escapes the method rather than failing the
            // returned future.
            Path baseline = Path.of(Objects.requireNonNull(System.getProperty("vellenix.researchBaseline")));
            try (BufferedReader reader = Files.newBufferedReader(baseline.resolve("research-catalog.json"), StandardCharsets.UTF_8)) {
                // The file must hold a JSON array of category objects. Each category needs string
                // icon and background members, while a research entry's icon_resource may be
                // absent or JSON null and is then skipped.
                for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                    JsonObject category = element.getAsJsonObject();
                    pictures.add(category.get("icon").getAsString());
                    pictures.add(category.get("background").getAsString());
                    for (JsonElement entry : category.getAsJsonArray("research")) {
                        JsonElement icon = entry.getAsJsonObject().get("icon_resource");
                        if (icon != null && !icon.isJsonNull()) {
                            pictures.add(icon.getAsString());
                        }
                    }
                }
            }
            // Both locales feed the same set, so a picture named in both lang files is checked
            // only once.
            for (String locale : List.of("en_US", "zh_CN")) {
                for (String line : Files.readAllLines(legacyRoot.resolve("thaumcraft/lang/" + locale + ".lang"),
                        StandardCharsets.UTF_8)) {
                    if (!line.startsWith("tc.research_page.")) {
                        continue;
                    }
                    // Only the first '=' splits key from value, so a value that itself contains
                    // '=' goes to ResearchText.parse whole; lines without '=' are ignored.
                    int equals = line.indexOf('=');
                    if (equals < 0) {
                        continue;
                    }
                    for (ResearchText.Part part : ResearchText.parse(line.substring(equals + 1))) {
                        if (part instanceof ResearchText.Picture picture) {
                            pictures.add(picture.texture());
                        }
                    }
                }
            }
            for (String picture : pictures) {
                // For example, thaumcraft:textures/misc/nodes.png becomes
                // assets/thaumcraft/textures/misc/nodes.png; every colon is replaced, not just the
                // namespace separator.
                String path = "assets/" + picture.replace(':', '/');
                if (!OriginalResources.mappings().containsKey(path)) {
                    // Thrown synchronously from the run method, not wrapped in the returned
                    // future.
                    throw new IllegalStateException("Research picture missing external mapping: " + path);
                }
            }
            return CompletableFuture.completedFuture(null);
        } catch (IOException exception) {
            return CompletableFuture.failedFuture(exception);
        }
    }

    @Override
    public String m_6055_() {
        return "TC4 research book and browser artwork";
    }
}
