/*
 * Gives game code the active research catalog and the rules and progression built over it. A
 * catalog held by the server snapshot from the registered ResearchDefinitions listener wins over
 * the static field. The field and the server state are both cleared when the server stops. Whether
 * an entry is enabled comes from a display snapshot's disabledResearch list when present, else
 * from category settings and config switches. The bundled catalog is read from a jar resource on
 * first need.
 */
package vellenix.research;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

import thaumcraft.api.research.ResearchCategories;

public class ResearchCatalogs {
    private static volatile ResearchCatalog catalog;

    private ResearchCatalogs() { }

    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new ResearchDefinitions());
    }

    public static void stopped(ServerStoppedEvent event) {
        catalog = null;
        ResearchDefinitions.clearServer();
    }

    public static ResearchCatalog catalog() {
        // Throws instead of returning null, so callers never receive a missing catalog.
        ResearchCatalog source = ResearchDefinitions.server() == null ? catalog : ResearchDefinitions.server().catalog();
        if (source == null) throw new IllegalStateException("Research catalog has not loaded");
        return source;
    }

    public static boolean enabled(ResearchDefinition entry) {
        ResearchDefinitions.Snapshot override = ResearchDefinitions.display();
        // When the snapshot has a disabledResearch list, that list alone decides. Unlisted entries
        // count as enabled even if config or category settings would disable them.
        if (override != null && override.json().has("disabledResearch")) {
            for (JsonElement value : override.json().getAsJsonArray("disabledResearch")) {
                if (value.getAsString().equals(entry.key())) return false;
            }
            return true;
        }
        return configuredEnabled(entry);
    }

    public static boolean configuredEnabled(ResearchDefinition entry) {
        // A disabled category setting wins before the config switches below are consulted.
        if (!ResearchCategories.enabled(entry.key())) return false;
        return switch (entry.key()) {
            case "MIRROR", "MIRRORHAND", "MIRRORESSENTIA" -> TCConfig.SERVER.allowMirrors.get();
            case "FOCUSWARDING", "WARDEDARCANA" -> TCConfig.SERVER.wardedStone.get();
            default -> true;
        };
    }

    public static ResearchRules rules() {
        return new ResearchRules(catalog(), ResearchCatalogs::enabled);
    }

    public static ResearchProgression progression() {
        return new ResearchProgression(catalog(), ResearchCatalogs::enabled);
    }

    /**
     * A display snapshot, when present, replaces the bundled catalog entirely.
     */
    public static ResearchCatalog bundled() {
        ResearchDefinitions.Snapshot override = ResearchDefinitions.display();
        return override == null ? Bundled.VALUE : override.catalog();
    }

    /**
     * Holder class: VALUE is read the first time bundled() runs without an override. A failure
     * there surfaces as an initialization error for this class.
     */
    private static class Bundled {
        private static final ResearchCatalog VALUE = read();

        private static ResearchCatalog read() {
            // requireNonNull makes a missing resource throw a NullPointerException rather than
            // reaching the IOException handler below.
            try (var reader = new InputStreamReader(
                    Objects.requireNonNull(ResearchCatalogs.class
                            .getResourceAsStream("/data/thaumcraft/research_catalog/legacy.json")),
                    StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                return ResearchCatalog.decode(root.getAsJsonArray("categories"), TCAspects.catalog());
            } catch (IOException failure) {
                throw new IllegalStateException("Missing bundled research display data", failure);
            }
        }
    }
}
