/*
 * Loads the bundled aspect registry JSON once, lazily, and turns its rows into a validated
 * AspectCatalog.
 */
package vellenix.aspect;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import vellenix.data.AddonDefinitions;

public class AspectDefinitions {
    private AspectDefinitions() {
    }

    /**
     * Class initialisation runs load on the first bundled call and is thread-safe under JVM rules;
     * a failure there surfaces as ExceptionInInitializerError.
     */
    private static final class Holder {
        static final AspectCatalog VALUE = load();
    }

    public static AspectCatalog bundled() {
        return Holder.VALUE;
    }

    private static AspectCatalog load() {
        final var path = "/data/thaumcraft/aspect_registry.json";
        try (var stream = AspectDefinitions.class.getResourceAsStream(path)) {
            if (stream == null)
                throw new IllegalStateException("Missing aspect registry data: " + path);
            // The parsed array passes through AddonDefinitions.collect under "aspects" before
            // decoding.
            return decode(AddonDefinitions.collect("aspects", JsonParser.parseReader(new InputStreamReader(
                    stream, StandardCharsets.UTF_8)).getAsJsonArray()));
        } catch (IOException error) {
            throw new IllegalStateException("Cannot load aspect registry", error);
        }
    }

    /**
     * Each row needs tag, color, components, chatColor and blendFactor, while texture is optional;
     * a missing required field fails with an exception, and the Aspect and AspectCatalog
     * constructors then apply their own checks.
     */
    public static AspectCatalog decode(JsonArray rows) {
        var aspects = new ArrayList<Aspect>();
        for (var element : rows) {
            var object = element.getAsJsonObject();
            var components = new ArrayList<String>();
            for (var component : object.getAsJsonArray("components"))
                components.add(component.getAsString());
            aspects.add(new Aspect(
                    object.get("tag").getAsString(),
                    object.get("color").getAsInt(),
                    components,
                    object.get("chatColor").getAsString(),
                    object.get("blendFactor").getAsInt(),
                    object.has("texture") ? object.get("texture").getAsString() : null));
        }
        return new AspectCatalog(aspects);
    }
}
